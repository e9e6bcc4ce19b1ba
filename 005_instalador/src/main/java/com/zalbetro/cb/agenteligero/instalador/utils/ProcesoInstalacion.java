/*
 * Runs the installation work off the caller's thread. The constructor only stores the
 * configuration and the Swing components, and run() passes them all to a new Util's init.
 */
package com.zalbetro.cb.agenteligero.instalador.utils;

import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

public class ProcesoInstalacion extends Thread {

    private final JTextArea proceso;
    private final JProgressBar bar;
    private final ConfiguracionInstalador con;
    private final JButton btnSiguiente;
    private final JLabel lbl;
    private final JFrame frame;

    public ProcesoInstalacion(ConfiguracionInstalador con, JTextArea proceso, JProgressBar bar, JButton btnSiguiente, JLabel lbl, JFrame frame) {
        this.proceso = proceso;
        this.bar = bar;
        this.con = con;
        this.btnSiguiente = btnSiguiente;
        this.lbl = lbl;
        this.frame = frame;
    }

    /**
     * Call start() rather than run(), so init executes on this new thread; calling run() directly
     * would block the caller's thread.
     */
    @Override
    public void run() {
        new Util().init(con, proceso, bar, btnSiguiente, lbl, frame);
    }
    
}
