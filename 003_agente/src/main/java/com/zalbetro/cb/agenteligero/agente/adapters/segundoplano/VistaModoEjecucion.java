/*
 * Shows an undecorated, fixed-size window where the user chooses whether the agent runs its send,
 * receive and purge jobs manually or automatically, and saves that choice through Util. The
 * constructor builds the components and applies the custom fonts. When the stored mode is
 * AUTOMATICA it preloads the controls from the local properties, then hides the window into the
 * system tray if the platform has one. The tray icon and tray are static and shared: the popup
 * menu items remove the icon and show this window or another one, and ocultarVista adds the icon
 * back and hides a frame. Pressing Actualizar turns the selections into a four-item list (send
 * minutes, receive minutes, purge days, mode), passes it to Util with the configuration, reports
 * the outcome in a dialog and returns to the tray.
 */
package com.zalbetro.cb.agenteligero.agente.adapters.segundoplano;

import com.zalbetro.cb.agenteligero.agente.models.ConfiguracionAgente;
import com.zalbetro.cb.agenteligero.agente.models.GothamFont;
import com.zalbetro.cb.agenteligero.agente.utils.JFrameUtil;
import com.zalbetro.cb.agenteligero.agente.utils.Util;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * All components are absolutely positioned and created in initComponents, so that method must run
 * before the constructor, setFonts or any handler touches the component fields.
 */
public class VistaModoEjecucion extends JFrame
{
    /**
     * Module tag passed as the first argument of every log call in this class, including the
     * static ocultarVista.
     */
    private static final String MODULO = "VistaActzEjecucion";
    /**
     * Static, so one logger instance is shared by every window of this class and by the static
     * ocultarVista.
     */
    private static CallLog callLog = new CallLog();
        
    private static final long serialVersionUID = 1L;
    private static final String ICONO_VENTANA = "/img/icono-zalbetro.png";

    /**
     * Variables para manejo de pantalla desplegada y pantalla oculta
     */
    private boolean pantallaVisible = true;

    /**
     * Static so the static ocultarVista can reach them; each new instance replaces both in
     * instanciarTray, so the last window built owns the icon. They stay null when SystemTray is
     * unsupported, which is why ocultarVista checks isSupported before using them.
     */
    private static TrayIcon trayIcon;
    private static SystemTray tray;
    /**
     * Agent configuration read for the company name, agent version and stored schedule, and handed
     * unchanged to Util when saving.
     */
    private ConfiguracionAgente con;

    private JFrameUtil utilerias = new JFrameUtil();

    private JButton btnSiguiente;
    /**
     * The two frequency combos list minutes and the purge combo lists days; frecuencias,
     * regresarFrecuencia and regresaOpcionDep depend on the exact item order.
     */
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
    /**
     * Visible only while automatic mode is selected, toggled by the constructor and the radio
     * button handlers.
     */
    private JPanel pnlOpcionesAutomatica;
    /**
     * The two radio buttons are not in a ButtonGroup; their mutual exclusion is done by hand in
     * the two action handlers.
     */
    private JRadioButton rdBtnEjecAutomatica;
    private JRadioButton rdBtnEjecManual;
    private JScrollPane scrollPnlInstrucciones;
    private JTextArea txtInstrucciones;

    // Componentes para generar vista en el Tray
    private PopupMenu opcionesPopup;

    /**
     * Items of the tray popup: the first reopens this window, the second opens the frame held by
     * MenuEjecucion.
     */
    private MenuItem vistaMenu;
    private MenuItem vistaMenuDos;

    public VistaModoEjecucion(ConfiguracionAgente con)
    {
        // Construction order matters: components first, then fonts and icon, then the tray (which
        // needs the popup built in initComponents), then the values read from the configuration.
        callLog.getLoggerInfo(MODULO,"Iniciando opción de actualización de modo de ejecución", "I1-VistaActualizacionEjecucion");
        this.con = con;
        initComponents();

        setFonts();
        setIconImage(getIconImage());
        // When the tray is unsupported instanciarTray is skipped and trayIcon and tray stay null.
        if(SystemTray.isSupported()) instanciarTray();
        setTitle("Modo ejecución para envío, recepción y depuración de archivos");  

        lblEmpresa.setText("Empresa: " + con.empresa());
        lblVersion.setText("Versión de agente: " + con.getPropertiesconexion().getVersionAgente());
        pnlOpcionesAutomatica.setVisible(false);
        setResizable(false);
        // Matches the 750x570 bounds given to jPanel1, so the content panel fills the window
        // exactly.
        setSize(750, 570);

        // Any other stored mode keeps the defaults from initComponents: manual selected and
        // options panel hidden. Example: a stored send frequency of 30 goes through
        // regresarFrecuencia to index 3, selecting "30 min".
        if("AUTOMATICA".equals(con.getPropertiesLocal().getModoEjecucion()))
        {
            rdBtnEjecManual.setSelected(false);
            rdBtnEjecAutomatica.setSelected(true);
            pnlOpcionesAutomatica.setVisible(true);
            cboEnvioArchivos.setSelectedIndex(regresarFrecuencia(con.getPropertiesLocal().getFrecuenciaEnvio()));
            cboRecepcionArchivos.setSelectedIndex(regresarFrecuencia(con.getPropertiesLocal().getFrecuenciaRecepcion()));
            cboDepuracionArchivos.setSelectedIndex(regresaOpcionDep(con.getPropertiesLocal().getFrecuenciaDepuracion()));
        }
        
        utilerias.centrarJFrame(this);
        // pantallaVisible starts true, so this branch runs on every construction; the constructor
        // never shows the window, which becomes visible only through the tray menu. Without tray
        // support ocultarVista does nothing and the frame simply stays unshown.
        if(pantallaVisible){
            ocultarVista(this);
            pantallaVisible = false;
        }
    }

    /**
     * Precondition: the shared icon must not already be in the tray, since SystemTray.add rejects
     * a duplicate with IllegalArgumentException and only AWTException is caught here. In this
     * class the icon is removed by the menu handlers before the window is shown, so the later call
     * from btnSiguiente can add it again.
     */
    public static void ocultarVista(Frame frame) {

        try{
            if(SystemTray.isSupported()){
                tray.add(trayIcon);
                frame.setVisible(false);
            }
        }catch(AWTException e){
            // Because setVisible(false) follows tray.add, a failed add leaves the frame in its
            // current visibility; the error is only logged.
            callLog.getLoggerError(MODULO,"Ocurrió un error al ocultar la vista de actualización de modo de ejecución",
                                    "E1-ocultarVista");
        }
    }

    private void instanciarTray(){

        // The popup built in initComponents becomes the icon's right-click menu. The icon comes
        // from getIconImage, which returns null when the resource is missing, and TrayIcon does
        // not accept a null image.
        trayIcon = new TrayIcon(getIconImage(),"Agente Ligero",opcionesPopup);
        // Scales the window icon to whatever size the platform's tray slot uses.
        trayIcon.setImageAutoSize(true);
        tray = SystemTray.getSystemTray();
    }

    @SuppressWarnings("unchecked") // <editor-fold defaultstate="collapsed" desc="Generated
                                   // Code">
    private void initComponents()
    {
        // Every component is instantiated first and configured afterwards, so the listeners below
        // can refer to any field.
        opcionesPopup = new PopupMenu();
        vistaMenu = new MenuItem();
        vistaMenuDos = new MenuItem();
        jPanel1 = new JPanel();
        lblEmpresa = new JLabel();
        lblVersion = new JLabel();
        scrollPnlInstrucciones = new JScrollPane();
        txtInstrucciones = new JTextArea();
        lblBanner = new JLabel();
        rdBtnEjecManual = new JRadioButton();
        rdBtnEjecAutomatica = new JRadioButton();
        btnSiguiente = new JButton();
        lblIcono = new JLabel();
        pnlOpcionesAutomatica = new JPanel();
        lblEnvioArchivos = new JLabel();
        cboEnvioArchivos = new JComboBox<>();
        lblRecepcionArchivos = new JLabel();
        cboRecepcionArchivos = new JComboBox<>();
        lblDepuracionArchivos = new JLabel();
        cboDepuracionArchivos = new JComboBox<>();
        lblAyudaEjecAutomatica = new JLabel();
        lblAyudaEjecManual = new JLabel();
        lblAydEnvArc = new JLabel();
        lblAydRecArc = new JLabel();
        lblAydDepArc = new JLabel();
        
        opcionesPopup.setLabel("Menú");
        vistaMenu.setLabel("ActModoEjecución");
        vistaMenuDos.setLabel("ActLlavePriv");
        vistaMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                vistaMenuActionPerformed(evt);
            }
        });

        opcionesPopup.add(vistaMenu);
        
        vistaMenuDos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The listener captures the configuration field and passes it on with the event.
                vistaMenuDosActionPerformed(evt, con);
            }
        });

        opcionesPopup.add(vistaMenu);
        opcionesPopup.add(vistaMenuDos);

        // Closing this frame through the window system ends the whole application; being
        // undecorated, it has no title-bar close button of its own.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setUndecorated(true);
        // With a null layout, each component's position and size come only from the setBounds call
        // that follows its add.
        getContentPane().setLayout(null);

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jPanel1.setLayout(null);

        // setFonts replaces these fonts later.
        lblVersion.setFont(new Font("Arial", Font.PLAIN, 16));
        lblVersion.setForeground(new Color(255, 255, 255));
        jPanel1.add(lblVersion);
        lblVersion.setBounds(490, 15, 225, 50);

        lblEmpresa.setFont(new Font("Arial", Font.PLAIN, 16));
        lblEmpresa.setForeground(new Color(255, 255, 255));
        jPanel1.add(lblEmpresa);
        lblEmpresa.setBounds(490, 35, 225, 50);

        // The instructions area relies on line wrapping instead of scrolling.
        scrollPnlInstrucciones.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        txtInstrucciones.setEditable(false);
        txtInstrucciones.setBackground(new Color(241, 241, 241));
        txtInstrucciones.setColumns(20);
        txtInstrucciones.setFont(new Font("Arial", Font.BOLD, 12));
        txtInstrucciones.setForeground(new Color(78, 64, 68));
        txtInstrucciones.setLineWrap(true);
        txtInstrucciones.setRows(5);
        txtInstrucciones.setText("Se configurará el modo en el que el Agente se estará ejecutando para el envío y recepción de archivos. A continuación, seleccione el modo.");
        txtInstrucciones.setToolTipText("");
        txtInstrucciones.setWrapStyleWord(true);
        txtInstrucciones.setAutoscrolls(false);
        scrollPnlInstrucciones.setViewportView(txtInstrucciones);

        jPanel1.add(scrollPnlInstrucciones);
        scrollPnlInstrucciones.setBounds(50, 240, 650, 50);

        lblBanner.setIcon(new ImageIcon(getClass().getResource("/img/zalbetro.png")));
        jPanel1.add(lblBanner);
        lblBanner.setBounds(1, 1, 750, 100);

        rdBtnEjecManual.setBackground(new Color(255, 255, 255));
        rdBtnEjecManual.setFont(new Font("Arial", Font.PLAIN, 12));
        // Manual is the default selection; the constructor switches to automatic only when the
        // stored mode is AUTOMATICA.
        rdBtnEjecManual.setSelected(true);
        rdBtnEjecManual.setText("Ejecución Manual");
        rdBtnEjecManual.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdBtnEjecManualActionPerformed(evt);
            }
        });
        jPanel1.add(rdBtnEjecManual);
        rdBtnEjecManual.setBounds(120, 310, 150, 20);

        rdBtnEjecAutomatica.setBackground(new Color(255, 255, 255));
        rdBtnEjecAutomatica.setFont(new Font("Arial", Font.PLAIN, 12));
        rdBtnEjecAutomatica.setText("Ejecución Automática");
        rdBtnEjecAutomatica.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdBtnEjecAutomaticaActionPerformed(evt);
            }
        });
        jPanel1.add(rdBtnEjecAutomatica);
        rdBtnEjecAutomatica.setBounds(120, 340, 180, 19);

        btnSiguiente.setForeground(new Color(78, 64, 68));
        btnSiguiente.setText("Actualizar");
        btnSiguiente.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSiguienteActionPerformed(evt);
            }
        });
        jPanel1.add(btnSiguiente);
        btnSiguiente.setBounds(440, 480, 120, 30);

        lblIcono.setIcon(new ImageIcon(getClass().getResource("/img/ico-modo-ejecucion.png"))); // NOI18N
        jPanel1.add(lblIcono);
        lblIcono.setBounds(298, 112, 153, 118);

        pnlOpcionesAutomatica.setBackground(new Color(241, 241, 241));
        pnlOpcionesAutomatica.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        pnlOpcionesAutomatica.setLayout(null);

        lblEnvioArchivos.setForeground(new Color(78, 64, 68));
        lblEnvioArchivos.setText("Frecuencia envío archivos:");
        pnlOpcionesAutomatica.add(lblEnvioArchivos);
        lblEnvioArchivos.setBounds(20, 10, 200, 16);

        cboEnvioArchivos.setForeground(new Color(78, 64, 68));
        // Six items at indices 0 to 5, matching cases 0 to 5 of frecuencias and the results of
        // regresarFrecuencia; the receive combo below uses the same list.
        cboEnvioArchivos.setModel(new DefaultComboBoxModel<>(new String[] { "5 min", "10 min", "15 min", "30 min", "45 min", "60 min" }));
        pnlOpcionesAutomatica.add(cboEnvioArchivos);
        cboEnvioArchivos.setBounds(20, 30, 230, 22);

        lblRecepcionArchivos.setForeground(new Color(78, 64, 68));
        lblRecepcionArchivos.setText("Frecuencia recepción archivos:");
        pnlOpcionesAutomatica.add(lblRecepcionArchivos);
        lblRecepcionArchivos.setBounds(20, 60, 230, 16);

        cboRecepcionArchivos.setForeground(new Color(78, 64, 68));
        cboRecepcionArchivos.setModel(new DefaultComboBoxModel<>(new String[] { "5 min", "10 min", "15 min", "30 min", "45 min", "60 min" }));
        pnlOpcionesAutomatica.add(cboRecepcionArchivos);
        cboRecepcionArchivos.setBounds(20, 80, 230, 22);

        lblDepuracionArchivos.setForeground(new Color(78, 64, 68));
        lblDepuracionArchivos.setText("Frecuencia depuración archivos:");
        pnlOpcionesAutomatica.add(lblDepuracionArchivos);
        lblDepuracionArchivos.setBounds(20, 110, 230, 16);

        cboDepuracionArchivos.setForeground(new Color(78, 64, 68));
        // btnSiguiente parses the selected text back into a number, so each item must stay in the
        // form "<number> día" or "<number> días"; the indices match regresaOpcionDep.
        cboDepuracionArchivos.setModel(new DefaultComboBoxModel<>(new String[] { "1 día", "3 días", "7 días", "15 días", "30 días" }));
        pnlOpcionesAutomatica.add(cboDepuracionArchivos);
        cboDepuracionArchivos.setBounds(20, 130, 230, 22);

        lblAydEnvArc.setIcon(new ImageIcon(getClass().getResource("/img/question-button.png"))); // NOI18N
        lblAydEnvArc.setToolTipText(
                "<html>\n<body>\n<p>Tiempo en el que se enviarán los archivos</p>\n</body>\n</html>");
        pnlOpcionesAutomatica.add(lblAydEnvArc);
        lblAydEnvArc.setBounds(260, 10, 37, 20);

        lblAydRecArc.setIcon(new ImageIcon(getClass().getResource("/img/question-button.png"))); // NOI18N
        lblAydRecArc.setToolTipText(
                "<html>\n<body>\n<p>Tiempo en el que se recibirán los archivos</p>\n</body>\n</html>");
        pnlOpcionesAutomatica.add(lblAydRecArc);
        lblAydRecArc.setBounds(260, 60, 37, 20);

        lblAydDepArc.setIcon(new ImageIcon(getClass().getResource("/img/question-button.png"))); // NOI18N
        lblAydDepArc.setToolTipText(
                "<html>\n<body>\n<p>Tiempo en el que se eliminarán los archivos</p>\n</body>\n</html>");
        pnlOpcionesAutomatica.add(lblAydDepArc);
        lblAydDepArc.setBounds(260, 110, 37, 20);

        jPanel1.add(pnlOpcionesAutomatica);
        // Placed to the right of the radio buttons and hidden by the constructor unless automatic
        // mode is active.
        pnlOpcionesAutomatica.setBounds(420, 300, 280, 162);

        lblAyudaEjecAutomatica.setIcon(new ImageIcon(getClass().getResource("/img/question-button.png"))); // NOI18N
        lblAyudaEjecAutomatica.setToolTipText("<html>\n"
                + "<body>\n"
                + "<p>Los procesos de envío, recepción y</p>\n"
                + "<p>depuración se ejecutarán según</p>\n"
                + "<p>los parámetros proporcionados.</p>\n"
                + "</body>\n"
                + "</html>");
        jPanel1.add(lblAyudaEjecAutomatica);
        lblAyudaEjecAutomatica.setBounds(306, 330, 16, 16);

        lblAyudaEjecManual.setIcon(new ImageIcon(getClass().getResource("/img/question-button.png"))); // NOI18N
        lblAyudaEjecManual.setToolTipText("<html>\n"
                + "<body>\n"
                + "<p>Los procesos de envío, recepción y</p>\n"
                + "<p>depuración se ejecutarán cada vez que</p>\n"
                + "<p>el Agente sea ejecutado.</p>\n"
                + "</body>\n"
                + "</html>");
        jPanel1.add(lblAyudaEjecManual);
        lblAyudaEjecManual.setBounds(275, 300, 16, 16);

        getContentPane().add(jPanel1);
        jPanel1.setBounds(0, 0, 750, 570);

        // With a null layout pack does not give the final size; the constructor's later
        // setSize(750, 570) sets it.
        pack();
    }

    // </editor-fold>
    private void rdBtnEjecManualActionPerformed(ActionEvent evt)
    {
        // Unchecking manual while automatic is also off leaves both unselected and the panel
        // unchanged; saving in that state reaches the error branch of btnSiguiente.
        if(rdBtnEjecManual.isSelected()){
            rdBtnEjecAutomatica.setSelected(false);
            pnlOpcionesAutomatica.setVisible(false);
        }
    }

    /**
     * Unchecking automatic hides the options panel but does not reselect manual.
     */
    private void rdBtnEjecAutomaticaActionPerformed(ActionEvent evt)
    {
        if(rdBtnEjecAutomatica.isSelected()){
            rdBtnEjecManual.setSelected(false);
            pnlOpcionesAutomatica.setVisible(true);
        }else{
            pnlOpcionesAutomatica.setVisible(false);
        }
    }

    /**
     * Builds the four values in the fixed order send, receive, purge, mode, and nothing is saved
     * when neither radio button is selected.
     */
    private void btnSiguienteActionPerformed(ActionEvent evt)
    {
        List<String> propiedades = new ArrayList<>();
        if(rdBtnEjecAutomatica.isSelected()){
            callLog.getLoggerInfo(MODULO,"Modo de ejecución automático seleccionado","I1-btnSiguienteActionPerformed");
            // Example: "30 min" is index 3, frecuencias gives 30, and "30" is stored; the receive
            // combo follows the same path.
            propiedades.add(frecuencias(cboEnvioArchivos.getSelectedIndex()).toString());
            propiedades.add(frecuencias(cboRecepcionArchivos.getSelectedIndex()).toString());
            // "días" must be stripped before "día": "15 días" becomes "15 " then "15", while the
            // reverse order would leave "15 s" and parse to 0. For "1 día", only "día" and the
            // space match, giving "1".
            propiedades.add(escaparTextoFrecuencia(cboDepuracionArchivos.getSelectedItem().toString(),"días","día"," ").toString());
            propiedades.add("AUTOMATICA");
        }else if(rdBtnEjecManual.isSelected()){
            callLog.getLoggerInfo(MODULO,"Modo de ejecución manual seleccionado","I2-btnSiguienteActionPerformed");
            // Manual mode stores zero for all three frequencies.
            propiedades.add("0");
            propiedades.add("0");
            propiedades.add("0");
            propiedades.add("MANUAL");
        }else{
            // Reached only when both radio buttons are unchecked; the method returns without
            // saving and the window stays open.
            callLog.getLoggerError(MODULO,"El modo de ejecución seleccionado no es válido","E1-btnSiguienteActionPerformed");
            return;
        }

        // The list is passed in the order built above. The success message is shown only when the
        // properties were saved.
        Util util = new Util();
        boolean guardado = util.cifrarActualizacionEjecucion(con,propiedades);

        new JFrameUtil().dialogMesage(guardado ? "Se ha guardado con éxito" : "No se pudo guardar el modo de ejecución");
        // The window goes back to the tray whether or not saving succeeded.
        ocultarVista(this);
    }

    /**
     * Lower-cases the text, deletes each non-empty pattern in argument order, and parses what
     * remains as an int; null or empty text, or leftovers that do not parse, give 0.
     */
    private Integer escaparTextoFrecuencia(String txt, String... txtsEscapar)
    {
        int value = 0;
        if(txt != null && txt.length() > 0){
            txt = txt.toLowerCase();
            if(txtsEscapar != null && txtsEscapar.length > 0){
                for (String textoEscapar : txtsEscapar) {
                    // replaceAll treats each entry as a regular expression; the entries passed in
                    // this class contain no special characters, so they match literally.
                    if(textoEscapar != null && textoEscapar.length() > 0)
                        txt = txt.replaceAll(textoEscapar,"");
                }
            }
            try {
                // Any leftover character, including a space not listed as a pattern, makes parsing
                // fail and yields 0.
                value = Integer.parseInt(txt);
            } catch (NumberFormatException ex) {
                value = 0;
            }
        }
        return value;
    }

    /**
     * Maps a combo index to minutes, for example index 4 to 45; an unmatched index, including -1
     * from getSelectedIndex when nothing is selected, gives 0.
     */
    private Integer frecuencias(int index)
    {
        int frecuencia = 0;
        switch (index)
        {
            case 0:
                frecuencia = 5;
            break;
            case 1:
                frecuencia = 10;
            break;
            case 2:
                frecuencia = 15;
            break;
            case 3:
                frecuencia = 30;
            break;
            case 4:
                frecuencia = 45;
            break;
            case 5:
                frecuencia = 60;
            break;
            case 6:
                frecuencia = 120;
            break;
            default:
                frecuencia = 0;
            break;
        }
        return frecuencia;
    }

    /**
     * This must stay the inverse of frecuencias: 30
     * gives index 3. 120, which no item lists, selects the last item ("60 min"). A value with no
     * match selects index 0 ("5 min").
     */
    private int regresarFrecuencia(int minutos)
    {
        int opcion = 0;
        switch (minutos)
        {
            case 5:
                opcion = 0;
            break;
            case 10:
                opcion = 1;
            break;
            case 15:
                opcion = 2;
            break;
            case 30:
                opcion = 3;
            break;
            case 45:
                opcion = 4;
            break;
            case 60:
                opcion = 5;
            break;
            case 120:
                opcion = 5;
            break;
            default:
                opcion = 0;
            break;
        }
        return opcion;
    }

    /**
     * Inverse of parsing the purge combo text: 7 days selects index 2 ("7 días"). Any unmatched
     * value, including the 0 that manual mode stores, selects index 0 ("1 día").
     */
    private int regresaOpcionDep(int dias)
    {
        int opcion = 0;
        switch (dias)
        {
            case 1:
                opcion = 0;
            break;
            case 3:
                opcion = 1;
            break;
            case 7:
                opcion = 2;
            break;
            case 15:
                opcion = 3;
            break;
            case 30:
                opcion = 4;
            break;
            default:
                opcion = 0;
            break;
        }
        return opcion;
    }

    @Override
    public Image getIconImage()
    {
        // Returns null when the resource is missing; otherwise Toolkit returns an Image that loads
        // lazily. The same image serves as both the frame icon and the tray icon.
        URL imageURL = getClass().getResource(ICONO_VENTANA);
        if(imageURL == null)
            return null;
        else
            return Toolkit.getDefaultToolkit().getImage(imageURL);
    }

    private void vistaMenuActionPerformed(ActionEvent evt)
    {
        // The icon is removed before showing the window so that ocultarVista can add it again
        // after saving without a duplicate-add error.
        tray.remove(trayIcon);
        setVisible(true);
    }

    private void vistaMenuDosActionPerformed(ActionEvent evt, ConfiguracionAgente con)
    {
        // Opens the frame held in the static field MenuEjecucion.vistaContraseniaCertificado
        // instead of this window, after taking the icon out of the tray.
        tray.remove(trayIcon);
        MenuEjecucion.vistaContraseniaCertificado.setVisible(true);
    }

    private void setFonts() {
        // Must run after initComponents, since it sets fonts on the components created there.
        // Medium is used at 13pt for the instructions; book at 14pt covers controls and labels,
        // and 18pt is used for the company and version labels.
        Font medium = GothamFont.MEDIUM.getFont();
        Font book = GothamFont.BOOK.getFont().deriveFont(14f);
        //panel principal
        setFont(book);
        txtInstrucciones.setFont(medium.deriveFont(13f));
        lblEmpresa.setFont(book.deriveFont(18f));
        lblVersion.setFont(book.deriveFont(18f));
        rdBtnEjecAutomatica.setFont(book);
        rdBtnEjecManual.setFont(book);
        btnSiguiente.setFont(book);
        
        //panelopcionesAutomaticas
        lblDepuracionArchivos.setFont(book);
        lblEnvioArchivos.setFont(book);
        lblRecepcionArchivos.setFont(book);
        cboDepuracionArchivos.setFont(book);
        cboEnvioArchivos.setFont(book);
        cboRecepcionArchivos.setFont(book);
    }
}
