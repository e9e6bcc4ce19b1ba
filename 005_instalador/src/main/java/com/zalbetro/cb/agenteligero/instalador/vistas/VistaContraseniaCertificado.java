/*
 * Shows the installer step where the user picks the CECOBAN private key (.key) and certificate
 * (.cer) files and types the key's password, then checks them before moving on. The shared
 * ConfiguracionInstalador carries the state: the constructor pre-fills the path fields from it,
 * the two Examinar handlers write new paths back to it, and Siguiente reads the paths and security
 * settings from it. Siguiente passes the files, password and container settings to Util.migracion.
 * A non-blank result is stored as the certificate validity and opens the summary view. A blank
 * result uses up one of three attempts, and a click after the last failure closes the agent.
 * Anterior returns to the Wizard or to VistaModoEjecucion depending on the installation mode.
 */
package com.zalbetro.cb.agenteligero.instalador.vistas;

import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;
import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;
import com.zalbetro.cb.agenteligero.instalador.models.GothamFont;
import com.zalbetro.cb.agenteligero.instalador.utils.JFrameUtil;
import com.zalbetro.cb.agenteligero.instalador.utils.Util;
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
import javax.swing.SwingConstants;

public final class VistaContraseniaCertificado extends JFrame {

    /**
     * Module name passed to the logger in the constructor.
     */
    public static final String MODULO = "VistaContraseniaLlavePrivada";
    /**
     * Configuration shared with the previous and next installer screens; this view reads paths and
     * security properties from it and writes the chosen files and the certificate validity back.
     */
    private final ConfiguracionInstalador con;
    /**
     * Password attempts left, starting at 3 and lowered by one per failed check in
     * btnSiguienteActionPerformed.
     */
    private int intentos;

    public VistaContraseniaCertificado(ConfiguracionInstalador con) {
        new CallLog().getLoggerInfo(MODULO, "Inicio del constructor de VistaSeleccionLlavePrivada", "I1-VistaContraseniaLlvPrv");
        // The configuration must be assigned before the calls below, because getIconImage and the
        // label setup dereference it.
        this.con = con;
        initComponents();
        // Runs after initComponents so the Gotham fonts replace the Arial fonts set there.
        setFonts();
        // Uses the overridden getIconImage, which resolves the icon path from the configuration
        // and may return null if the resource is missing.
        this.setIconImage(this.getIconImage());
        this.intentos = 3;
        this.setTitle("Llave privada de CECOBAN");
        this.lblTitulo.setText("Llave privada de CECOBAN");
        this.lblSubtitulo.setText("En este proceso se importará la llave privada de CECOBAN");
        this.lblEmpresa.setText("Empresa: " + this.con.empresa());
        this.lblVersion.setText("Versión de agente: " + this.con.getPropertiesconexion().getVersionAgente());
        // Pre-fills both read-only fields with any paths already stored in the configuration, so
        // returning to this screen keeps the earlier selection.
        this.txtRutaLlavePrivada.setText(this.con.getDirectorioArchivoCECOBAN());
        this.txtRutaCertificado.setText(this.con.getDirectorioCertificadoCECOBAN());
        this.setResizable(false);
        // Runs after the pack() call in initComponents, so this fixed 750x570 size is what the
        // window ends up with.
        this.setSize(750, 570);
        JFrameUtil.centrarJFrame(this);
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        lblEmpresa = new JLabel();
        lblVersion = new JLabel();
        lblBanner = new JLabel();
        btnAnterior = new JButton();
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

        // Closing the window ends the whole JVM, not just this screen.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // With a null layout, every component is positioned only by its setBounds call, in pixels
        // relative to jPanel1.
        getContentPane().setLayout(null);

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jPanel1.setLayout(null);

        lblVersion.setFont(new Font("Arial", 0, 16)); // NOI18N
        lblVersion.setForeground(new Color(255, 255, 255));
        jPanel1.add(lblVersion);
        lblVersion.setBounds(490, 15, 225, 50);

        lblEmpresa.setFont(new Font("Arial", 0, 16)); // NOI18N
        lblEmpresa.setForeground(new Color(255, 255, 255));
        jPanel1.add(lblEmpresa);
        lblEmpresa.setBounds(490, 35, 225, 50);

        lblBanner.setIcon(new ImageIcon(getClass().getResource("/img/zalbetro.png"))); // NOI18N
        jPanel1.add(lblBanner);
        lblBanner.setBounds(0, 0, 750, 100);

        btnAnterior.setForeground(new Color(78, 64, 68));
        btnAnterior.setText("Anterior");
        btnAnterior.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnAnteriorActionPerformed(evt);
            }
        });
        jPanel1.add(btnAnterior);
        btnAnterior.setBounds(300, 480, 120, 30);

        btnSiguiente.setForeground(new Color(78, 64, 68));
        btnSiguiente.setText("Siguiente");
        btnSiguiente.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSiguienteActionPerformed(evt);
            }
        });
        jPanel1.add(btnSiguiente);
        btnSiguiente.setBounds(440, 480, 120, 30);

        btnCancelar.setForeground(new Color(78, 64, 68));
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });
        jPanel1.add(btnCancelar);
        btnCancelar.setBounds(580, 480, 120, 30);

        lblIcono.setIcon(new ImageIcon(getClass().getResource("/img/ico-certificado-cecoban.png"))); // NOI18N
        jPanel1.add(lblIcono);
        lblIcono.setBounds(91, 244, 148, 151);

        btnExaminar.setForeground(new Color(78, 64, 68));
        btnExaminar.setText("Examinar");
        btnExaminar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnExaminarActionPerformed(evt);
            }
        });
        jPanel1.add(btnExaminar);
        btnExaminar.setBounds(539, 247, 120, 30);

        btnExaminarCert.setForeground(new Color(78, 64, 68));
        btnExaminarCert.setText("Examinar");
        btnExaminarCert.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnExaminarCertActionPerformed(evt);
            }
        });
        jPanel1.add(btnExaminarCert);
        btnExaminarCert.setBounds(539, 313, 120, 30);

        lblTitulo.setFont(new Font("Arial", 1, 24)); // NOI18N
        lblTitulo.setForeground(new Color(176, 22, 87));
        lblTitulo.setHorizontalAlignment(SwingConstants.CENTER);
        lblTitulo.setText("Título");
        lblTitulo.setHorizontalTextPosition(SwingConstants.CENTER);
        jPanel1.add(lblTitulo);
        lblTitulo.setBounds(0, 120, 750, 40);

        lblDirectorioLlave.setForeground(new Color(78, 64, 68));
        lblDirectorioLlave.setText("Directorio de la llave (.key)");
        lblDirectorioLlave.setToolTipText("");
        lblDirectorioLlave.setHorizontalTextPosition(SwingConstants.RIGHT);
        jPanel1.add(lblDirectorioLlave);
        lblDirectorioLlave.setBounds(259, 227, 300, 20);

        txtRutaLlavePrivada.setEditable(false);
        txtRutaLlavePrivada.setForeground(new Color(78, 64, 68));
        jPanel1.add(txtRutaLlavePrivada);
        txtRutaLlavePrivada.setBounds(259, 247, 270, 30);

        lblDirectorioCert.setForeground(new Color(78, 64, 68));
        lblDirectorioCert.setText("Directorio del certificado (.cer)");
        lblDirectorioCert.setToolTipText("");
        lblDirectorioCert.setHorizontalTextPosition(SwingConstants.RIGHT);
        jPanel1.add(lblDirectorioCert);
        lblDirectorioCert.setBounds(259, 293, 270, 20);

        txtRutaCertificado.setEditable(false);
        txtRutaCertificado.setForeground(new Color(78, 64, 68));
        jPanel1.add(txtRutaCertificado);
        txtRutaCertificado.setBounds(259, 313, 270, 30);

        lblContrasenia.setForeground(new Color(78, 64, 68));
        lblContrasenia.setText("Contraseña");
        lblContrasenia.setToolTipText("");
        lblContrasenia.setHorizontalTextPosition(SwingConstants.RIGHT);
        jPanel1.add(lblContrasenia);
        lblContrasenia.setBounds(259, 359, 80, 20);

        txtContraseniaCertificado.setForeground(new Color(78, 64, 68));
        jPanel1.add(txtContraseniaCertificado);
        txtContraseniaCertificado.setBounds(259, 379, 270, 30);

        lblSubtitulo.setFont(new Font("Arial", 1, 14)); // NOI18N
        lblSubtitulo.setForeground(new Color(78, 64, 68));
        lblSubtitulo.setHorizontalAlignment(SwingConstants.CENTER);
        lblSubtitulo.setText("Subtitulo");
        lblSubtitulo.setHorizontalTextPosition(SwingConstants.CENTER);
        jPanel1.add(lblSubtitulo);
        lblSubtitulo.setBounds(0, 160, 750, 20);

        lblAyudaContrasenia.setIcon(new ImageIcon(getClass().getResource("/img/question-button.png"))); // NOI18N
        // The tooltip is HTML so Swing breaks it into the four paragraph lines.
        lblAyudaContrasenia.setToolTipText("<html>\n<body>\n<p>Contraseña que se asignó en el proceso</p>\n<p>de generación de la llave privada de CECOBAN.</p>\n<p>Necesaria para verificar que usted es el</p>\n<p>propietario de la llave.</p>\n</body>\n</html>");
        jPanel1.add(lblAyudaContrasenia);
        lblAyudaContrasenia.setBounds(340, 349, 16, 16);

        getContentPane().add(jPanel1);
        jPanel1.setBounds(0, 0, 750, 570);

        pack();
    }

    /**
     * Disposes this frame first, then opens the previous screen with the same configuration. Mode
     * 2 goes back to the Wizard, and any other mode goes back to VistaModoEjecucion.
     */
    private void btnAnteriorActionPerformed(ActionEvent evt) {
        this.dispose();
        if (this.con.getModoInstalacion() == 2) {
            new Wizard(this.con).setVisible(true);
        } else {
            new VistaModoEjecucion(this.con).setVisible(true);
        }
    }

    /**
     * Validates the selection and tries to import the key, allowing three failed passwords. Trace:
     * failures leave 2, 1, then 0 attempts, and the fourth click skips migracion and shuts the
     * agent down.
     */
    private void btnSiguienteActionPerformed(ActionEvent evt) {
        Util utilerias = new Util();
        String rutaLlavePriv = this.con.getDirectorioArchivoCECOBAN();
        String rutaCert = this.con.getDirectorioCertificadoCECOBAN();
        // Checks the paths stored in the configuration rather than the text fields; the Examinar
        // handlers and the constructor keep the two in step.
        if (rutaLlavePriv == null || rutaLlavePriv.isBlank() || rutaCert == null || rutaCert.isBlank()) {
            JOptionPane.showMessageDialog(this, "Seleccione la llave privada de CECOBAN para continuar", "Warning", JOptionPane.WARNING_MESSAGE);
        } else {
            // Joins the installer directory and the security folder with "/", for example
            // "C:/inst" and "sec" give "C:/inst/sec". The container and password-file names below
            // are appended to this with no separator added.
            String rutaBaseInstalador = this.con.getDirectorioZipInstalador()
                                                .concat("/")
                                                .concat(this.con.getPropertiesconexion().getSecurity());
                String rutaLlaveCecoban = txtRutaLlavePrivada.getText();
                String contenedorLlave = rutaBaseInstalador.concat(this.con.getPropertiesconexion().getContenedorLlavePrivada());

                String rutaCertCecoban = txtRutaCertificado.getText();
                char[] passLlaveCecoban = txtContraseniaCertificado.getPassword();
                String rutaPassContendorLlave = rutaBaseInstalador.concat(this.con.getPropertiesconexion().getPassContenedorLlavePrivada());
                // toCharArray returns a new array, so blanking it later does not touch the stored
                // property string.
                char[] passSternContenedor = this.con.getPropertiesLocal().getSecurityEncriptionPass().toCharArray();
                String algoritmo = this.con.getPropertiesconexion().getAlgoritmoEncriptadoSimetrico();

                Path pathLlavePriv = Paths.get(ValidacionZalbetro.obtenerValidador().validarPath(rutaLlaveCecoban));
                Path pathCert = Paths.get(ValidacionZalbetro.obtenerValidador().validarPath(rutaCertCecoban));

                // Only the last path segment is kept, e.g. "C:/certs/cecoban.key" stores
                // "cecoban.key". These names are recorded before the attempt check, so they are
                // set even when the check fails.
                this.con.setLlaveCecoban(pathLlavePriv.getFileName().toString());
                this.con.setCertificadoCecoban(pathCert.getFileName().toString());
                if (this.intentos > 0) {
                    // Una fecha vacía indica que la contraseña o el certificado no son válidos
                    String fechaVemcimiento = utilerias.migracion(rutaCertCecoban, rutaLlaveCecoban, contenedorLlave, passLlaveCecoban, rutaPassContendorLlave, passSternContenedor, algoritmo);
                    if (!fechaVemcimiento.isBlank()) {
                        this.con.setVigenciaCertificado(fechaVemcimiento);
                        // The password arrays are blanked before this frame is disposed and the
                        // summary screen takes over.
                        Arrays.fill(passLlaveCecoban, ' ');
                        Arrays.fill(passSternContenedor, ' ');
                        this.dispose();
                        new VistaResumenConfiguracion(this.con).setVisible(true);
                    } else {
                        // The decrement happens before the message, so the dialog shows the
                        // attempts still left after this failure.
                        this.intentos--;
                        JOptionPane.showMessageDialog(this, "Contraseña incorrecta y/o el certificado no coinciden, número de intentos restantes: " + this.intentos, "Warning", JOptionPane.WARNING_MESSAGE);
                    }
                } else {
                    // Reached only after three blank results have brought the counter to zero;
                    // migracion is not called again here.
                    JOptionPane.showMessageDialog(this, "Se supero el numero de intentos, la aplicación se cerrará", "Warning", JOptionPane.WARNING_MESSAGE);
                    Arrays.fill(passLlaveCecoban, ' ');
                    Arrays.fill(passSternContenedor, ' ');
                    Utils.cierreAgente(1, 0);
                }
                // Runs after each branch, so the password copies are blanked on failure too.
                Arrays.fill(passLlaveCecoban, ' ');
                Arrays.fill(passSternContenedor, ' ');
            }
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        // Confirmation and any exit on cancel are left to JFrameUtil.dialogyesno.
        new JFrameUtil().dialogyesno(this);
    }

    /**
     * Opens a file chooser filtered to key files. If the returned path fails
     * Utils.validarExistenciaDirectorio, nothing changes and the earlier selection stays.
     */
    private void btnExaminarActionPerformed(ActionEvent evt) {
        String directorioLLavePriv = new JFrameUtil().archivoFileChooser(this, "Archivo KEY", "key", "KEY");
        if (!(Utils.validarExistenciaDirectorio(directorioLLavePriv))) {
            return;
        }
        // Updates the configuration and the field together, because Siguiente checks the former
        // and reads the latter.
        this.con.setDirectorioArchivoCECOBAN(directorioLLavePriv);
        this.txtRutaLlavePrivada.setText(directorioLLavePriv);
    }

    /**
     * Same flow as btnExaminarActionPerformed, but for the .cer certificate and its own
     * configuration entry.
     */
    private void btnExaminarCertActionPerformed(ActionEvent evt) {
        String directorioCer = new JFrameUtil().archivoFileChooser(this, "Certificado de seguridad", "cer", "CER");
        if (!(Utils.validarExistenciaDirectorio(directorioCer))) {
            return;
        }
        this.con.setDirectorioCertificadoCECOBAN(directorioCer);
        this.txtRutaCertificado.setText(directorioCer);
    }

    /**
     * Overrides JFrame to load the window icon from the classpath path held in the configuration,
     * returning null when that resource is not found.
     */
    @Override
    public Image getIconImage() {
        URL imageURL = getClass().getResource(this.con.getIconoVentana());

        if (imageURL == null) {
            return null;
        } else {
            // Toolkit.getImage loads the image lazily, so a corrupt file is not detected here.
            return Toolkit.getDefaultToolkit().getImage(imageURL);
        }
    }

    /**
     * Builds every font from the Gotham Book face at 14 points, then derives larger sizes from it:
     * 18 for the company and version labels, 20 for the title and 16 for the subtitle.
     */
    private void setFonts() {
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
        btnAnterior.setFont(book);
        btnCancelar.setFont(book);
        btnSiguiente.setFont(book);
    }
    
    private JButton btnAnterior;
    private JButton btnCancelar;
    private JButton btnExaminar;
    private JButton btnExaminarCert;
    private JButton btnSiguiente;
    private JPanel jPanel1;
    private JLabel lblAyudaContrasenia;
    private JLabel lblBanner;
    private JLabel lblContrasenia;
    private JLabel lblDirectorioLlave;
    private JLabel lblDirectorioCert;
    private JLabel lblEmpresa;
    private JLabel lblVersion;
    private JLabel lblIcono;
    private JLabel lblSubtitulo;
    private JLabel lblTitulo;
    private JTextField txtRutaLlavePrivada;
    private JTextField txtRutaCertificado;
    private JPasswordField txtContraseniaCertificado;
    
}
