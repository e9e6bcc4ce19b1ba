/*
 * Starts the graphical installer on the Swing event thread. The shared look-and-feel defaults are
 * set first, then a Wizard is built with the given ConfiguracionInstalador and shown. inicio
 * returns at once, since the window is created later by invokeLater. If the system look and feel
 * cannot be loaded, the error is logged and no window is shown.
 */
package com.zalbetro.cb.agenteligero.instalador;

import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;
import com.zalbetro.cb.agenteligero.instalador.models.GothamFont;
import com.zalbetro.cb.agenteligero.instalador.vistas.Wizard;

import java.awt.Color;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.LineBorder;

public class Instalador {

    public static final String MODULO = "Instalador";

    private final ConfiguracionInstalador configuracionInstalador;
    private final CallLog callLog;

    public Instalador(ConfiguracionInstalador conf) {
        this.callLog = new CallLog();
        this.configuracionInstalador = conf;
    }

    public void inicio() {
        // Headless mode is turned off before any Swing work, so that creating the Wizard window is
        // not refused on a JVM that would otherwise start headless.
        System.setProperty("java.awt.headless", "false");
        SwingUtilities.invokeLater(() -> {
            try {
                // The UIManager defaults are set before the Wizard is built, so that its option
                // panes and tooltips take these fonts and colours.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                UIManager.put("OptionPane.messageFont", GothamFont.BOOK.getFont(14.0F));
                UIManager.put("OptionPane.buttonFont", GothamFont.BOOK.getFont(14.0F));
                UIManager.put("ToolTip.font", GothamFont.BOOK.getFont(12.0F));
                UIManager.put("ToolTip.foreground", Color.WHITE);
                UIManager.put("ToolTip.background", new Color(112, 112, 112));
                UIManager.put("ToolTip.border", new LineBorder(new Color(112, 112, 112), 1, true));

                // With the dismiss delay at Integer.MAX_VALUE, a tooltip stays visible for as long
                // as the pointer rests on its component.
                ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
                new Wizard(configuracionInstalador).setVisible(true);
            } catch (InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException | ClassNotFoundException ex) {
                // The exception is only logged, so inicio has already returned and the program
                // goes on without a window.
                callLog.getLoggerError(MODULO, "Ocurri\u00f3 un error al inicializar las vistas ", "E1-inicio");
            }
        });
    }
}
