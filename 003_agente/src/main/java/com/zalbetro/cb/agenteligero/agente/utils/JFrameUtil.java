package com.zalbetro.cb.agenteligero.agente.utils;

import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Clase que posee utilerias para el manejo de los jframe
 */
public class JFrameUtil {

    /** MODULO para la impresion de los logs */
    private static final String MODULO = "JFrameUtil_Agente";
    private final CallLog callLog = new CallLog();


    /**
     * Metodo para centrar el formulario que se está gestionando
     */
    public void centrarJFrame(JFrame frame){
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        // Uses the frame's current size, so size the frame before centering. Screen 1920x1080 with
        // frame 800x600 gives x=560, y=240. A frame larger than the screen gets negative
        // coordinates.
        int x = (int)((dimension.getWidth() - frame.getWidth()) / 2);
        int y = (int)((dimension.getHeight() - frame.getHeight()) / 2);
        frame.setLocation(x, y);
    }

    /**
     * Metodo que permite al usuario navegar en el sistema de archivos y seleccionar algun archivo deseado.
     * @param frame frame a ubicar
     * @param descripcionFiltro Descripcion de las extensiones.
     * @param extensiones input, lista de String con las extensiones de los archivos a mostrar.
     * @return directorio donde se encuentra el archivo
     */
    public String archivoFileChooser(JFrame frame, String descripcionFiltro, String... extensiones){
        callLog.getLoggerInfo(MODULO, "ArchivoFileChooser se a iniciado ", "I1-archivoFileChooser");
        String archivoDirectorio = "";
        JFileChooser fc = new JFileChooser();
        // Hides the "All files" entry so that the extension filter below is the one applied.
        fc.setAcceptAllFileFilterUsed(false);
        // solo archivos
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The filter is added only for a non-empty list, because FileNameExtensionFilter rejects
        // an empty extension array.
        if (extensiones != null && extensiones.length > 0) {
            FileNameExtensionFilter filter = new FileNameExtensionFilter(descripcionFiltro, extensiones);
            fc.addChoosableFileFilter(filter);
        }
        int respuesta = fc.showOpenDialog (frame);

        if (respuesta == JFileChooser.APPROVE_OPTION) {

            File archivo = fc.getSelectedFile ();

            archivoDirectorio= archivo.toString();

        }
        // An empty string means cancel, close or error. The user is warned here, and the caller
        // gets "" as the result.
        if(archivoDirectorio.isEmpty()){
            callLog.getLoggerError(MODULO, "No se selecciono archivo o directorio valido ", "E1-archivoFileChooser");
            JOptionPane.showMessageDialog(frame, "No se seleccionó ningún archivo", "Warning", JOptionPane.WARNING_MESSAGE);
        }
        callLog.getLoggerInfo(MODULO, "ArchivosFileChooser se a finalizado", "I2-archivoFileChooser");
        return archivoDirectorio;
    }

    /**
     * Muestra un mensaje informativo de instalación
     * @param mensaje input, mensaje a mostrar
     */
    public void dialogMesage(String mensaje ) {

            callLog.getLoggerInfo(MODULO, " dialogMesage -> Se mando un mensaje con Mesage: "+ mensaje, " I1-dialogMesage");
            // A null parent centers the dialog on the screen.
            JOptionPane.showMessageDialog(null, mensaje, "Instalación", JOptionPane.INFORMATION_MESSAGE);
    }

}
