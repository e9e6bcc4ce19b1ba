package com.zalbetro.cb.agenteligero.comunesagente.utils;

import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Clase auxiliar para el tratamiento y empaquetado de archivos.
 * Incluye métodos para comprimir archivos en formato gzip.
 * Trabaja con archivos temporales creados internamente (De la clase).
 */
public class Zip {
    private static final String MODULO = "Zip";
    /**
     * Buffer de bytes para la lectura de datos.
     */
    private final byte[] BUFFER = new byte[1024];
    /**
     * Ultimo archivo compactado.
     */
    private String ultimoArchivoCompactado = "";
    /**
     * Control de log de compactados.
     */
    private final CallLog callLog = new CallLog() ;
    
    /**
     * Método para comprimir un archivo enviado con formato gzip.
     * @param archivo Archivo a comprimir
     * @param nombreArchivo  Nombre del archivo a comprimir
     * @return Archivo comprimido con extension .gz
     */
    public File comprimirArchivo(File archivo, String nombreArchivo){
        // ".gz" only becomes part of the temporary-file prefix. For "reporte" the created file
        // starts with "reporte.gz" and ends in generated characters plus ".tmp".
        String archivoZip = nombreArchivo.concat(".gz");
        return comprimirArchivoZIP(archivo, archivoZip);
    }
     
    /**
     * Método para comprimir un archivo enviado en formato gzip.
     * @param archivoAComprimir Archivo a comprimir.
     * @param archivoZip Nombre que tendrá el archivo comprimido.
     * @return Archivo generado una vez aplicado el compactado.
     */
    public File comprimirArchivoZIP(File archivoAComprimir, String archivoZip) {
        File archivoFinal = null;
        GZIPOutputStream out = null;
        FileInputStream in = null;
        try {
            if(! archivoAComprimir.isFile()){
                throw new IOException("Archivo a compactar no válido.");
            }
            if(! archivoAComprimir.exists()){
                throw new IOException("Archivo a compactar no existe.");
            }
            
            // The prefix must be at least three characters, or IllegalArgumentException is thrown,
            // which neither catch handles.
            archivoFinal = File.createTempFile(archivoZip, null);
            archivoFinal.deleteOnExit();
            
            // createTempFile already created an empty file. It is removed so the stream below
            // creates it again, and the deleteOnExit registration, tied to the path, still
            // applies.
            if(archivoFinal.exists() && (! archivoFinal.delete())){
                throw new IOException("El archivo: " + archivoFinal.getName() + " no puede eliminarse");
            }
            
            out = new GZIPOutputStream(new FileOutputStream(archivoFinal));
            in = new FileInputStream(archivoAComprimir);
            
            int tamanioBuff;
            while ((tamanioBuff = in.read(BUFFER)) > 0) {
                out.write(BUFFER, 0, tamanioBuff);
            }
            // Updated only on success, with the intended name rather than the temporary path.
            this.ultimoArchivoCompactado = archivoZip;
        } catch(IOException ex){
            archivoFinal = null;
            callLog.getLoggerError(MODULO, "El archivo '" + archivoAComprimir.getName() + "' ha tenido un problema al ser procesado para ser compactado debido a: " + ex.getMessage(), "E1-comprimirArchivoZIP");
            return archivoFinal;
        } catch(SecurityException ex){
            callLog.getLoggerError(MODULO, "No es posible realizar acciones sobre el archivo que se esta tratando de compactar debido a: " + ex.getMessage(), "E2-comprimirArchivoZIP");
            archivoFinal = null;
            return archivoFinal;
        } finally {
            FileUtils.cerrarRecurso(in, "Compactado de archivo");
            try {
                if (out != null) {
                    // finish writes the gzip trailer. Without it the output is not a complete gzip
                    // file. The input stream is closed before this.
                    out.finish();
                }
            } catch(IOException e){
                archivoFinal = null;
                callLog.getLoggerError(MODULO, "¡Advertencia! El flujo de lectura o escritura no pudo cerrarse.", "E3-comprimirArchivoZIP");
            }
            FileUtils.cerrarRecurso(out, "Compactado de archivo");
        }
        return archivoFinal;
    }

    public String getUltimoArchivoCompactado() {
        return ultimoArchivoCompactado;
    }

}
