/*
 * Shows the terms-and-conditions step of the installer: a read-only text area holding the terms
 * taken from the configuration's connection properties, plus an acceptance checkbox. The
 * constructor builds fixed-position components, applies fonts, then fills the header labels and
 * the terms text, so initComponents must run before those setters. Siguiente advances to the
 * installation-path frame only while the checkbox is ticked, and Anterior returns to the Wizard
 * frame. Each transition disposes this frame and passes the same ConfiguracionInstalador onward,
 * which is how state travels between steps.
 */
package com.zalbetro.cb.agenteligero.instalador.vistas;

import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;
import com.zalbetro.cb.agenteligero.instalador.models.GothamFont;
import com.zalbetro.cb.agenteligero.instalador.utils.JFrameUtil;

import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Vista que muestra los Terminos y condiciones para la instalación. Prerequisito inicial de
 * instalación
 *
 */
public final class VistaTerminosCondiciones extends JFrame {

    /**
     * MODULO.
     */
    public static final String MODULO = "VistaTerminosCondiciones";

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
    public VistaTerminosCondiciones(final ConfiguracionInstalador con) {
        // The logger is created and called first, so the start of construction is recorded before
        // any component exists.
        this.callLog = new CallLog();
        this.callLog.getLoggerInfo(MODULO,
                "Inicio de constructor de VistaTerminosCondiciones",
                "I1-VistaTerminosCondiciones");
        this.con = con;

        // initComponents creates every field the following calls dereference; calling setFonts or
        // setText first would throw NullPointerException.
        initComponents();

        setFonts();

        // getIconImage returns null when the configured icon path is not on the classpath, in
        // which case no custom icon is set.
        setIconImage(getIconImage());
        setTitle("Términos y condiciones");
        // The configuration and the object from getPropertiesconexion() are dereferenced here, so
        // both must be non-null.
        this.lblEmpresa.setText("Empresa: " + con.empresa());
        this.lblVersion.setText("Versión de agente: "
                + con.getPropertiesconexion().getVersionAgente());
        // This size overrides the one pack() computed in initComponents, keeping the frame at 750
        // by 570 to match the panel bounds.
        setResizable(false);
        setSize(750, 570);
        // Because this runs after initComponents, it replaces the text set there with the terms
        // from the configuration; JTextArea treats a null value as empty and clears the area.
        this.txtTerminosCondiciones.setText(con.getPropertiesconexion()
                .getTerminosCondiciones());
        // Centring comes after setSize so the frame is centred using its final dimensions.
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
        this.scrollPnlTerminosCondiciones = new JScrollPane();
        this.txtTerminosCondiciones = new JTextArea();
        this.chkAceptaTerminos = new JCheckBox();

        // Closing the window from the title bar ends the whole JVM instead of returning to another
        // step.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // A null layout means jPanel1 is placed only by the setBounds call at the end of this
        // method.
        getContentPane().setLayout(null);

        this.jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        this.jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(
                new java.awt.Color(0, 0, 0)));
        // The preferred size equals the bounds set at the end of this method, so both describe the
        // same 750 by 570 area.
        this.jPanel1.setPreferredSize(new java.awt.Dimension(750, 570));
        this.jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // These Arial fonts are replaced by setFonts after construction, so changes here are not
        // visible.
        this.lblVersion.setFont(new java.awt.Font("Arial", 0, 16));
        this.lblVersion.setForeground(new java.awt.Color(255, 255, 255));
        // The header labels are added before the banner because Swing paints earlier-added
        // children on top, keeping the white text above the image.
        this.jPanel1.add(this.lblVersion,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(490, 15,
                        225, 50));

        this.lblEmpresa.setFont(new java.awt.Font("Arial", 0, 16));
        this.lblEmpresa.setForeground(new java.awt.Color(255, 255, 255));
        this.jPanel1.add(this.lblEmpresa,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(490, 35,
                        225, 50));

        // If /img/zalbetro.png is missing, getResource returns null and ImageIcon(URL) throws,
        // which aborts construction.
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

        // With horizontal scrolling disabled, long lines have to wrap; setLineWrap and
        // setWrapStyleWord below make them break at word boundaries.
        this.scrollPnlTerminosCondiciones
                .setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        this.scrollPnlTerminosCondiciones.setAutoscrolls(true);

        this.txtTerminosCondiciones.setBackground(new java.awt.Color(241,
                241, 241));
        // The column and row counts only affect the area's preferred size; the 650 by 270
        // constraint on the scroll pane decides what is visible, and the vertical scrollbar covers
        // the rest.
        this.txtTerminosCondiciones.setColumns(20);
        this.txtTerminosCondiciones
                .setForeground(new java.awt.Color(78, 64, 68));
        this.txtTerminosCondiciones.setLineWrap(true);
        this.txtTerminosCondiciones.setRows(5);
        // The constructor overwrites this text with the terms from the configuration, so it is
        // seen only if that later setText is removed.
        this.txtTerminosCondiciones
                .setText("Lorem ipsum dolor sit amet, consectetur adipiscing elit. Phasellus lacinia ex id scelerisque ultricies. Suspendisse ac ligula elementum, lobortis odio eu, euismod quam. Vivamus sodales aliquet augue, a pharetra tellus dignissim ac. Proin vitae mi ultrices velit finibus suscipit id sed ex. Orci varius natoque penatibus et magnis dis parturient montes, nascetur ridiculus mus. Fusce vitae lorem a justo dapibus dignissim. Donec dictum tincidunt lorem nec porta. Sed consectetur lectus a eros lobortis ornare. Praesent id egestas ante, sit amet iaculis libero. Nullam ut sapien maximus orci ultricies hendrerit non vulputate ipsum. Donec tincidunt tristique massa vel posuere. Vivamus ultricies dapibus nunc non volutpat. Nam a pharetra eros. Phasellus ut massa viverra, lacinia tellus quis, tristique elit. Class aptent taciti sociosqu ad litora torquent per conubia nostra, per inceptos himenaeos. In non interdum nibh, sed congue ex.\n\nVivamus lorem velit, euismod ut malesuada in, posuere ac nisl. Nam sit amet lacinia ante, et blandit justo. Ut sagittis, diam nec eleifend tincidunt, mi dolor finibus purus, vitae euismod sapien odio id ex. In sed malesuada tortor, id cursus tortor. Suspendisse at elementum elit, a blandit ipsum. Nunc ac augue nunc. Donec vel bibendum lorem. Nulla dictum nulla sit amet hendrerit elementum. Integer quis rutrum lectus. Quisque in pellentesque justo.\n\nDonec interdum cursus nisi, vel gravida ante ornare eget. Sed tristique justo at ipsum interdum, eget aliquam mi ullamcorper. Nunc facilisis nunc et nunc hendrerit condimentum. Aliquam erat volutpat. Suspendisse rutrum, orci eget rhoncus volutpat, lorem nibh bibendum sapien, sed hendrerit urna eros id odio. Vivamus non felis ac urna pellentesque ultrices. Suspendisse pretium justo sed enim maximus ultrices. Curabitur rutrum felis est, at ultrices tortor molestie et. Suspendisse nec pretium velit. Phasellus tempor est et dignissim lacinia. Donec justo risus, aliquet nec sodales nec, aliquam sit amet tellus. Sed accumsan urna elit, viverra tempor lacus vestibulum non. Nullam turpis felis, feugiat at accumsan id, venenatis nec odio.\n\n");
        this.txtTerminosCondiciones.setWrapStyleWord(true);
        // Disabling the area stops the user from editing or focusing the terms; disabled text is
        // drawn in the look and feel's disabled colour, which can differ from the foreground set
        // above.
        this.txtTerminosCondiciones.setEnabled(false);
        this.scrollPnlTerminosCondiciones
                .setViewportView(this.txtTerminosCondiciones);

        this.jPanel1.add(this.scrollPnlTerminosCondiciones,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(50, 140,
                        650, 270));

        // An opaque white background matches the panel, so the checkbox shows no grey box around
        // it.
        this.chkAceptaTerminos.setBackground(new java.awt.Color(255, 255,
                255));
        this.chkAceptaTerminos.setForeground(new java.awt.Color(78, 64,
                68));
        // A new JCheckBox starts unticked, so the terms must be accepted again each time this
        // frame is rebuilt, including after coming back from the next step.
        this.chkAceptaTerminos.setText("He leído y acepto los términos y condiciones");
        this.chkAceptaTerminos.setOpaque(true);
        this.jPanel1.add(this.chkAceptaTerminos,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(50, 420,
                        360, -1));

        // The panel is added directly to the content pane, and its explicit bounds are what make
        // it visible without a layout manager.
        getContentPane().add(this.jPanel1);
        this.jPanel1.setBounds(0, 0, 750, 570);

        // pack() runs before the constructor's setSize, which then replaces the packed size.
        pack();
    }

    // Variables declaration - do not modify
    /**
     * chkAceptaTerminos.
     */
    private JCheckBox chkAceptaTerminos;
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
     * lblVersion.
     */
    private JLabel lblVersion;
    /**
     * scrollPnlTerminosCondiciones.
     */
    private JScrollPane scrollPnlTerminosCondiciones;
    /**
     * txtTerminosCondiciones.
     */
    private JTextArea txtTerminosCondiciones;
    // End of variables declaration

    /**
     * Accion para regresar a la vista Wizard
     *
     * @param evt java.awt.event.ActionEvent
     */
    private void btnAnteriorActionPerformed(final ActionEvent evt) {
        // This frame is disposed before the Wizard opens, and the same configuration is handed
        // back, so nothing entered so far is lost.
        dispose();
        new Wizard(con).setVisible(true);
    }

    /**
     * Accion para dar continuar con la vista VistaRutaInstalacion
     *
     * @param evt java.awt.event.ActionEvent
     */
    private void btnSiguienteActionPerformed(final ActionEvent evt) {
        // The checkbox state is the only gate; while it is unticked this frame stays open and no
        // new frame is created.
        if (chkAceptaTerminos.isSelected()) {
            dispose();
            new VistaRutaInstalacion(con).setVisible(true);
        } else {
            // The alert is shown through the helper and this frame stays visible, so the user can
            // tick the box and press Siguiente again.
            new JFrameUtil().dialogAlert("Debe aceptar los términos y condiciones para poder continuar");
        }
    }

    /**
     * Cancelar la aplicacion
     *
     * @param evt java.awt.event.ActionEvent
     */
    private void btnCancelarActionPerformed(final ActionEvent evt) {
        // Cancelling delegates to a yes/no dialog helper, with this frame passed as its parent.
        new JFrameUtil().dialogyesno(this);
    }

    /**
     * Inserta una imagen de la application
     *
     * @return Image
     */
    @Override
    public Image getIconImage() {
        // The icon path comes from the configuration and is resolved on the classpath; a missing
        // resource gives null rather than an exception.
        final URL imageURL = getClass().getResource(con.getIconoVentana());
        if (imageURL == null) {
            return null;
        }

        return Toolkit.getDefaultToolkit().getImage(imageURL);
    }

    /**
     * Establece el formato de las fuentes
     */
    private void setFonts() {
        // The medium face is used only for the terms text at 13 points, while every other text
        // component derives from the 14-point book face.
        final Font medium = GothamFont.MEDIUM.getFont();
        final Font book = GothamFont.BOOK.getFont().deriveFont(14.0f);

        this.txtTerminosCondiciones.setFont(medium.deriveFont(13.0f));
        this.lblEmpresa.setFont(book.deriveFont(18.0f));
        this.lblVersion.setFont(book.deriveFont(18.0f));
        this.chkAceptaTerminos.setFont(book);

        this.btnAnterior.setFont(book);
        this.btnCancelar.setFont(book);
        this.btnSiguiente.setFont(book);
    }

}
