/*
 * Shows a fixed-layout window for replacing the agent's stored private key. The user picks a key
 * file and a certificate file and types the key's password. On Actualizar, Util.migracion checks
 * the files with that password and returns the certificate's validity text. That text and the
 * key's file name are then stored through Util, and the password arrays are blanked afterwards. A
 * wrong password costs one of three tries. The isInMenu flag decides whether finishing or
 * cancelling ends the agent through Utils.cierreAgente or only hands the window to
 * VistaModoEjecucion.ocultarVista.
 */
package com.zalbetro.cb.agenteligero.agente.adapters.segundoplano;

import com.zalbetro.cb.agenteligero.agente.models.ConfiguracionAgente;
import com.zalbetro.cb.agenteligero.agente.models.GothamFont;
import com.zalbetro.cb.agenteligero.agente.utils.JFrameUtil;
import com.zalbetro.cb.agenteligero.agente.utils.Util;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;
import com.zalbetro.principal.ValidacionZalbetro;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Pantalla para ingresar la contraseña del certificado de seguridad
 */
public final class VistaContraseniaCertificado extends JFrame {

    /**
     * Module tag used for each log entry written by this window.
     */
    public static final String MODULO = "VistaActualizacionLlavePrivada";
    private final CallLog callLog = new CallLog();

    //Icono que se mostrarán en el encabezado de la ventana del agente
    private static final String ICONO_VENTANA = "/img/icono-zalbetro.png";
    /**
     * Agent configuration supplying the install directory, file names, passphrase and algorithm
     * used by the update.
     */
    private final ConfiguracionAgente con;
    /**
     * Wrong-password tries left; set to 3 in the constructor and lowered only when migracion
     * returns a blank result.
     */
    private int intentos;
    private final Util utilerias;
    private JFrameUtil utileriaFrame = new JFrameUtil();
    /**
     * True when opened from the tray menu. It decides whether the window ends the agent or is
     * handed back to the menu.
     */
    private final boolean isInMenu;

    /**
     * initComponents must run first, because setFonts and the setText calls below use the
     * components it creates.
     */
    public VistaContraseniaCertificado(ConfiguracionAgente con, boolean isInMenu) {
        // Registro en log
        this.callLog.getLoggerInfo(MODULO,
                "Iniciando opción de actualización de llave de CECOBAN",
                "I1-VistaContraseniaCertificado");

        this.con = con;
        this.isInMenu = isInMenu;
        initComponents();
        setFonts();
        this.setIconImage(getIconImage());
        this.intentos = 3;
        utilerias = new Util();
        this.setTitle("Actualización de llave priv");
        this.lblTitulo.setText("Actualización de la llave privada de CECOBAN");
        this.lblSubtitulo.setText("Se actualizará la llave privada de CECOBAN del Agente Ligero");
        this.lblEmpresa.setText("Empresa: " + con.empresa());
        this.lblVersion.setText("Versión de agente: " + con.getPropertiesconexion().getVersionAgente());
        // Pre-fills the certificate path as the parent directory plus the platform separator plus
        // "security"; for a parent "/opt/agente" on Unix this gives "/opt/agente/security". The
        // key path starts empty, so Actualizar asks for a key first.
        this.txtRutaCertificado.setText(con.getDirectorioPadre().concat(System.getProperty("file.separator")).concat("security"));

        this.setResizable(false);
        // Runs after the pack() inside initComponents, so this fixed 750x570 size replaces the
        // packed size before the frame is centred.
        this.setSize(750, 570);
        utileriaFrame.centrarJFrame(this);
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        lblEmpresa = new JLabel();
        lblVersion = new JLabel();
        lblBanner = new JLabel();
        btnSiguiente = new JButton();
        btnCancelar = new JButton();
        lblIcono = new JLabel();
        btnExaminar = new JButton();
        btnExaminarCert = new JButton();
        lblTitulo = new JLabel();
        lblDirectorioLlave = new JLabel();
        lblDirectorioCert = new JLabel();
        txtRutaLlavePrivada = new JTextField();
        txtRutaCertificado = new JTextField();
        lblContrasenia = new JLabel();
        lblSubtitulo = new JLabel();
        txtContraseniaCertificado = new JPasswordField();
        lblAyudaContrasenia = new JLabel();

        // The frame is undecorated, so it has no title-bar close button. EXIT_ON_CLOSE applies
        // only if the window is closed some other way, and then it ends the whole JVM.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setUndecorated(true);
        // A null layout means every component shows only where its setBounds call places it.
        getContentPane().setLayout(null);

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jPanel1.setLayout(null);

        // This Arial font is later replaced when the constructor calls setFonts.
        lblVersion.setFont(new Font("Arial", Font.PLAIN, 16));
        lblVersion.setForeground(new Color(255, 255, 255));
        // Added before the banner, and Swing paints earlier-added children on top, so this white
        // text sits over the banner image.
        jPanel1.add(lblVersion);
        lblVersion.setBounds(490, 15, 225, 50);

        lblEmpresa.setFont(new Font("Arial", Font.PLAIN, 16));
        lblEmpresa.setForeground(new Color(255, 255, 255));
        jPanel1.add(lblEmpresa);
        lblEmpresa.setBounds(490, 35, 225, 50);

        lblBanner.setIcon(new ImageIcon(getClass().getResource("/img/zalbetro.png")));
        jPanel1.add(lblBanner);
        lblBanner.setBounds(0, 0, 750, 100);

        btnSiguiente.setForeground(new Color(78, 64, 68));
        btnSiguiente.setText("Actualizar");
        btnSiguiente.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnSiguienteActionPerformed(evt);
            }
        });
        jPanel1.add(btnSiguiente);
        btnSiguiente.setBounds(440, 480, 120, 30);

        btnCancelar.setForeground(new Color(78, 64, 68));
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });
        jPanel1.add(btnCancelar);
        btnCancelar.setBounds(580, 480, 120, 30);

        lblIcono.setIcon(new ImageIcon(getClass().getResource("/img/ico-certificado-cecoban.png")));
        jPanel1.add(lblIcono);
        lblIcono.setBounds(91, 244, 148, 151);

        btnExaminar.setForeground(new Color(78, 64, 68));
        btnExaminar.setText("Examinar");
        btnExaminar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnExaminarActionPerformed(evt);
            }
        });
        jPanel1.add(btnExaminar);
        btnExaminar.setBounds(539, 247, 120, 30);

        btnExaminarCert.setForeground(new Color(78, 64, 68));
        btnExaminarCert.setText("Examinar");
        btnExaminarCert.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnExaminarCertActionPerformed(evt);
            }
        });
        jPanel1.add(btnExaminarCert);
        btnExaminarCert.setBounds(539, 313, 120, 30);

        lblTitulo.setFont(new Font("Arial", Font.BOLD, 24));
        lblTitulo.setForeground(new Color(176, 22, 87));
        lblTitulo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblTitulo.setText("Título");
        lblTitulo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jPanel1.add(lblTitulo);
        lblTitulo.setBounds(0, 120, 750, 40);

        lblDirectorioLlave.setForeground(new Color(78, 64, 68));
        lblDirectorioLlave.setText("Directorio de la llave (.key)");
        lblDirectorioLlave.setToolTipText("");
        lblDirectorioLlave.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        jPanel1.add(lblDirectorioLlave);
        lblDirectorioLlave.setBounds(259, 227, 300, 20);

        // Not editable, so the key path can only be set through the Examinar file chooser.
        txtRutaLlavePrivada.setEditable(false);
        txtRutaLlavePrivada.setForeground(new Color(78, 64, 68));
        jPanel1.add(txtRutaLlavePrivada);
        txtRutaLlavePrivada.setBounds(259, 247, 270, 30);

        lblDirectorioCert.setForeground(new Color(78, 64, 68));
        lblDirectorioCert.setText("Directorio del certificado (.cer)");
        lblDirectorioCert.setToolTipText("");
        lblDirectorioCert.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        jPanel1.add(lblDirectorioCert);
        lblDirectorioCert.setBounds(259, 293, 270, 20);

        txtRutaCertificado.setEditable(false);
        txtRutaCertificado.setForeground(new Color(78, 64, 68));
        jPanel1.add(txtRutaCertificado);
        txtRutaCertificado.setBounds(259, 313, 270, 30);

        lblContrasenia.setForeground(new Color(78, 64, 68));
        lblContrasenia.setText("Contraseña");
        lblContrasenia.setToolTipText("");
        lblContrasenia.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        jPanel1.add(lblContrasenia);
        lblContrasenia.setBounds(259, 359, 80, 20);

        txtContraseniaCertificado.setForeground(new Color(78, 64, 68));
        jPanel1.add(txtContraseniaCertificado);
        txtContraseniaCertificado.setBounds(259, 379, 270, 30);

        lblSubtitulo.setFont(new Font("Arial", Font.BOLD, 14));
        lblSubtitulo.setForeground(new Color(78, 64, 68));
        lblSubtitulo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblSubtitulo.setText("Subtitulo");
        lblSubtitulo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jPanel1.add(lblSubtitulo);
        lblSubtitulo.setBounds(0, 160, 750, 20);

        lblAyudaContrasenia.setIcon(new ImageIcon(getClass().getResource("/img/question-button.png")));
        lblAyudaContrasenia.setToolTipText("<html>\n<body>\n<p>Contraseña que se asigno en el proceso</p>\n<p>de generación de la llave privada de CECOBAN.</p>\n<p>Necesaria para verificar que usted es el</p>\n<p>propietario de la llave.</p>\n</body>\n</html>");
        jPanel1.add(lblAyudaContrasenia);
        lblAyudaContrasenia.setBounds(340, 349, 16, 16);

        getContentPane().add(jPanel1);
        jPanel1.setBounds(0, 0, 750, 570);

        // With a null layout, pack() leaves the component bounds as set; the constructor then
        // overrides the resulting frame size.
        pack();
    }

    /**
     * Acción al dar click en el botón Actualizar
     */
    private void btnSiguienteActionPerformed(ActionEvent evt) {
        // Trimmed, so a field that holds only spaces counts as blank in the check below.
        String rutaLlavePriv = txtRutaLlavePrivada.getText().trim();
        String rutaCert = txtRutaCertificado.getText().trim();

        if (!rutaLlavePriv.isBlank() && !rutaCert.isBlank()) {
            // Rutas de archivos necesarios
            String rutaBase = con.getDirectorioPadre().concat("/").concat(con.getPropertiesconexion().getSecurity());
            String contenedorLlave = rutaBase.concat(con.getPropertiesconexion().getContenedorLlavePrivada());
            String rutaPassContendorLlave = rutaBase.concat(con.getPropertiesconexion().getPassContenedorLlavePrivada());
            String rutaLlaveCecoban = rutaLlavePriv;

            // Contraseñas necesarias
            char[] passLlaveCecoban = txtContraseniaCertificado.getPassword();
            // The configured passphrase for the key container, turned into a char array so it can
            // be blanked after use.
            char[] passSternContenedor = con.getPropertiesLocal().getSecurityEncriptionPass().toCharArray();
            String algoritmo = con.getPropertiesconexion().getAlgoritmoEncriptadoSimetrico();

            //Obtención del nombre de la llave para actualizar el apartado del contenedor
            Path pathDirectorioInstalacion = Paths.get(ValidacionZalbetro.obtenerValidador().validarPath(rutaLlaveCecoban));
            // Only the key's file name, such as "llave.key" from "/x/llave.key", is passed on to
            // be stored with the validity text.
            String llaveCecoban = pathDirectorioInstalacion.getFileName().toString();

            // With 3 tries, the first wrong password shows "cantidad de intentos: 2". After the
            // third wrong one the counter is 0, and the next click goes to the else branch.
            if (intentos > 0) {
                // Returns the certificate's validity text; a blank result is treated as a wrong
                // password.
                String vigenciaCertificado = utilerias.migracion(rutaCert, rutaLlaveCecoban, contenedorLlave,
                        passLlaveCecoban, rutaPassContendorLlave, passSternContenedor, algoritmo);

                if (!vigenciaCertificado.isBlank()) {
                    // Se limpian las contraseñas
                    Arrays.fill(passLlaveCecoban, ' ');
                    Arrays.fill(passSternContenedor, ' ');

                    //Lógica para reemplazar la nueva llave de CECOBAN en el archivo.contenedor,
                    //modificar su contraseña
                    //y actualizar la vigencia del certificado
                    utilerias.moverLlavePrivada(con, rutaLlaveCecoban);
                    if (!utilerias.cifrarActualizacionCertificado(con, llaveCecoban, vigenciaCertificado)) {
                        JOptionPane.showMessageDialog(this, "No se pudo guardar la nueva llave privada", "Warning", JOptionPane.WARNING_MESSAGE);
                    }

                    // Outside the menu, a successful update ends the agent with
                    // Utils.cierreAgente(0, 0).
                    if (!isInMenu) {
                        Utils.cierreAgente(0, 0);
                    }
                } else {
                    intentos--;
                    JOptionPane.showMessageDialog(this, "Contraseña incorrecta, cantidad de intentos: " + intentos, "Warning", JOptionPane.WARNING_MESSAGE);
                }
            } else {
                JOptionPane.showMessageDialog(this, "Se supero el numero de intentos, se cerrará la ventana", "Warning", JOptionPane.WARNING_MESSAGE);
                // Se limpian las contraseñas
                Arrays.fill(passLlaveCecoban, ' ');
                Arrays.fill(passSternContenedor, ' ');

                if (!isInMenu) {
                    Utils.cierreAgente(0, 0);
                }
            }

            // Se limpian las contraseñas
            Arrays.fill(passLlaveCecoban, ' ');
            Arrays.fill(passSternContenedor, ' ');
        } else {
            JOptionPane.showMessageDialog(this, "Seleccione la llave privada de CECOBAN para continuar", "Warning", JOptionPane.WARNING_MESSAGE);
        }

        // From the menu, the window goes to ocultarVista after every click, including the
        // blank-path and wrong-password warnings.
        if (isInMenu) {
            VistaModoEjecucion.ocultarVista(this);
        }
    }

    /**
     * Acción al dar click en el botón Cancelar
     */
    private void btnCancelarActionPerformed(ActionEvent evt) {
        // Outside the menu, the window is hidden before the agent is told to close. ocultarVista
        // below is then called in both modes.
        if (!isInMenu) {
            this.setVisible(false);
            Utils.cierreAgente(0, 0);
        }

        VistaModoEjecucion.ocultarVista(this);
    }

    /**
     * Acción para permitir al usuario buscar la ruta de la llave privada
     */
    private void btnExaminarActionPerformed(ActionEvent evt) {
        // If the chosen path fails Utils.validarExistenciaDirectorio, the method returns early and
        // the field keeps its previous value.
        String directorioLLavePriv = new JFrameUtil().archivoFileChooser(this, "Archivo KEY", "key", "KEY");
        if (!Utils.validarExistenciaDirectorio(directorioLLavePriv)) {
            return;
        }
        txtRutaLlavePrivada.setText(directorioLLavePriv);
    }

    /**
     * Acción para permitir al usuario buscar la ruta del certificado
     */
    private void btnExaminarCertActionPerformed(ActionEvent evt) {
        String directorioCer = new JFrameUtil().archivoFileChooser(this, "Certificado de seguridad", "cer", "CER");
        if (!Utils.validarExistenciaDirectorio(directorioCer)) {
            return;
        }
        txtRutaCertificado.setText(directorioCer);
    }

    @Override
    public Image getIconImage() {
        // Returns null when the icon resource is not on the classpath, and that null is what the
        // constructor passes to setIconImage.
        URL imageURL = getClass().getResource(ICONO_VENTANA);
        if (imageURL == null) {
            return null;
        } else {
            return Toolkit.getDefaultToolkit().getImage(imageURL);
        }
    }

    /**
     * Método para establecer la fuente seleccionada en todos los componentes de
     * la vista
     */
    private void setFonts() {
        // Every size comes from one 14pt base font. It replaces the Arial fonts set in
        // initComponents, with the labels at 18, 20 and 16 points and the other listed components
        // at 14.
        Font book = GothamFont.BOOK.getFont().deriveFont(14f);
        this.setFont(book);
        lblEmpresa.setFont(book.deriveFont(18f));
        lblVersion.setFont(book.deriveFont(18f));
        lblTitulo.setFont(book.deriveFont(20f));
        lblSubtitulo.setFont(book.deriveFont(16f));
        lblContrasenia.setFont(book);
        txtRutaLlavePrivada.setFont(book);
        btnExaminarCert.setFont(book);
        lblDirectorioLlave.setFont(book);
        lblDirectorioCert.setFont(book);
        txtRutaCertificado.setFont(book);
        btnExaminar.setFont(book);
        btnCancelar.setFont(book);
        btnSiguiente.setFont(book);
    }

    // Declaración de variables
    private JButton btnCancelar;
    private JButton btnExaminar;
    private JButton btnExaminarCert;
    private JButton btnSiguiente;
    /**
     * White, black-bordered panel at 0,0 sized 750x570, matching the frame, so it holds every
     * visible component.
     */
    private JPanel jPanel1;
    private JLabel lblAyudaContrasenia;
    private JLabel lblBanner;
    private JLabel lblContrasenia;
    private JLabel lblDirectorioCert;
    private JLabel lblDirectorioLlave;
    private JLabel lblEmpresa;
    private JLabel lblIcono;
    private JLabel lblSubtitulo;
    private JLabel lblTitulo;
    private JLabel lblVersion;
    private JPasswordField txtContraseniaCertificado;
    private JTextField txtRutaCertificado;
    private JTextField txtRutaLlavePrivada;
}
