/*
 * Shows a read-only summary of the installer configuration in a fixed 750x570 frame centred on
 * screen. The constructor builds the widgets, applies fonts and the window icon, then copies five
 * values from the shared ConfiguracionInstalador into non-editable text fields. Anterior and
 * Siguiente dispose this frame and open the previous or next view with the same configuration
 * object, so values gathered earlier travel with it. Cancelar hands confirmation to JFrameUtil.
 * The caller must call setVisible, since the constructor never shows the frame.
 */
package com.zalbetro.cb.agenteligero.instalador.vistas;

import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;
import com.zalbetro.cb.agenteligero.instalador.models.GothamFont;
import com.zalbetro.cb.agenteligero.instalador.utils.JFrameUtil;

import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

/**
 * La clase VistaResumenConfiguracion es la vista de la interfaz gráfica que
 * proporciona un resumen de la configuración del agente ligero.
 *
 */
public final class VistaResumenConfiguracion extends javax.swing.JFrame {

    /**
     * Constante modulo.
     */
    public static final String MODULO = "VistaResumenConfiguracion";

    /**
     * Used only once, in the constructor, to log that the view was opened.
     */
    private final CallLog callLog = new CallLog();

    /**
     * Shared configuration, read both to fill the fields and to find the window icon; the same
     * instance is passed unchanged to the neighbouring views.
     */
    private final ConfiguracionInstalador con;

    private javax.swing.JButton btnAnterior;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnSiguiente;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lblBanner;
    private javax.swing.JLabel lblEmpresa;
    private javax.swing.JLabel lblVersion;
    private javax.swing.JLabel lblIcono;
    private javax.swing.JLabel lblModoEjecucion;
    private javax.swing.JLabel lblRutaCertificado;
    private javax.swing.JLabel lblRutaInstalacion;
    private javax.swing.JLabel lblRutaJRE;
    private javax.swing.JLabel lblSubtitulo;
    private javax.swing.JLabel lblTitulo;
    private javax.swing.JLabel lblVersionJRE;
    private javax.swing.JTextField txtModoEjecucion;
    private javax.swing.JTextField txtRutaCertificado;
    private javax.swing.JTextField txtRutaInstalacion;
    private javax.swing.JTextField txtRutaJRE;
    private javax.swing.JTextField txtVersionJRE;

    /**
     * Construye la vista del resumen de la configuración y llena sus campos
     * con los valores de la configuración.
     *
     * @param con configuración del agente ligero
     */
    public VistaResumenConfiguracion(ConfiguracionInstalador con) {
        // The log text becomes "Inicio de VistaResumenConfiguracion" and the code
        // "I1-VistaResumenConfiguracion".
        callLog.getLoggerInfo(MODULO, "Inicio de " + MODULO, "I1-".concat(MODULO));
        // Must be assigned before setIconImage(this.getIconImage()) below, because getIconImage
        // reads con; initComponents does not depend on it.
        this.con = con;

        // Creates every component, so it has to run before setFonts and the setText calls, which
        // would otherwise dereference null fields.
        initComponents();
        setFonts();
        // The overridden getIconImage returns null when the configured icon path is not found as a
        // resource.
        setIconImage(this.getIconImage());
        this.setTitle("Resumen configuración");
        lblEmpresa.setText("Empresa: " + con.empresa());
        lblVersion.setText("Versión de agente: " + con.getPropertiesconexion().getVersionAgente());
        txtRutaJRE.setText(con.getDirectorioJRE());
        txtVersionJRE.setText(con.getVersionJRE());
        txtRutaInstalacion.setText(con.getDirectorioInstalacion());
        txtRutaCertificado.setText(con.getDirectorioArchivoCECOBAN());
        // The mode is shown in lower case. A null value from getModoEjecucion would throw
        // NullPointerException here and abort construction.
        txtModoEjecucion.setText(con.getModoEjecucion().toLowerCase());
        // Se indica que la ventana no es redimensionable
        this.setResizable(false);
        // Se define el tamaño de la ventana
        this.setSize(750, 570);
        // Se centra la ventana sobre la pantalla
        JFrameUtil.centrarJFrame(this);
    }

    /**
     * Uses absolute positioning: both the content pane and the panel have a null layout, so each
     * setBounds call alone decides where a component sits. The constructor fixes the final window
     * size after pack.
     */
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        lblEmpresa = new javax.swing.JLabel();
        lblVersion = new javax.swing.JLabel();
        lblBanner = new javax.swing.JLabel();
        btnAnterior = new javax.swing.JButton();
        btnSiguiente = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        lblIcono = new javax.swing.JLabel();
        txtRutaJRE = new javax.swing.JTextField();
        lblTitulo = new javax.swing.JLabel();
        lblSubtitulo = new javax.swing.JLabel();
        lblRutaJRE = new javax.swing.JLabel();
        txtVersionJRE = new javax.swing.JTextField();
        lblVersionJRE = new javax.swing.JLabel();
        txtRutaInstalacion = new javax.swing.JTextField();
        lblRutaInstalacion = new javax.swing.JLabel();
        txtRutaCertificado = new javax.swing.JTextField();
        lblRutaCertificado = new javax.swing.JLabel();
        txtModoEjecucion = new javax.swing.JTextField();
        lblModoEjecucion = new javax.swing.JLabel();

        // Closing the window with the title-bar button ends the whole application directly,
        // without the confirmation dialog used by Cancelar.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        getContentPane().setLayout(null);

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jPanel1.setLayout(null);

        lblVersion.setFont(new java.awt.Font("Arial", 0, 16)); // NOI18N
        lblVersion.setForeground(new java.awt.Color(255, 255, 255));
        // Version (y=15) and company (y=35) are drawn in white, so they are only readable over the
        // banner image.
        jPanel1.add(lblVersion);
        lblVersion.setBounds(490, 15, 225, 50);

        lblEmpresa.setFont(new java.awt.Font("Arial", 0, 16)); // NOI18N
        lblEmpresa.setForeground(new java.awt.Color(255, 255, 255));
        jPanel1.add(lblEmpresa);
        lblEmpresa.setBounds(490, 35, 225, 50);

        // The banner is added after the two white labels. In Swing, components added earlier are
        // painted on top, which keeps the text visible above the image.
        lblBanner.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/zalbetro.png")));
        jPanel1.add(lblBanner);
        lblBanner.setBounds(0, 0, 750, 100);

        btnAnterior.setText("Anterior");
        btnAnterior.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAnteriorActionPerformed(evt);
            }
        });
        jPanel1.add(btnAnterior);
        btnAnterior.setBounds(300, 480, 120, 30);

        btnSiguiente.setText("Siguiente");
        btnSiguiente.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSiguienteActionPerformed(evt);
            }
        });
        jPanel1.add(btnSiguiente);
        btnSiguiente.setBounds(440, 480, 120, 30);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });
        jPanel1.add(btnCancelar);
        btnCancelar.setBounds(580, 480, 120, 30);

        // Placed at x=597, 20 px to the right of the text fields, which end at 220+357=577.
        lblIcono.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ico-ajustes.png")));
        jPanel1.add(lblIcono);
        lblIcono.setBounds(597, 269, 103, 102);

        // The five rows are spaced 40 px apart at y=225, 265, 305, 345 and 385. Each label spans
        // x=50 to 210, right-aligned, leaving a 10 px gap before its field at x=220.
        txtRutaJRE.setEditable(false);
        jPanel1.add(txtRutaJRE);
        txtRutaJRE.setBounds(220, 225, 357, 30);

        // This Arial font is replaced later by setFonts, which runs after initComponents.
        lblTitulo.setFont(new java.awt.Font("Arial", 1, 24)); // NOI18N
        lblTitulo.setForeground(new java.awt.Color(176, 22, 87));
        lblTitulo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblTitulo.setText("Resumen de configuración");
        jPanel1.add(lblTitulo);
        lblTitulo.setBounds(0, 120, 750, 40);

        lblSubtitulo.setFont(new java.awt.Font("Arial", 1, 12));
        lblSubtitulo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblSubtitulo.setText("Se instalará el agente ligero con base en la siguiente configuración.");
        jPanel1.add(lblSubtitulo);
        lblSubtitulo.setBounds(0, 160, 750, 20);

        lblRutaJRE.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lblRutaJRE.setText("Ruta JDK");
        jPanel1.add(lblRutaJRE);
        lblRutaJRE.setBounds(50, 225, 160, 30);

        txtVersionJRE.setEditable(false);
        jPanel1.add(txtVersionJRE);
        txtVersionJRE.setBounds(220, 265, 357, 30);

        lblVersionJRE.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lblVersionJRE.setText("Versión JDK");
        jPanel1.add(lblVersionJRE);
        lblVersionJRE.setBounds(50, 265, 160, 30);

        txtRutaInstalacion.setEditable(false);
        jPanel1.add(txtRutaInstalacion);
        txtRutaInstalacion.setBounds(220, 305, 357, 30);

        lblRutaInstalacion.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lblRutaInstalacion.setText("Ruta Instalación");
        jPanel1.add(lblRutaInstalacion);
        lblRutaInstalacion.setBounds(50, 305, 160, 30);

        txtRutaCertificado.setEditable(false);
        jPanel1.add(txtRutaCertificado);
        txtRutaCertificado.setBounds(220, 345, 357, 30);

        lblRutaCertificado.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lblRutaCertificado.setText("Llave de CECOBAN");
        jPanel1.add(lblRutaCertificado);
        lblRutaCertificado.setBounds(50, 345, 160, 30);

        txtModoEjecucion.setEditable(false);
        jPanel1.add(txtModoEjecucion);
        txtModoEjecucion.setBounds(220, 385, 357, 30);

        lblModoEjecucion.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lblModoEjecucion.setText("Modo Ejecución");
        jPanel1.add(lblModoEjecucion);
        lblModoEjecucion.setBounds(50, 385, 160, 30);

        getContentPane().add(jPanel1);
        jPanel1.setBounds(0, 0, 750, 570);

        // The size computed here is overridden by setSize(750, 570) in the constructor.
        pack();
    }

    /**
     * Evento click del botón Anterior. Cierra la vista y muestra la vista previa.
     *
     * @param evt evento
     */
    private void btnAnteriorActionPerformed(java.awt.event.ActionEvent evt) {
        // The frame is disposed before the previous view opens. That view receives the same
        // configuration object, so its values stay as the user left them.
        this.dispose();
        new VistaContraseniaCertificado(this.con).setVisible(true);
    }

    /**
     * Evento click del botón Siguiente. Cierra la vista y muestra la vista
     * siguiente.
     *
     * @param evt evento
     */
    private void btnSiguienteActionPerformed(java.awt.event.ActionEvent evt) {
        // The VistaProcesoInstalacion constructor starts the installation process itself, before
        // setVisible runs. Reaching this point therefore commits to installing with the values
        // shown here.
        this.dispose();
        new VistaProcesoInstalacion(this.con).setVisible(true);
    }

    /**
     * Evento click del botón Cancelar. Muestra el diálogo de confirmación.
     *
     * @param evt evento
     */
    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        // This frame is passed to dialogyesno so the confirmation is attached to it.
        new JFrameUtil().dialogyesno(this);
    }

    /**
     * Obtiene la imagen ubicada en la dirección de la configuración.
     *
     * @see java.awt.Frame#getIconImage()
     */
    @Override
    public Image getIconImage() {
        // Retrieve Frame's icon image.
        URL imageURL = this.getClass().getResource(this.con.getIconoVentana());
        // Class.getResource resolves a path without a leading slash relative to this class's
        // package, so the configured icon path must match the classpath layout. Otherwise the
        // result is null.
        if (imageURL == null) {
            return null;
        } else {
            // Toolkit.getImage returns an image that may load lazily; no error is raised here if
            // the data is unreadable.
            return Toolkit.getDefaultToolkit().getImage(imageURL);
        }
    }

    /**
     * Establece las fuentes para cada componente de la vista.
     */
    private void setFonts() {
        // Every font is derived from a single Gotham Book at 14 pt: 18 pt for company and version,
        // 20 for the title, 16 for the subtitle, and 14 for the remaining labels, fields and
        // buttons. Because this runs after initComponents, it overrides the Arial fonts set there.
        Font book = GothamFont.BOOK.getFont().deriveFont(14.0f);
        this.setFont(book);
        this.lblEmpresa.setFont(book.deriveFont(18.0f));
        this.lblVersion.setFont(book.deriveFont(18.0f));
        this.lblTitulo.setFont(book.deriveFont(20.0f));
        this.lblSubtitulo.setFont(book.deriveFont(16.0f));
        lblRutaJRE.setFont(book);
        this.txtRutaJRE.setFont(book);
        lblVersionJRE.setFont(book);
        this.txtVersionJRE.setFont(book);
        lblRutaInstalacion.setFont(book);
        this.txtRutaInstalacion.setFont(book);
        lblRutaCertificado.setFont(book);
        this.txtRutaCertificado.setFont(book);
        lblModoEjecucion.setFont(book);
        this.txtModoEjecucion.setFont(book);
        this.btnAnterior.setFont(book);
        this.btnCancelar.setFont(book);
        this.btnSiguiente.setFont(book);
    }
}
