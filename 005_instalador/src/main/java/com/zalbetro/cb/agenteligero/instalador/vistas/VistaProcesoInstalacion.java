package com.zalbetro.cb.agenteligero.instalador.vistas;

import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;
import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;
import com.zalbetro.cb.agenteligero.instalador.models.GothamFont;
import com.zalbetro.cb.agenteligero.instalador.utils.JFrameUtil;
import com.zalbetro.cb.agenteligero.instalador.utils.ProcesoInstalacion;

import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.URL;

/**
 * La clase VistaProcesoInstalacion es la vista de la interfaz gráfica que
 * muestra el proceso de instalación del agente ligero.
 *
 */
public final class VistaProcesoInstalacion extends javax.swing.JFrame {

    /**
     * Used as the log module name and as the suffix of the log id, giving
     * "I1-VistaProcesoInstalacion".
     */
    private static final String MODULO = "VistaProcesoInstalacion";

    private final CallLog callLog = new CallLog();

    private final ConfiguracionInstalador con;

    private javax.swing.JButton btnAnterior;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnSiguiente;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lblBanner;
    private javax.swing.JLabel lblEmpresa;
    private javax.swing.JLabel lblVersion;
    private javax.swing.JLabel lblIcono;
    private javax.swing.JLabel lblInstruccion;
    private javax.swing.JProgressBar pBarAvance;
    private javax.swing.JScrollPane scrollPnlProceso;
    private javax.swing.JTextArea txtAvance;

    /**
     * Construye la vista del proceso de instalación e inicia dicho proceso.
     *
     * @param con configuración del agente ligero
     */
    public VistaProcesoInstalacion(ConfiguracionInstalador con) {
        callLog.getLoggerInfo(MODULO,
                "Inicio de Vista de Proceso de Instalación",
                "I1-".concat(MODULO));
        // Must be assigned before setIconImage below, because getIconImage reads
        // con.getIconoVentana().
        this.con = con;
        // Must run before setFonts and the text setters, which dereference the fields it creates.
        initComponents();
        setFonts();
        // Receives null when the configured icon resource is not found.
        setIconImage(getIconImage());
        setTitle("Proceso de instalación");
        // A null empresa() is concatenated as the text "Empresa: null".
        lblEmpresa.setText("Empresa: " + con.empresa());
        lblVersion.setText("Versión de agente: " + con.getPropertiesconexion().getVersionAgente());
        // Se indica que la ventana no es redimensionable
        this.setResizable(false);
        // Se define el tamaño de la ventana
        this.setSize(750, 570);
        // Se centra la ventana sobre la pantalla
        JFrameUtil.centrarJFrame(this);
        // Se ejecuta el proceso de instalación
        // Runs last because the process receives the text area, progress bar, Finalizar button,
        // instruction label and this frame, so all must already exist. It starts before the caller
        // makes the frame visible.
        new ProcesoInstalacion(con, txtAvance, pBarAvance, btnSiguiente, lblInstruccion, this).start();
    }

    /**
     * Método initComponents crea y posiciona los componentes de la vista.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        lblEmpresa = new javax.swing.JLabel();
        lblVersion = new javax.swing.JLabel();
        lblBanner = new javax.swing.JLabel();
        btnAnterior = new javax.swing.JButton();
        btnSiguiente = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        lblIcono = new javax.swing.JLabel();
        pBarAvance = new javax.swing.JProgressBar();
        scrollPnlProceso = new javax.swing.JScrollPane();
        txtAvance = new javax.swing.JTextArea();
        lblInstruccion = new javax.swing.JLabel();

        // Closing the window ends the application directly, with no confirmation dialog. Cancelar
        // shows that dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // Null layout: every component is placed only by its setBounds call.
        getContentPane().setLayout(null);

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jPanel1.setLayout(null);

        // Overridden by setFonts, which runs after initComponents.
        lblVersion.setFont(new java.awt.Font("Arial", 0, 16)); // NOI18N
        lblVersion.setForeground(new java.awt.Color(255, 255, 255));
        // Added before lblBanner, so it gets a lower child index and Swing paints it on top of the
        // banner that covers 0..100 vertically.
        jPanel1.add(lblVersion);
        lblVersion.setBounds(490, 15, 225, 50);

        lblEmpresa.setFont(new java.awt.Font("Arial", 0, 16)); // NOI18N
        lblEmpresa.setForeground(new java.awt.Color(255, 255, 255));
        jPanel1.add(lblEmpresa);
        lblEmpresa.setBounds(490, 35, 225, 50);

        // getResource returns null if the image is missing, and ImageIcon then throws, so the
        // frame cannot be built.
        lblBanner.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/zalbetro.png")));
        jPanel1.add(lblBanner);
        lblBanner.setBounds(0, 0, 750, 100);

        btnAnterior.setText("Anterior");
        // Stays disabled. This view offers no way back once installation starts.
        btnAnterior.setEnabled(false);
        btnAnterior.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAnteriorActionPerformed(evt);
            }
        });
        jPanel1.add(btnAnterior);
        btnAnterior.setBounds(300, 480, 120, 30);

        btnSiguiente.setText("Finalizar");
        // Starts disabled, and this view never enables it itself. The button is handed to
        // ProcesoInstalacion.
        btnSiguiente.setEnabled(false);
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

        lblIcono.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ico-proceso-instalaccion.png")));
        jPanel1.add(lblIcono);
        // Centered horizontally: 260 + 230/2 = 375, which is half of 750.
        lblIcono.setBounds(260, 120, 230, 101);
        jPanel1.add(pBarAvance);
        // Leaves 50 px margins: 50 + 650 = 700 of a 750 width.
        pBarAvance.setBounds(50, 260, 650, 30);

        txtAvance.setBackground(new java.awt.Color(241, 241, 241));
        txtAvance.setColumns(20);
        // Wraps lines so long progress messages need no horizontal scrolling.
        txtAvance.setLineWrap(true);
        txtAvance.setRows(5);
        txtAvance.setToolTipText("");
        txtAvance.setWrapStyleWord(true);
        scrollPnlProceso.setViewportView(txtAvance);

        jPanel1.add(scrollPnlProceso);
        scrollPnlProceso.setBounds(50, 305, 650, 155);

        lblInstruccion.setText("Proceso de Instalación:");
        jPanel1.add(lblInstruccion);
        lblInstruccion.setBounds(50, 240, 610, 20);

        getContentPane().add(jPanel1);
        // Matches the 750x570 size the constructor sets after pack().
        jPanel1.setBounds(0, 0, 750, 570);

        pack();
    }

    /**
     * Método btnAnteriorActionPerformed evento click del botón Anterior; no
     * realiza ninguna acción.
     *
     */
    private void btnAnteriorActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Método btnSiguienteActionPerformed evento click del botón Finalizar;
     * cierra el agente.
     *
     */
    private void btnSiguienteActionPerformed(java.awt.event.ActionEvent evt) {
        // Ends the agent. This can only happen once the Finalizar button has been enabled.
        Utils.cierreAgente(0, 0);
    }

    /**
     * Método btnCancelarActionPerformed evento click del botón Cancelar;
     * muestra el diálogo de confirmación.
     *
     */
    private void btnCancelarActionPerformed(ActionEvent evt) {
        new JFrameUtil().dialogyesno(this);
    }

    /**
     * Método getIconImage obtiene el icono de la ventana indicado en la
     * configuración.
     *
     */
    @Override
    public Image getIconImage() {
        // A path without a leading "/" is resolved relative to this class's package.
        URL imageURL = this.getClass().getResource(con.getIconoVentana());
        if (imageURL == null) {
            return null;
        }
        return Toolkit.getDefaultToolkit().getImage(imageURL);
    }

    /**
     * setFonts establece las fuentes de los componentes de la vista.
     *
     */
    private void setFonts() {
        Font medium = GothamFont.MEDIUM.getFont();
        // deriveFont(float) changes only the size: BOOK at 14 pt is the base for every other size.
        Font book = GothamFont.BOOK.getFont().deriveFont(14.0f);
        this.setFont(book);
        txtAvance.setFont(medium.deriveFont(13.0f));
        lblEmpresa.setFont(book.deriveFont(18.0f));
        lblVersion.setFont(book.deriveFont(18.0f));
        lblInstruccion.setFont(book);
        btnAnterior.setFont(book);
        btnCancelar.setFont(book);
        btnSiguiente.setFont(book);
    }

}
