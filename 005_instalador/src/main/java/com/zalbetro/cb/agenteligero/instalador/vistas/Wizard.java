/*
 * First window of the graphical installer. The constructor builds a fixed-position layout, applies
 * fonts, and fills the company and version labels from the shared ConfiguracionInstalador.
 * Examinar validates an existing installation folder and stores it in rutaInstalacion. Siguiente
 * then routes by the selected option. Option 1 sets install mode 1 and opens the terms window.
 * Options 2 and 3 need that folder: they decrypt the installed agent's properties and copy its run
 * mode and frequencies into the configuration. They then set the install directory and mode and
 * open the private-key window or the run-mode window. The same configuration object is handed to
 * whichever window comes next.
 */
package com.zalbetro.cb.agenteligero.instalador.vistas;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.PropertiesLocal;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;
import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;
import com.zalbetro.cb.agenteligero.instalador.models.GothamFont;
import com.zalbetro.cb.agenteligero.instalador.utils.JFrameUtil;
import com.zalbetro.cb.agenteligero.instalador.utils.Util;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Primer paso del instalador gráfico: selección entre nueva instalación, actualización de la
 * llave privada de CECOBAN o actualización del modo de ejecución (ventana de WizardConsole).
 */
public final class Wizard extends JFrame {

    /**
     * Module name passed to every log call of this window.
     */
    public static final String MODULO = "Wizard";
    private final CallLog callLog = new CallLog();
    /**
     * This is the installer state that Siguiente fills in and passes unchanged to the next window.
     */
    private final ConfiguracionInstalador con;
    /**
     * Ruta de una instalación existente, validada al elegirla con Examinar (opciones 2 y 3).
     */
    private String rutaInstalacion;

    public Wizard(ConfiguracionInstalador con) {
        // Logging happens before con is assigned, so it uses only the module name and fixed text.
        callLog.getLoggerInfo(MODULO, "Inicio del constructor de Wizard", "I1-Wizard");
        this.con = con;
        // initComponents must run before setFonts and the label texts below, because it creates
        // the fields they use. The reverse order would dereference null fields.
        initComponents();
        setFonts();
        // The window icon's resource path comes from the configuration, not from a literal.
        setIconImage(new ImageIcon(getClass().getResource(con.getIconoVentana())).getImage());
        setTitle("Instalación del Agente Ligero");
        lblEmpresa.setText("Empresa: " + con.empresa());
        lblVersion.setText("Versión de agente: " + con.getPropertiesconexion().getVersionAgente());
        setResizable(false);
        // This size replaces the one computed by pack() in initComponents. With a null layout, the
        // 750 by 570 frame matches the main panel's bounds.
        setSize(750, 570);
        // Centering comes after the final size, so it is computed for 750 by 570.
        JFrameUtil.centrarJFrame(this);
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        lblEmpresa = new JLabel();
        lblVersion = new JLabel();
        lblBanner = new JLabel();
        lblTitulo = new JLabel();
        scrollPnlInstrucciones = new JScrollPane();
        txtInstrucciones = new JTextArea();
        lblIcono = new JLabel();
        rdBtnNuevaInstalacion = new JRadioButton();
        rdBtnLlavePrivada = new JRadioButton();
        rdBtnModoEjecucion = new JRadioButton();
        grupoOpciones = new ButtonGroup();
        lblInstruccion = new JLabel();
        txtRutaInstalacion = new JTextField();
        btnExaminar = new JButton();
        btnSiguiente = new JButton();
        btnCancelar = new JButton();

        // Closing the window ends the whole installer process.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // With a null layout, each component is placed only by its setBounds call, in absolute
        // pixels.
        getContentPane().setLayout(null);

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jPanel1.setLayout(null);

        lblVersion.setForeground(new Color(255, 255, 255));
        // The version and company labels are added before the banner. With a null layout,
        // components added earlier paint on top, so the white text stays visible over the banner
        // image.
        jPanel1.add(lblVersion);
        lblVersion.setBounds(490, 15, 225, 50);

        lblEmpresa.setForeground(new Color(255, 255, 255));
        jPanel1.add(lblEmpresa);
        lblEmpresa.setBounds(490, 35, 225, 50);

        lblBanner.setIcon(new ImageIcon(getClass().getResource("/img/zalbetro.png")));
        jPanel1.add(lblBanner);
        lblBanner.setBounds(0, 0, 750, 100);

        lblTitulo.setForeground(new Color(176, 22, 87));
        lblTitulo.setHorizontalAlignment(SwingConstants.CENTER);
        lblTitulo.setText("Instalación / actualización del Agente Ligero");
        jPanel1.add(lblTitulo);
        lblTitulo.setBounds(0, 115, 750, 40);

        txtInstrucciones.setEditable(false);
        txtInstrucciones.setBackground(new Color(241, 241, 241));
        txtInstrucciones.setForeground(new Color(78, 64, 68));
        txtInstrucciones.setLineWrap(true);
        txtInstrucciones.setWrapStyleWord(true);
        txtInstrucciones.setText("Se le guiará durante el proceso de instalación/actualización. Al finalizar se tendrá "
                + "instalada/actualizada la aplicación del Agente Ligero, según el proceso seleccionado. "
                + "Por favor seleccione una de las siguientes opciones para iniciar con el proceso.");
        // The text area is fixed at 55 pixels tall and never scrolls vertically; longer text wraps
        // and is cut off.
        scrollPnlInstrucciones.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scrollPnlInstrucciones.setViewportView(txtInstrucciones);
        jPanel1.add(scrollPnlInstrucciones);
        scrollPnlInstrucciones.setBounds(50, 160, 650, 55);

        lblIcono.setIcon(new ImageIcon(getClass().getResource("/img/ico-ajustes.png")));
        jPanel1.add(lblIcono);
        lblIcono.setBounds(50, 230, 103, 102);

        // Same three options as WizardConsole; new install is preselected.
        rdBtnNuevaInstalacion.setBackground(new Color(255, 255, 255));
        // The ButtonGroup allows only one selection at a time. With option 1 selected from the
        // start, exactly one option is always chosen when Siguiente is pressed.
        rdBtnNuevaInstalacion.setSelected(true);
        rdBtnNuevaInstalacion.setText("1. Nueva Instalación");
        grupoOpciones.add(rdBtnNuevaInstalacion);
        jPanel1.add(rdBtnNuevaInstalacion);
        rdBtnNuevaInstalacion.setBounds(180, 230, 500, 25);

        rdBtnLlavePrivada.setBackground(new Color(255, 255, 255));
        rdBtnLlavePrivada.setText("2. Actualizar llave privada de CECOBAN");
        grupoOpciones.add(rdBtnLlavePrivada);
        jPanel1.add(rdBtnLlavePrivada);
        rdBtnLlavePrivada.setBounds(180, 260, 500, 25);

        rdBtnModoEjecucion.setBackground(new Color(255, 255, 255));
        rdBtnModoEjecucion.setText("3. Actualizar modo de ejecución y/o sus frecuencias");
        grupoOpciones.add(rdBtnModoEjecucion);
        jPanel1.add(rdBtnModoEjecucion);
        rdBtnModoEjecucion.setBounds(180, 290, 500, 25);

        lblInstruccion.setForeground(new Color(78, 64, 68));
        lblInstruccion.setText("Para las opciones 2 y 3, ruta donde está instalado el Agente Ligero:");
        jPanel1.add(lblInstruccion);
        lblInstruccion.setBounds(180, 330, 520, 20);

        // The field is read-only, so its text changes only through Examinar and always mirrors the
        // last accepted folder.
        txtRutaInstalacion.setEditable(false);
        txtRutaInstalacion.setBackground(new Color(241, 241, 241));
        txtRutaInstalacion.setForeground(new Color(78, 64, 68));
        jPanel1.add(txtRutaInstalacion);
        txtRutaInstalacion.setBounds(180, 355, 390, 30);

        btnExaminar.setForeground(new Color(78, 64, 68));
        btnExaminar.setText("Examinar");
        // Each button's listener only forwards the event to its handler method.
        btnExaminar.addActionListener((ActionEvent evt) -> btnExaminarActionPerformed(evt));
        jPanel1.add(btnExaminar);
        btnExaminar.setBounds(580, 355, 120, 30);

        btnSiguiente.setForeground(new Color(78, 64, 68));
        btnSiguiente.setText("Siguiente");
        btnSiguiente.addActionListener((ActionEvent evt) -> btnSiguienteActionPerformed(evt));
        jPanel1.add(btnSiguiente);
        btnSiguiente.setBounds(440, 480, 120, 30);

        btnCancelar.setForeground(new Color(78, 64, 68));
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener((ActionEvent evt) -> btnCancelarActionPerformed(evt));
        jPanel1.add(btnCancelar);
        btnCancelar.setBounds(580, 480, 120, 30);

        getContentPane().add(jPanel1);
        // The panel fills the whole frame area.
        jPanel1.setBounds(0, 0, 750, 570);

        pack();
    }

    /**
     * Selecciona la ruta de una instalación existente, validada como en WizardConsole.
     */
    private void btnExaminarActionPerformed(ActionEvent evt) {
        String directorioSeleccionado = new JFrameUtil().directorioFilechooser(this);
        // An empty choice was already reported by directorioFilechooser.
        if (directorioSeleccionado.isEmpty()) {
            return;
        }
        // Both checks must pass: the folder must exist and must look like an agent installation.
        // The installer tests show the second check passes once the agent subfolder exists.
        if (Utils.validarExistenciaDirectorio(directorioSeleccionado)
                && new Util().validarDirectoriosAgente(directorioSeleccionado)) {
            callLog.getLoggerInfo(MODULO, "Se ha encontrado el directorio especificado", "I1-btnExaminar");
            // Backslashes become slashes, so C:\agente is stored as C:/agente for later path
            // building, while the field shows the path exactly as chosen.
            rutaInstalacion = directorioSeleccionado.replace("\\", "/");
            txtRutaInstalacion.setText(directorioSeleccionado);
        } else {
            // On rejection, rutaInstalacion keeps whatever folder was accepted before, or stays
            // null.
            new JFrameUtil().dialogAlert("El directorio especificado no existe o no es válido");
        }
    }

    /**
     * 1 abre los términos y condiciones; 2 y 3 cargan el modo y las frecuencias de la instalación
     * elegida y abren la llave privada o el modo de ejecución.
     */
    private void btnSiguienteActionPerformed(ActionEvent evt) {
        // Option 1 ignores any folder chosen with Examinar.
        if (rdBtnNuevaInstalacion.isSelected()) {
            con.setModoInstalacion(1);
            dispose();
            new VistaTerminosCondiciones(con).setVisible(true);
        } else if (rutaInstalacion == null) {
            JOptionPane.showMessageDialog(this, "Seleccione la ruta donde está instalado el Agente Ligero para continuar",
                    "Warning", JOptionPane.WARNING_MESSAGE);
        } else {
            try {
                // The agent subfolder name from the bundle's connection properties is appended to
                // the chosen folder. The properties found there are decrypted and wrapped only to
                // reach their local part.
                PropertiesLocal instalado = new ConfiguracionInstalador(con.encriptadoDesencriptado
                        .descifradoIdentidadProperties(rutaInstalacion + con.getPropertiesconexion().getDirectorioAgente()))
                        .getPropertiesLocal();
                // The installed mode and all three frequencies are copied so the next window
                // starts from the agent's current values.
                con.setModoEjecucion(instalado.getModoEjecucion());
                con.setFrecuenciaEnvio(instalado.getFrecuenciaEnvio());
                con.setFrecuenciaRecepcion(instalado.getFrecuenciaRecepcion());
                con.setFrecuenciaDepuracion(instalado.getFrecuenciaDepuracion());
            } catch (BusinessException e) {
                // This returns before the install directory or mode is set, and the window stays
                // open for another try.
                new JFrameUtil().dialogError("No se pudieron leer las propiedades del Agente instalado: " + e.getMessage());
                return;
            }
            // The directory is recorded only after the installed properties were read
            // successfully.
            con.setDirectorioInstalacion(rutaInstalacion);
            // Option 1 was handled above, so any selection other than the private-key option means
            // option 3.
            con.setModoInstalacion(rdBtnLlavePrivada.isSelected() ? 2 : 3);
            callLog.getLoggerInfo(MODULO, "El usuario selecciono la opción " + con.getModoInstalacion(), "I1-btnSiguiente");
            // This window is disposed before the next one is shown.
            dispose();
            if (con.getModoInstalacion() == 2) {
                new VistaContraseniaCertificado(con).setVisible(true);
            } else {
                new VistaModoEjecucion(con).setVisible(true);
            }
        }
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        // Cancel only delegates to dialogyesno with this frame as its parent.
        new JFrameUtil().dialogyesno(this);
    }

    private void setFonts() {
        // Font sizes: the options, instruction, path field and buttons use BOOK at 14 pt, the
        // instructions use MEDIUM at 13, the company and version labels use 18, and the title uses
        // 20.
        Font medium = GothamFont.MEDIUM.getFont();
        Font book = GothamFont.BOOK.getFont().deriveFont(14f);
        setFont(book);
        txtInstrucciones.setFont(medium.deriveFont(13f));
        lblEmpresa.setFont(book.deriveFont(18f));
        lblVersion.setFont(book.deriveFont(18f));
        lblTitulo.setFont(book.deriveFont(20f));
        rdBtnNuevaInstalacion.setFont(book);
        rdBtnLlavePrivada.setFont(book);
        rdBtnModoEjecucion.setFont(book);
        lblInstruccion.setFont(book);
        txtRutaInstalacion.setFont(book);
        btnExaminar.setFont(book);
        btnSiguiente.setFont(book);
        btnCancelar.setFont(book);
    }

    /**
     * The component fields are assigned only in initComponents and stay null until it runs.
     */
    private JPanel jPanel1;
    private JLabel lblEmpresa;
    private JLabel lblVersion;
    private JLabel lblBanner;
    private JLabel lblTitulo;
    private JScrollPane scrollPnlInstrucciones;
    private JTextArea txtInstrucciones;
    private JLabel lblIcono;
    private JRadioButton rdBtnNuevaInstalacion;
    private JRadioButton rdBtnLlavePrivada;
    private JRadioButton rdBtnModoEjecucion;
    private ButtonGroup grupoOpciones;
    private JLabel lblInstruccion;
    private JTextField txtRutaInstalacion;
    private JButton btnExaminar;
    private JButton btnSiguiente;
    private JButton btnCancelar;
}
