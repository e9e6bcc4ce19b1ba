/*
 * Swing helpers for the installer screens: centering a frame, picking a directory or a file, and
 * showing modal message, warning, error and confirmation dialogs. Apart from the static centering
 * method, each helper logs through this instance's CallLog, so callers need a JFrameUtil object.
 * The chooser methods return an empty string rather than null when nothing is picked, and by then
 * they have already warned the user.
 */
package com.zalbetro.cb.agenteligero.instalador.utils;

import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class JFrameUtil {

    public static final String MODULO = "JFrameUtil";
    private final CallLog callLog = new CallLog();

    /**
     * Places the top-left corner so the frame sits mid-screen. For example, a 1920x1080 screen and
     * an 800x600 frame give x = (1920-800)/2 = 560 and y = (1080-600)/2 = 240. The frame must
     * already be sized, or a 0x0 frame puts its corner at the screen centre.
     */
    public static void centrarJFrame(JFrame frame) {
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (int) ((dimension.getWidth() - frame.getWidth()) / 2);
        int y = (int) ((dimension.getHeight() - frame.getHeight()) / 2);
        frame.setLocation(x, y);
    }
    
    public String directorioFilechooser(JFrame frame) {
        this.callLog.getLoggerInfo(MODULO, "DirectorioFilechooser se a iniciado", "I1-directorioFilechooser");
        String ruta = "";
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // showOpenDialog blocks until the user approves, cancels or closes the dialog. Only
        // APPROVE_OPTION yields a path, so cancel and close both leave ruta empty.
        int respuesta = fc.showOpenDialog(frame);
        if (respuesta == JFileChooser.APPROVE_OPTION) {
            File directorio = fc.getSelectedFile();
            ruta = directorio.toString();
        }
        if (ruta.equals("")) {
            this.callLog.getLoggerError(MODULO, "No se selecciono archivo o directorio valido", "E1-directorioFilechooser");
            JOptionPane.showMessageDialog(frame, "No se selecciono ningún directorio para instalar el agente ligero", "Warning", JOptionPane.WARNING_MESSAGE);
        }
        this.callLog.getLoggerInfo(MODULO, "DirectorioFilechooser se a finalizado", "I2-directorioFilechooser");
        return ruta;
    }

    public String archivoFileChooser(JFrame frame, String descripcionFiltro, String... extensiones) {

        this.callLog.getLoggerInfo(MODULO, "ArchivosFileChooser se a iniciado", "I1-archivoFilechooser");
        String archivoDirectorio = "";
        JFileChooser fc = new JFileChooser();
        // With the accept-all filter removed, the extension filter, when one is supplied, is the
        // only one offered, so other file types are hidden.
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (extensiones != null && extensiones.length > 0) {
            FileNameExtensionFilter filter = new FileNameExtensionFilter(descripcionFiltro, extensiones);
            fc.addChoosableFileFilter(filter);
        }
        int respuesta = fc.showOpenDialog(frame);
        if (respuesta == JFileChooser.APPROVE_OPTION) {
            File archivo = fc.getSelectedFile();
            archivoDirectorio = archivo.toString();
        }
        if (archivoDirectorio.isEmpty()) {
            this.callLog.getLoggerError(MODULO, "No se selecciono archivo o directorio valido ", "E1-archivoFilechooser");
            JOptionPane.showMessageDialog(frame, "No se seleccionó ningún archivo", "Warning", JOptionPane.WARNING_MESSAGE);
        }
        return archivoDirectorio;
    }

    public void dialogyesno(JFrame frame) {
        // Only an explicit Yes calls Utils.cierreAgente(0,0). No, or closing the dialog, returns
        // and leaves the installation running.
        int respuesta = JOptionPane.showConfirmDialog(frame, "¿Está seguro que desea cancelar la instalación del Agente Ligero?", "Cancelar Instalación", JOptionPane.YES_NO_OPTION);
        if (respuesta == JOptionPane.YES_OPTION) {
            Utils.cierreAgente(0,0);
        }
    }
    
    /**
     * These message helpers differ only in log level and icon. The null parent centres each modal
     * dialog on the screen rather than over an installer frame.
     */
    public void dialogError(String mensaje){
        this.callLog.getLoggerError(MODULO, " dialogError ->"+mensaje, "E1-archivodialogError");
        JOptionPane.showMessageDialog(null, mensaje, "Instalación", JOptionPane.ERROR_MESSAGE);
    }
    
    public void dialogAlert(String mensaje){
        this.callLog.getLoggerInfo(MODULO,"Mensaje de Alerta : "+ mensaje, "I1-dialogAlert");
        JOptionPane.showMessageDialog(null, mensaje, "Instalación", JOptionPane.WARNING_MESSAGE);
    }
    
    public void dialogMesage(String mensaje){
        this.callLog.getLoggerInfo(MODULO, mensaje, "I1-dialogMesage");
        JOptionPane.showMessageDialog(null, mensaje, "Instalación", JOptionPane.INFORMATION_MESSAGE);
    }
    
    public int dialogConfirmMessage(String mensaje){
        this.callLog.getLoggerInfo(MODULO, " Mensaje de Confirmación : "+mensaje, "I1-dialogConfirmMessage");
        // Returns YES_OPTION (0), NO_OPTION (1), or CLOSED_OPTION (-1) when the window is closed.
        // The dialog carries the Error title and error icon whatever the message.
        return JOptionPane.showConfirmDialog(null, mensaje, "Error", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
    }
}
