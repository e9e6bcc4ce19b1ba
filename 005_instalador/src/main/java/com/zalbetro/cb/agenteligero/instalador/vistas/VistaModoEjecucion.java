/*
 * Shows the installer step where the user picks manual or automatic execution and, for automatic,
 * how often files are sent, received and purged. The constructor builds the absolute-positioned
 * layout, applies fonts and the window icon, then preloads the radio buttons and combos from the
 * shared ConfiguracionInstalador. The two radio handlers keep the buttons exclusive and show the
 * frequency panel only for automatic mode. Siguiente writes the choice back into that same
 * configuration as minutes (send, receive) and days (purge), disposes this frame and opens the
 * next view with it; Anterior returns to one of two earlier views.
 */
package com.zalbetro.cb.agenteligero.instalador.vistas;

import com.zalbetro.cb.agenteligero.comunesagente.models.enums.ModoEjecucionEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;
import com.zalbetro.cb.agenteligero.instalador.models.GothamFont;
import com.zalbetro.cb.agenteligero.instalador.utils.JFrameUtil;

import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class VistaModoEjecucion extends JFrame {

    public static final String MODULO = "VistaModoEjecucion";
    private final CallLog callLog = new CallLog();
    /**
     * Configuration shared across the wizard views: read by the constructor and the icon lookup,
     * mutated only by Siguiente, and handed to whichever view is opened next.
     */
    private final ConfiguracionInstalador con;
    private JButton btnAnterior;
    private JButton btnCancelar;
    private JButton btnSiguiente;
    private JComboBox<String> cboDepuracionArchivos;
    private JComboBox<String> cboEnvioArchivos;
    private JComboBox<String> cboRecepcionArchivos;
    private JPanel jPanel1;
    private JLabel lblAyudaEjecAutomatica;
    private JLabel lblAyudaEjecManual;
    private JLabel lblBanner;
    private JLabel lblDepuracionArchivos;
    private JLabel lblEmpresa;
    private JLabel lblVersion;
    private JLabel lblEnvioArchivos;
    private JLabel lblIcono;
    private JLabel lblRecepcionArchivos;
    private JLabel lblAydEnvArc;
    private JLabel lblAydRecArc;
    private JLabel lblAydDepArc;
    private JPanel pnlOpcionesAutomatica;
    private JRadioButton rdBtnEjecAutomatica;
    private JRadioButton rdBtnEjecManual;
    private JScrollPane scrollPnlInstrucciones;
    private JTextArea txtInstrucciones;

    public VistaModoEjecucion(final ConfiguracionInstalador con) {
        callLog.getLoggerInfo(MODULO, "Inicio del constructor de VistaModoEjecucion", "I1-VistaModoEjecucion");
        this.con = con;
        // Components must exist before setFonts, the label texts and the preselection below touch
        // them.
        initComponents();
        setFonts();
        // Must run after con is assigned, because the icon path is read from the configuration.
        setearImagen();
        setTitle("Modo ejecución para envío, recepción y depuración de archivos");
        lblEmpresa.setText("Empresa: " + con.empresa());
        lblVersion.setText("Versión de agente: " + con.getPropertiesconexion().getVersionAgente());
        // Hidden by default; the automatic branch below shows it again.
        pnlOpcionesAutomatica.setVisible(false);
        setResizable(false);
        // Set after initComponents has called pack, so this fixed 750x570 size replaces the packed
        // one.
        setSize(750, 570);

        // A null or unrecognized stored mode fails this comparison and leaves the manual default
        // chosen in initComponents.
        if (ModoEjecucionEnum.AUTOMATICA.getModo().equalsIgnoreCase(con.getModoEjecucion())) {
            rdBtnEjecManual.setSelected(false);
            rdBtnEjecAutomatica.setSelected(true);
            pnlOpcionesAutomatica.setVisible(true);
            // Stored values are mapped back to combo indexes, e.g. a stored send frequency of 30
            // selects index 3 ("30 min").
            cboEnvioArchivos.setSelectedIndex(regresarFrecuencia(con.getFrecuenciaEnvio()));
            cboRecepcionArchivos.setSelectedIndex(regresarFrecuencia(con.getFrecuenciaRecepcion()));
            cboDepuracionArchivos.setSelectedIndex(regresaOpcionDep(con.getFrecuenciaDepuracion()));
        }

        JFrameUtil.centrarJFrame(this);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        lblEmpresa = new javax.swing.JLabel();
        lblVersion = new javax.swing.JLabel();
        scrollPnlInstrucciones = new javax.swing.JScrollPane();
        txtInstrucciones = new javax.swing.JTextArea();
        lblBanner = new javax.swing.JLabel();
        rdBtnEjecManual = new javax.swing.JRadioButton();
        rdBtnEjecAutomatica = new javax.swing.JRadioButton();
        btnAnterior = new javax.swing.JButton();
        btnSiguiente = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        lblIcono = new javax.swing.JLabel();
        pnlOpcionesAutomatica = new javax.swing.JPanel();
        lblEnvioArchivos = new javax.swing.JLabel();
        cboEnvioArchivos = new javax.swing.JComboBox<>();
        lblRecepcionArchivos = new javax.swing.JLabel();
        cboRecepcionArchivos = new javax.swing.JComboBox<>();
        lblDepuracionArchivos = new javax.swing.JLabel();
        cboDepuracionArchivos = new javax.swing.JComboBox<>();
        lblAyudaEjecAutomatica = new javax.swing.JLabel();
        lblAyudaEjecManual = new javax.swing.JLabel();
        lblAydEnvArc = new javax.swing.JLabel();
        lblAydRecArc = new javax.swing.JLabel();
        lblAydDepArc = new javax.swing.JLabel();

        // Closing the window from the title bar ends the application directly instead of going
        // through the Cancelar handler.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // Null layout: every component is placed by setBounds, so moving or resizing one means
        // editing its coordinates.
        getContentPane().setLayout(null);

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jPanel1.setLayout(null);

        // Fonts set in this method are later replaced by setFonts.
        lblVersion.setFont(new java.awt.Font("Arial", 0, 16)); // NOI18N
        lblVersion.setForeground(new java.awt.Color(255, 255, 255));
        // Added before the banner: in a container, earlier-added components sit higher in the
        // z-order, so this white text is painted over the banner image.
        jPanel1.add(lblVersion);
        lblVersion.setBounds(490, 15, 225, 50);

        lblEmpresa.setFont(new java.awt.Font("Arial", 0, 16)); // NOI18N
        lblEmpresa.setForeground(new java.awt.Color(255, 255, 255));
        jPanel1.add(lblEmpresa);
        lblEmpresa.setBounds(490, 35, 225, 50);

        // Vertical scrolling is disabled; the wrapped instruction text must fit the 650x50 area
        // set below.
        scrollPnlInstrucciones.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        txtInstrucciones.setEditable(false);
        txtInstrucciones.setBackground(new java.awt.Color(241, 241, 241));
        txtInstrucciones.setColumns(20);
        txtInstrucciones.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        txtInstrucciones.setForeground(new java.awt.Color(78, 64, 68));
        txtInstrucciones.setLineWrap(true);
        txtInstrucciones.setRows(5);
        txtInstrucciones.setText("Se configurará el modo en el que el Agente se estará ejecutando para el envío y recepción de archivos. A continuación, seleccione el modo.");
        txtInstrucciones.setToolTipText("");
        txtInstrucciones.setWrapStyleWord(true);
        txtInstrucciones.setAutoscrolls(false);
        scrollPnlInstrucciones.setViewportView(txtInstrucciones);

        jPanel1.add(scrollPnlInstrucciones);
        scrollPnlInstrucciones.setBounds(50, 240, 650, 50);

        lblBanner.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/zalbetro.png"))); // NOI18N
        jPanel1.add(lblBanner);
        lblBanner.setBounds(1, 1, 750, 100);

        rdBtnEjecManual.setBackground(new java.awt.Color(255, 255, 255));
        rdBtnEjecManual.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        // Manual is the initial selection; the constructor switches to automatic when the
        // configuration says so.
        rdBtnEjecManual.setSelected(true);
        rdBtnEjecManual.setText("Ejecución Manual");
        rdBtnEjecManual.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdBtnEjecManualActionPerformed(evt);
            }
        });
        jPanel1.add(rdBtnEjecManual);
        rdBtnEjecManual.setBounds(120, 310, 150, 20);

        rdBtnEjecAutomatica.setBackground(new java.awt.Color(255, 255, 255));
        rdBtnEjecAutomatica.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        rdBtnEjecAutomatica.setText("Ejecución Automática");
        rdBtnEjecAutomatica.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdBtnEjecAutomaticaActionPerformed(evt);
            }
        });
        jPanel1.add(rdBtnEjecAutomatica);
        rdBtnEjecAutomatica.setBounds(120, 340, 180, 19);

        btnAnterior.setForeground(new java.awt.Color(78, 64, 68));
        btnAnterior.setText("Anterior");
        btnAnterior.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAnteriorActionPerformed(evt);
            }
        });
        jPanel1.add(btnAnterior);
        btnAnterior.setBounds(300, 480, 120, 30);

        btnSiguiente.setForeground(new java.awt.Color(78, 64, 68));
        btnSiguiente.setText("Siguiente");
        btnSiguiente.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSiguienteActionPerformed(evt);
            }
        });
        jPanel1.add(btnSiguiente);
        btnSiguiente.setBounds(440, 480, 120, 30);

        btnCancelar.setForeground(new java.awt.Color(78, 64, 68));
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });
        jPanel1.add(btnCancelar);
        btnCancelar.setBounds(580, 480, 120, 30);

        lblIcono.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ico-modo-ejecucion.png"))); // NOI18N
        jPanel1.add(lblIcono);
        lblIcono.setBounds(298, 112, 153, 118);

        pnlOpcionesAutomatica.setBackground(new java.awt.Color(241, 241, 241));
        pnlOpcionesAutomatica.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        pnlOpcionesAutomatica.setLayout(null);

        lblEnvioArchivos.setForeground(new java.awt.Color(78, 64, 68));
        lblEnvioArchivos.setText("Frecuencia envío archivos:");
        pnlOpcionesAutomatica.add(lblEnvioArchivos);
        lblEnvioArchivos.setBounds(20, 10, 200, 16);

        cboEnvioArchivos.setForeground(new java.awt.Color(78, 64, 68));
        // Item order must match the index mapping in frecuencias and regresarFrecuencia; inserting
        // an item shifts what every index means.
        cboEnvioArchivos.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"5 min", "10 min", "15 min", "30 min", "45 min", "60 min"}));
        pnlOpcionesAutomatica.add(cboEnvioArchivos);
        cboEnvioArchivos.setBounds(20, 30, 230, 22);

        lblRecepcionArchivos.setForeground(new java.awt.Color(78, 64, 68));
        lblRecepcionArchivos.setText("Frecuencia recepción archivos:");
        pnlOpcionesAutomatica.add(lblRecepcionArchivos);
        lblRecepcionArchivos.setBounds(20, 60, 230, 16);

        cboRecepcionArchivos.setForeground(new java.awt.Color(78, 64, 68));
        // Same list and order as the send combo, since both share frecuencias and
        // regresarFrecuencia.
        cboRecepcionArchivos.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"5 min", "10 min", "15 min", "30 min", "45 min", "60 min"}));
        pnlOpcionesAutomatica.add(cboRecepcionArchivos);
        cboRecepcionArchivos.setBounds(20, 80, 230, 22);

        lblDepuracionArchivos.setForeground(new java.awt.Color(78, 64, 68));
        lblDepuracionArchivos.setText("Frecuencia depuración archivos:");
        pnlOpcionesAutomatica.add(lblDepuracionArchivos);
        lblDepuracionArchivos.setBounds(20, 110, 230, 16);

        cboDepuracionArchivos.setForeground(new java.awt.Color(78, 64, 68));
        // Siguiente parses these labels back to numbers with escaparTextoFrecuencia, so each item
        // must be a number followed only by "día"/"días" and spaces; the order must also match
        // regresaOpcionDep.
        cboDepuracionArchivos.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"1 día", "3 días", "7 días", "15 días", "30 días"}));
        pnlOpcionesAutomatica.add(cboDepuracionArchivos);
        cboDepuracionArchivos.setBounds(20, 130, 230, 22);

        lblAydEnvArc.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/question-button.png"))); // NOI18N
        lblAydEnvArc.setToolTipText("<html>\n<body>\n<p>Tiempo en el que se enviarán los archivos</p>\n</body>\n</html>");
        pnlOpcionesAutomatica.add(lblAydEnvArc);
        lblAydEnvArc.setBounds(260, 10, 37, 20);

        lblAydRecArc.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/question-button.png"))); // NOI18N
        lblAydRecArc.setToolTipText("<html>\n<body>\n<p>Tiempo en el que se recibirán los archivos</p>\n</body>\n</html>");
        pnlOpcionesAutomatica.add(lblAydRecArc);
        lblAydRecArc.setBounds(260, 60, 37, 20);

        lblAydDepArc.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/question-button.png"))); // NOI18N
        lblAydDepArc.setToolTipText("<html>\n<body>\n<p>Tiempo en el que se eliminarán los archivos</p>\n</body>\n</html>");
        pnlOpcionesAutomatica.add(lblAydDepArc);
        lblAydDepArc.setBounds(260, 110, 37, 20);

        jPanel1.add(pnlOpcionesAutomatica);
        // Panel holding the three frequency combos; its visibility follows the automatic radio
        // button.
        pnlOpcionesAutomatica.setBounds(420, 300, 280, 162);

        lblAyudaEjecAutomatica.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/question-button.png"))); // NOI18N
        lblAyudaEjecAutomatica.setToolTipText("<html>\n<body>\n<p>Los procesos de envío, recepción y</p>\n<p>depuración se ejecutarán según</p>\n<p>los parámetros proporcionados.</p>\n</body>\n</html>");
        jPanel1.add(lblAyudaEjecAutomatica);
        lblAyudaEjecAutomatica.setBounds(306, 330, 16, 16);

        lblAyudaEjecManual.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/question-button.png"))); // NOI18N
        lblAyudaEjecManual.setToolTipText("<html>\n<body>\n<p>Los procesos de envío, recepción y</p>\n<p>depuración se ejecutarán cada vez que</p>\n<p>el Agente sea ejecutado.</p>\n</body>\n</html>");
        jPanel1.add(lblAyudaEjecManual);
        lblAyudaEjecManual.setBounds(275, 300, 16, 16);

        getContentPane().add(jPanel1);
        // Same size as the frame, so the white panel fills the whole window.
        jPanel1.setBounds(0, 0, 750, 570);

        // Its computed size is overridden by the constructor's setSize call.
        pack();
    }

    private void rdBtnEjecManualActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdBtnEjecManualActionPerformed
        // The radio buttons are not grouped, so these handlers keep them exclusive; clicking an
        // already selected manual button clears it and leaves neither mode selected.
        if (rdBtnEjecManual.isSelected()) {
            rdBtnEjecAutomatica.setSelected(false);
            pnlOpcionesAutomatica.setVisible(false);
        }
    }//GEN-LAST:event_rdBtnEjecManualActionPerformed

    private void rdBtnEjecAutomaticaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdBtnEjecAutomaticaActionPerformed
        // Selecting automatic clears manual and reveals the frequency combos.
        if (rdBtnEjecAutomatica.isSelected()) {
            rdBtnEjecManual.setSelected(false);
            pnlOpcionesAutomatica.setVisible(true);
        } else {
            // Reached when a click cleared the automatic button, leaving neither mode selected.
            pnlOpcionesAutomatica.setVisible(false);
        }
    }//GEN-LAST:event_rdBtnEjecAutomaticaActionPerformed

    private void btnAnteriorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAnteriorActionPerformed
        // This frame is disposed before the previous view is created; the configuration is passed
        // back without changes made here.
        dispose();
        // Mode 3 returns to Wizard; any other mode returns to VistaRutaInstalacion.
        if (con.getModoInstalacion() == 3) {
            new Wizard(con).setVisible(true);
        } else {
            new VistaRutaInstalacion(con).setVisible(true);
        }
    }//GEN-LAST:event_btnAnteriorActionPerformed

    private void btnSiguienteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSiguienteActionPerformed
        callLog.getLoggerInfo(MODULO, "Inicio de selección de modo de ejecución", "I1-btnSiguienteActionPerformed");
        // Automatic takes precedence, though the handlers never leave both selected.
        if (rdBtnEjecAutomatica.isSelected()) {
            callLog.getLoggerInfo(MODULO, "Modo de ejecución automática seleccionado", "I2-btnSiguienteActionPerformed");
            // Combo indexes become minutes, e.g. index 2 gives 15.
            con.setFrecuenciaEnvio(frecuencias(cboEnvioArchivos.getSelectedIndex()));
            con.setFrecuenciaRecepcion(frecuencias(cboRecepcionArchivos.getSelectedIndex()));
            // Purge days come from the item text rather than the index: "7 días" is lowercased,
            // "días" is stripped leaving "7 ", then the space is stripped, giving 7.
            con.setFrecuenciaDepuracion(escaparTextoFrecuencia(cboDepuracionArchivos.getSelectedItem().toString(),
                    "días", "día", " "));
            con.setModoEjecucion(ModoEjecucionEnum.AUTOMATICA.getModo());
        } else if (rdBtnEjecManual.isSelected()) {
            callLog.getLoggerInfo(MODULO, "Modo de ejecución manual seleccionado", "I3-btnSiguienteActionPerformed");
            // Manual mode stores 0 for all three frequencies.
            con.setFrecuenciaEnvio(0);
            con.setFrecuenciaRecepcion(0);
            con.setFrecuenciaDepuracion(0);
            con.setModoEjecucion(ModoEjecucionEnum.MANUAL.getModo());
        } else {
            callLog.getLoggerError(MODULO, "El modo de ejecución seleccionado no es válido", "E1-btnSiguienteActionPerformed");
            return;
        }
        dispose();
        // The updated configuration is passed to the next step.
        new VistaContraseniaCertificado(con).setVisible(true);
    }//GEN-LAST:event_btnSiguienteActionPerformed

    // Quita del texto las unidades indicadas y devuelve el número restante, o 0 si no es válido
    private int escaparTextoFrecuencia(String txt, String... txtsEscapar) {
        // Null or empty text returns 0 without parsing.
        int value = 0;
        if ((txt != null) && (txt.length() > 0)) {
            // Lowercased so capitalized units still match the lowercase strings passed in.
            txt = txt.toLowerCase();
            if ((txtsEscapar != null) && (txtsEscapar.length > 0)) {
                // Each unit is removed with replaceAll, i.e. as a regular expression, in the order
                // given; "días" must come before "día", otherwise "3 días" would become "3s" and
                // parse to 0.
                for (String txtEscapar : txtsEscapar) {
                    if ((txtEscapar != null) && (txtEscapar.length() > 0)) {
                        txt = txt.replaceAll(txtEscapar, "");
                    }
                }
            }
            try {
                value = Integer.parseInt(txt);
            } catch (NumberFormatException ex) {
                value = 0;
            }
        }
        return value;
    }

    /**
     * Maps a send/receive combo index to minutes, e.g. index 4 gives 45; -1 (no selection) or any
     * unmapped index yields 0, the value manual mode stores.
     */
    private int frecuencias(final int index) {
        int frecuencia;
        switch (index) {
            case 0 ->
                frecuencia = 5;
            case 1 ->
                frecuencia = 10;
            case 2 ->
                frecuencia = 15;
            case 3 ->
                frecuencia = 30;
            case 4 ->
                frecuencia = 45;
            case 5 ->
                frecuencia = 60;
            case 6 ->
                frecuencia = 120;
            default ->
                frecuencia = 0;
        }
        return frecuencia;
    }

    /**
     * Inverse of frecuencias: converts stored minutes to a combo index, e.g. 45 becomes 4. 120,
     * which no item lists, selects the last item ("60 min"). Unknown values, including 0, fall
     * back to index 0 ("5 min").
     */
    private int regresarFrecuencia(final int frecuencia) {
        int opcion;
        switch (frecuencia) {
            case 5 ->
                opcion = 0;
            case 10 ->
                opcion = 1;
            case 15 ->
                opcion = 2;
            case 30 ->
                opcion = 3;
            case 45 ->
                opcion = 4;
            case 60 ->
                opcion = 5;
            case 120 ->
                opcion = 5;
            default ->
                opcion = 0;
        }
        return opcion;
    }

    /**
     * Maps stored purge days to a combo index, e.g. 7 gives 2 ("7 días"); 0 or any unlisted value
     * selects index 0 ("1 día").
     */
    private int regresaOpcionDep(final int dias) {
        int opcion;
        switch (dias) {
            case 1 ->
                opcion = 0;
            case 3 ->
                opcion = 1;
            case 7 ->
                opcion = 2;
            case 15 ->
                opcion = 3;
            case 30 ->
                opcion = 4;
            default ->
                opcion = 0;
        }
        return opcion;
    }

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        // Delegates the cancel confirmation to JFrameUtil, passing this frame.
        new JFrameUtil().dialogyesno(this);
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void setearImagen() {
        // Uses the override below; when the configured resource is not found, it passes null.
        setIconImage(getIconImage());
    }

    @Override
    public Image getIconImage() {
        // The path from the configuration is resolved on the classpath on every call.
        URL imageURL = getClass().getResource(con.getIconoVentana());
        if (imageURL == null) {
            return null;
        }
        return Toolkit.getDefaultToolkit().getImage(imageURL);
    }

    private void setFonts() {
        // Called after initComponents, replacing the Arial fonts set there: book at 14 pt for most
        // controls, 18 pt for the header labels, medium at 13 pt for the instructions.
        Font medium = GothamFont.MEDIUM.getFont();
        Font book = GothamFont.BOOK.getFont().deriveFont(14f);
        setFont(book);
        txtInstrucciones.setFont(medium.deriveFont(13f));
        lblEmpresa.setFont(book.deriveFont(18f));
        lblVersion.setFont(book.deriveFont(18f));
        rdBtnEjecAutomatica.setFont(book);
        rdBtnEjecManual.setFont(book);
        btnAnterior.setFont(book);
        btnCancelar.setFont(book);
        btnSiguiente.setFont(book);
        lblDepuracionArchivos.setFont(book);
        lblEnvioArchivos.setFont(book);
        lblRecepcionArchivos.setFont(book);
        cboDepuracionArchivos.setFont(book);
        cboEnvioArchivos.setFont(book);
        cboRecepcionArchivos.setFont(book);
    }

}
