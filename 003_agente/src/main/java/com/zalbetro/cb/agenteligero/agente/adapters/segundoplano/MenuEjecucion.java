/*
 * Builds the agent's desktop windows and picks which one to show. A constructor creates the
 * windows ahead of time and stores them in static fields, so all instances share them. Each
 * constructor records a view option. inicio() then runs on the Swing event thread: it applies the
 * system look and feel and shared fonts and tooltip colours, and shows or hides a window according
 * to that option. Look-and-feel failures are logged under two error codes instead of being thrown.
 */
package com.zalbetro.cb.agenteligero.agente.adapters.segundoplano;

import com.zalbetro.cb.agenteligero.agente.models.ConfiguracionAgente;
import com.zalbetro.cb.agenteligero.agente.models.GothamFont;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;

import java.awt.Color;
import java.awt.SystemTray;
import java.awt.TrayIcon;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.LineBorder;

/**
 * Clase para construir la interfaz gráfica
 */
public class MenuEjecucion {

    /**
     * Module tag passed to every log call made from this class.
     */
    private static final String MODULO = "MenuEjecucion";

    /**
     * Static, so a window built by one instance is the one any later instance shows or hides.
     */
    private static VistaModoEjecucion vistaModoEjecucion;
    /**
     * Public and static so other classes can reach the same password window.
     */
    public static VistaContraseniaCertificado vistaContraseniaCertificado;

    private final ConfiguracionAgente configuracionAgente;
    /**
     * Option string that inicio() compares, ignoring case, to choose which window to show.
     */
    private final String opcionVista;

    private final CallLog callLog = new CallLog();

    /**
     * Tray-menu mode: builds both windows, with the password window flagged as opened from the
     * menu, and fixes the option to "icono", which sends inicio() to its final branch and keeps
     * the run-mode window hidden.
     */
    public MenuEjecucion(ConfiguracionAgente configuracionAgente) {
        this.configuracionAgente = configuracionAgente;
        // Runs before any window is built, because constructing a JFrame while AWT is headless
        // throws HeadlessException.
        System.setProperty("java.awt.headless", "false");
        vistaModoEjecucion = new VistaModoEjecucion(this.configuracionAgente);
        vistaContraseniaCertificado = new VistaContraseniaCertificado(this.configuracionAgente, true);
        opcionVista = "icono";
    }

    /**
     * Builds only the window named by opcion, matched case-insensitively. The password window is
     * created with isInMenu false, so finishing or cancelling it ends the agent.
     */
    public MenuEjecucion(ConfiguracionAgente configuracionAgente, String opcion) {
        this.configuracionAgente = configuracionAgente;
        this.opcionVista = opcion;
        System.setProperty("java.awt.headless", "false");

        if (opcion.equalsIgnoreCase("vistaContraseniaCertificado")) {
            vistaContraseniaCertificado = new VistaContraseniaCertificado(this.configuracionAgente, false);
        } else if (opcion.equalsIgnoreCase("vistaModoEjecucion")) {
            vistaModoEjecucion = new VistaModoEjecucion(this.configuracionAgente);
        }
    }

    public void inicio() {
        // Queued on the event dispatch thread because Swing components and UIManager defaults must
        // be changed there.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // If any look-and-feel exception is thrown, the font, tooltip and window steps
                    // below are skipped, because they share this try block.
                    try {
                        // Configuración el look & Feel 
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                        UIManager.put("OptionPane.messageFont", GothamFont.BOOK.getFont(14f));
                        UIManager.put("OptionPane.buttonFont", GothamFont.BOOK.getFont(14f));
                        UIManager.put("ToolTip.font", GothamFont.BOOK.getFont(12f));
                        UIManager.put("ToolTip.foreground", Color.WHITE);
                        UIManager.put("ToolTip.background", new Color(112, 112, 112));
                        UIManager.put("ToolTip.border", new LineBorder(new Color(112, 112, 112), 1, true));
                        // A dismiss delay of Integer.MAX_VALUE keeps a tooltip open for as long as
                        // the pointer stays over its component.
                        ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);

                        // Decisión de que ventana mostrar
                        if (opcionVista.equalsIgnoreCase("vistaContraseniaCertificado")) {
                            vistaContraseniaCertificado.setVisible(true);
                        } else if (opcionVista.equalsIgnoreCase("vistaModoEjecucion")) {
                            // Like the tray item "ActModoEjecución": the icon that the constructor
                            // put in the tray is removed first, so ocultarVista can add it again.
                            for (TrayIcon icono : SystemTray.isSupported()
                                    ? SystemTray.getSystemTray().getTrayIcons() : new TrayIcon[0]) {
                                SystemTray.getSystemTray().remove(icono);
                            }
                            vistaModoEjecucion.setVisible(true);
                        } else {
                            vistaModoEjecucion.setVisible(false);
                        }

                    } catch (InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
                        // Registro de error en logs
                        callLog.getLoggerError(MODULO,
                                "Ocurrió un error al inicializar el menú debido a: "
                                + ex.getMessage(),
                                "E1-inicio");
                    }

                } catch (ClassNotFoundException ex) {
                    // Registro de error en logs
                    callLog.getLoggerError(MODULO,
                            "Error en el look and feel debido a: "
                            + ex.getMessage(),
                            "E2-inicio");
                }
            }
        });
    }
}
