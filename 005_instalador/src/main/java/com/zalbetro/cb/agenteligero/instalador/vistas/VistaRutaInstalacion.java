/*
 * Builds the installer step where the user picks the installation directory, shows it in a
 * read-only field, and stores it in the ConfiguracionInstalador passed in by the previous step.
 * The constructor lays out fixed-position components, applies fonts, then fills the header labels
 * and the path field from the configuration. The Examinar handler is the only place in this class
 * that writes the directory back to the configuration, and Siguiente reads it back to decide
 * whether to move on. Moving forward or back disposes this frame and hands the same configuration
 * object to a new frame, so choices made here carry across steps.
 */
package com.zalbetro.cb.agenteligero.instalador.vistas;

import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;
import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;
import com.zalbetro.cb.agenteligero.instalador.models.GothamFont;
import com.zalbetro.cb.agenteligero.instalador.utils.JFrameUtil;
import com.zalbetro.cb.agenteligero.instalador.utils.Util;

import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Vista que muestra las opciones de selección del directorio de instalación
 *
 */
public final class VistaRutaInstalacion extends JFrame {

    /**
     * MODULO.
     */
    public static final String MODULO = "VistaRutaInstalacion";

    /**
     * CallLog.
     */
    private final CallLog callLog;

    /**
     * ConfiguracionInstalador.
     */
    private final ConfiguracionInstalador con;

    /**
     * Constructor.
     *
     * @param con ConfiguracionInstalador object
     */
    public VistaRutaInstalacion(final ConfiguracionInstalador con) {
        // The logger is created and called first, so the start of construction is recorded before
        // any component is built.
        this.callLog = new CallLog();
        this.callLog.getLoggerInfo(MODULO,
                "Inicio del constructor VistaRutaInstalacion",
                "I1-VistaRutaInstalacion");
        this.con = con;

        // initComponents creates every label, field and button; the setFonts and setText calls
        // below dereference those fields and would throw NullPointerException if this order were
        // reversed.
        initComponents();

        setFonts();

        // getIconImage is overridden below to load the icon path named by the configuration; it
        // returns null when that resource is not on the classpath, in which case no custom icon is
        // set.
        setIconImage(getIconImage());
        setTitle("Selección de ruta de instalación");
        // The configuration and the object returned by getPropertiesconexion() are both
        // dereferenced here, so neither may be null when this frame is built.
        this.lblEmpresa.setText("Empresa: " + con.empresa());
        this.lblVersion.setText("Versión de agente: "
                + con.getPropertiesconexion().getVersionAgente());
        // The field starts with whatever directory the configuration already holds, so a path
        // stored earlier in the same configuration reappears whenever this frame is rebuilt.
        this.txtRutaInstalacion.setText(this.con.getDirectorioInstalacion());
        setResizable(false);
        // This size replaces the one computed by pack() in initComponents, fixing the frame at 750
        // by 570 to match the panel bounds; centring comes last so it uses this final size.
        setSize(750, 570);
        JFrameUtil.centrarJFrame(this);
    }

    /**
     * initComponents.
     */
    private void initComponents() {

        this.jPanel1 = new JPanel();
        this.lblEmpresa = new JLabel();
        this.lblVersion = new JLabel();
        this.lblBanner = new JLabel();
        this.btnAnterior = new JButton();
        this.btnSiguiente = new JButton();
        this.btnCancelar = new JButton();
        this.lblIcono = new JLabel();
        this.txtRutaInstalacion = new JTextField();
        this.btnExaminar = new JButton();
        this.lblTitulo = new JLabel();
        this.lblSubtitulo = new JLabel();
        this.lblInstruccion = new JLabel();

        // Closing the window from the title bar ends the whole JVM rather than just hiding this
        // step.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // With no layout manager, the content pane places jPanel1 only by the explicit bounds
        // given to it at the end of this method.
        getContentPane().setLayout(null);

        this.jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        this.jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(
                new java.awt.Color(0, 0, 0)));

        // AbsoluteLayout puts each child at the x, y, width and height in its AbsoluteConstraints;
        // a width or height of -1 means the component's preferred size is used.
        this.jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // The Arial fonts set here are later replaced by setFonts, so editing them has no visible
        // effect.
        this.lblVersion.setFont(new java.awt.Font("Arial", 0, 16)); // NOI18N
        this.lblVersion.setForeground(new java.awt.Color(255, 255, 255));
        // The header labels are added before the banner because Swing paints earlier-added
        // children on top; added after it, the white text at x 490 would be hidden under the image
        // placed at 0,0.
        this.jPanel1.add(this.lblVersion,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(490, 15,
                        225, 50));

        this.lblEmpresa.setFont(new java.awt.Font("Arial", 0, 16)); // NOI18N
        this.lblEmpresa.setForeground(new java.awt.Color(255, 255, 255));
        this.jPanel1.add(this.lblEmpresa,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(490, 35,
                        225, 50));

        // getResource returns null when the image is missing, and ImageIcon(URL) then throws, so
        // the frame cannot be built without /img/zalbetro.png.
        this.lblBanner.setIcon(new ImageIcon(getClass()
                .getResource("/img/zalbetro.png")));

        this.jPanel1.add(this.lblBanner,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 750,
                        100));

        this.btnAnterior.setForeground(new java.awt.Color(78, 64, 68));
        this.btnAnterior.setText("Anterior");
        this.btnAnterior.addActionListener((final ActionEvent evt) -> {
            btnAnteriorActionPerformed(evt);
        });

        this.jPanel1.add(this.btnAnterior,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(300, 480,
                        120, 30));

        this.btnSiguiente.setForeground(new java.awt.Color(78, 64, 68));
        this.btnSiguiente.setText("Siguiente");
        this.btnSiguiente.addActionListener((final ActionEvent evt) -> {
            btnSiguienteActionPerformed(evt);
        });

        this.jPanel1.add(this.btnSiguiente,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(440, 480,
                        120, 30));

        this.btnCancelar.setForeground(new java.awt.Color(78, 64, 68));
        this.btnCancelar.setText("Cancelar");
        this.btnCancelar.addActionListener((final ActionEvent evt) -> {
            btnCancelarActionPerformed(evt);
        });

        this.jPanel1.add(this.btnCancelar,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(580, 480,
                        120, 30));

        // Like the banner, this icon comes from the classpath; if /img/ico-ajustes.png is absent,
        // getResource returns null and the ImageIcon constructor throws.
        this.lblIcono.setIcon(new javax.swing.ImageIcon(getClass()
                .getResource("/img/ico-ajustes.png"))); // NOI18N
        this.jPanel1.add(this.lblIcono,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(50, 269, -1,
                        -1));

        // The field is read-only, so the path can only change through Examinar, which updates the
        // field and the configuration together.
        this.txtRutaInstalacion.setEditable(false);
        this.txtRutaInstalacion.setBackground(new java.awt.Color(241, 241,
                241));
        this.txtRutaInstalacion.setForeground(new java.awt.Color(78,
                64, 68));
        this.jPanel1.add(this.txtRutaInstalacion,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(173, 305,
                        397, 30));

        this.btnExaminar.setForeground(new java.awt.Color(78, 64, 68));
        this.btnExaminar.setText("Examinar");
        this.btnExaminar.addActionListener((final ActionEvent evt) -> {
            btnExaminarActionPerformed(evt);
        });
        this.jPanel1.add(this.btnExaminar,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(580, 305,
                        120, 30));

        this.lblTitulo
                .setFont(new java.awt.Font("Arial", 1, 24));
        this.lblTitulo.setForeground(new java.awt.Color(176, 22, 87));
        this.lblTitulo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        this.lblTitulo.setText("Ruta de instalación");
        this.lblTitulo
                .setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        this.jPanel1.add(this.lblTitulo,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 120, 750,
                        40));

        this.lblSubtitulo.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        this.lblSubtitulo.setForeground(new java.awt.Color(78, 64, 68));
        this.lblSubtitulo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        this.lblSubtitulo
                .setText("Se instalará el agente ligero con base en la siguiente configuración");
        // The second setText replaces the first, so only this sentence is ever shown.
        this.lblSubtitulo
                .setText("Se instalarán las carpetas del agente ligero en la ruta seleccionada");
        this.jPanel1.add(this.lblSubtitulo,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 160, 750,
                        20));

        this.lblInstruccion.setForeground(new java.awt.Color(78, 64,
                68));
        this.lblInstruccion
                .setText("Seleccione una ubicación para instalar la aplicación:");
        this.jPanel1.add(this.lblInstruccion,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(173, 285,
                        470, -1));

        // jPanel1 needs explicit bounds because the content pane has no layout manager; without
        // setBounds it would keep a zero size and nothing would show.
        getContentPane().add(this.jPanel1);
        this.jPanel1.setBounds(0, 0, 750, 570);

        // pack() sizes the frame from its contents, but the constructor's later setSize overrides
        // that result.
        pack();
    }

    // Variables declaration - do not modify
    /**
     * jPanel1.
     */
    private JPanel jPanel1;
    /**
     * btnAnterior.
     */
    private JButton btnAnterior;
    /**
     * btnCancelar.
     */
    private JButton btnCancelar;
    /**
     * btnExaminar.
     */
    private JButton btnExaminar;
    /**
     * btnSiguiente.
     */
    private JButton btnSiguiente;
    /**
     * lblBanner.
     */
    private JLabel lblBanner;
    /**
     * lblEmpresa.
     */
    private JLabel lblEmpresa;
    /**
     * lblIcono.
     */
    private JLabel lblIcono;
    /**
     * lblInstruccion.
     */
    private JLabel lblInstruccion;
    /**
     * lblSubtitulo.
     */
    private JLabel lblSubtitulo;
    /**
     * lblTitulo.
     */
    private JLabel lblTitulo;
    /**
     * lblVersion.
     */
    private JLabel lblVersion;
    /**
     * txtRutaInstalacion.
     */
    private JTextField txtRutaInstalacion;
    // End of variables declaration

    /**
     * Acción para regresar a la vista VistaTerminosCondiciones
     *
     * @param evt java.awt.event.ActionEvent
     */
    private void btnAnteriorActionPerformed(final ActionEvent evt) {
        // This frame is disposed before the previous step opens, and the same configuration object
        // is handed back, so a directory already chosen is kept.
        dispose();
        new VistaTerminosCondiciones(con).setVisible(true);
    }

    /**
     * Acción para dar continuar con la vista VistaModoEjecucion
     *
     * @param evt java.awt.event.ActionEvent
     */
    private void btnSiguienteActionPerformed(final ActionEvent evt) {

        // Progress is blocked only when the configuration's directory is null; the check reads the
        // configuration rather than the text field, so the value stored by Examinar is what
        // decides.
        if (con.getDirectorioInstalacion() == null) {
            JOptionPane.showMessageDialog(this,
                    "Seleccione un directorio para continuar", "Warning",
                    JOptionPane.WARNING_MESSAGE);
        } else {
            dispose();
            // The next step receives the same configuration instance that this frame has been
            // updating.
            new VistaModoEjecucion(con).setVisible(true);
        }
    }

    /**
     * Cancela la aplicación
     *
     * @param evt java.awt.event.ActionEvent
     */
    private void btnCancelarActionPerformed(final ActionEvent evt) {
        // Cancelling delegates to a yes/no dialog helper, with this frame passed as its parent.
        new JFrameUtil().dialogyesno(this);
    }

    /**
     * Abre un FileChooser para seleccionar el directorio de instalación
     *
     * @param evt java.awt.event.ActionEvent
     */
    private void btnExaminarActionPerformed(final ActionEvent evt) {

        // The selected path is validated before anything is stored, so a selection that fails
        // validarExistenciaDirectorio leaves both the configuration and the field unchanged.
        final String directorioSeleccionado = new JFrameUtil()
                .directorioFilechooser(this);

        if (!Utils.validarExistenciaDirectorio(directorioSeleccionado)) {
            return;
        }

        // When validarDirectoriosAgente returns true the user must confirm replacing the files;
        // only Yes (YES_OPTION, 0) lets the path through, while No (1) or closing the dialog
        // (CLOSED_OPTION, -1) returns early.
        if (new Util().validarDirectoriosAgente(directorioSeleccionado)) {
            final int seleccion = JOptionPane
                    .showConfirmDialog(
                            this,
                            "Parece que ya existe una instalación del Agente en el directorio.\nSe sustituirán todos los archivos ¿Desea continuar?",
                            "Confirmar directorio instalación",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);

            if (seleccion != 0) {
                return;
            }
        }

        // Backslashes become forward slashes before storing, so C:\Agente\bin is saved as
        // C:/Agente/bin, while the field below shows the path exactly as selected.
        con.setDirectorioInstalacion(directorioSeleccionado.replace("\\", "/"));
        this.txtRutaInstalacion.setText(directorioSeleccionado);
    }

    /**
     * Inserta una imagen de la application
     *
     * @return Image
     */
    @Override
    public Image getIconImage() {
        // The icon path comes from the configuration and is resolved against the classpath; a path
        // that is not found yields null here instead of an exception.
        final URL imageURL = getClass().getResource(con.getIconoVentana());
        if (imageURL == null) {
            return null;
        }

        // Toolkit.getImage may load the image data lazily, after this method has already returned.
        return Toolkit.getDefaultToolkit().getImage(imageURL);
    }

    /**
     * Establece el formato de las fuentes
     */
    private void setFonts() {
        // Every size is derived from the Gotham book face at 14 points; deriveFont returns a new
        // Font each time, so this shared base is never altered.
        final Font book = GothamFont.BOOK.getFont().deriveFont(14.0f);

        // The frame font reaches only components that inherit it, so each text component is still
        // given its font explicitly below.
        this.setFont(book);
        this.lblEmpresa.setFont(book.deriveFont(18.0f));
        this.lblVersion.setFont(book.deriveFont(18.0f));
        this.lblTitulo.setFont(book.deriveFont(20.0f));
        this.lblSubtitulo.setFont(book.deriveFont(16.0f));
        this.lblInstruccion.setFont(book);
        this.txtRutaInstalacion.setFont(book);
        this.btnExaminar.setFont(book);

        this.btnAnterior.setFont(book);
        this.btnCancelar.setFont(book);
        this.btnSiguiente.setFont(book);
    }

}
