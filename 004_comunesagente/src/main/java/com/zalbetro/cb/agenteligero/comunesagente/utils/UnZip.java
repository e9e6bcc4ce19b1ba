package com.zalbetro.cb.agenteligero.comunesagente.utils;

import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.RutasArchivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.principal.ValidacionZalbetro;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *
 * Clase auxiliar para el tratamiento y descompactado de archivos recibidos (Tipo GZIP y ZIP)
 * Incluye métodos para descomprimir archivos.
 * Trabaja con archivos temporales creados internamente (De la clase).
 */
public class UnZip {
    /**
     * The shared BUFFER below is used by every method of the instance, so a single UnZip must not
     * be used by two threads at once.
     */
    private static final String MODULO = "UnZip";
    /**
     * Buffer de bytes para la lectura de datos.
     */
    private final byte[] BUFFER = new byte[1024];
    /**
     * Tipo de compactado de los archivos a procesar.
     */
    private String tipoCompactado;
    /**
     * Último archivo procesado.
     */
    private String ultimoArchivoDescompactado = "";
    /**
     * Control log de archivos.
     */
    private final CallLog callLog = new CallLog() ;
    

    
    /**
     * Constructor por defecto, no se inicializa el tipo de compactado.
     */
    public UnZip(){
        
    }
    
    /**
     * Constructor principal que instancía el tipo de compactado.
     * @param tipoCompactado Tipo de compactado de los archivos a procesar 
     * (zip, gzip).
     */
    public UnZip(String tipoCompactado){
        this.tipoCompactado = tipoCompactado;
    }
    
    
    
    /**
     * Método principal que descompacta los archivos recibidos bajo el formato de compactado GZIP.
     * @param archivo Instancia de archivo y su información de acuerdo al flujo de trabajo.
     * @return Lista de archivos descompactados.
     */
    public List<RutasArchivo> descomprimirArchivoRecibidoGZIP(RutasArchivo archivo){
        // The list holds at most one element. An empty list means the gzip could not be read, and
        // the error has already been logged.
        List<RutasArchivo> listaArchivos = new ArrayList<>();
        File archivoDescomprimido = descomprimirArchivoGZIP(archivo.getArchivo(), archivo.getNombreArchivo());
        if(archivoDescomprimido == null){
            return listaArchivos;
        }
        RutasArchivo archivoDescompactado = new RutasArchivo() ;
        archivoDescompactado.setArchivo(archivoDescomprimido);
        // Name, UUID and route are copied unchanged from the input. Only the File points to the
        // new temporary file.
        archivoDescompactado.setNombreArchivo(archivo.getNombreArchivo());
        archivoDescompactado.setUUID(archivo.getUUID()) ;
        archivoDescompactado.setRutaArchivo(archivo.getRutaArchivo());

        listaArchivos.add(archivoDescompactado);

        return listaArchivos;
    }
    
    /**
     * Método de control para el descompactado recibido.
     * @param archivo Instancia de la ruta del archivo en curso.
     * @return Listado de archivos obtenidos una vez descompactados.
     * @throws IOException El archivo no es válido o el tipo de compactado no se reconoce.
     */
    public List<RutasArchivo> descompactarArchivoRecibido(RutasArchivo archivo) throws IOException{
        File archivoDescomprimir = archivo.getArchivo();
        if(! archivoDescomprimir.isFile()){
            throw new IOException("Archivo a descompactar no válido");
        }
        if(! archivoDescomprimir.exists()){
            throw new IOException("Archivo a descompactar no existe");
        }
        // The no-argument constructor leaves tipoCompactado null, so this throws
        // NullPointerException unless setTipoCompactado was called first. Only "zip" and "gzip" in
        // any letter case are accepted.
        if(this.tipoCompactado.equalsIgnoreCase("zip")) {
           return descomprimirArchivoRecibidoZIP(archivo);
        }
        if(this.tipoCompactado.equalsIgnoreCase("gzip")) {
            return descomprimirArchivoRecibidoGZIP(archivo);
        }
        throw new IOException("Tipo de compactado no reconocido");
    }
    
    /**
     * Método para descompactar un archivo en formato de compactado gzip.
     * @param archivoGZIP Archivo a descompactar.
     * @param archivoFinal Nombre base del archivo temporal generado.
     * @return Nuevo archivo creado.
     */
    private File descomprimirArchivoGZIP(File archivoGZIP, String archivoFinal){
        File fArchivoFinal = null;
        GZIPInputStream in = null;
        FileOutputStream out = null;
        
        try {
            // createTempFile uses archivoFinal as the prefix, then adds generated characters and
            // ".tmp". A prefix shorter than three characters throws IllegalArgumentException,
            // which is not caught here.
            fArchivoFinal = File.createTempFile(archivoFinal, null);
            // The temporary file is removed only when the JVM exits normally, so callers must
            // finish with it or copy it before shutdown.
            fArchivoFinal.deleteOnExit();
            
            in = new GZIPInputStream(new FileInputStream(archivoGZIP));
            out = new FileOutputStream(fArchivoFinal);

            int tamanioBuff;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((tamanioBuff = in.read(BUFFER)) > 0) {
                out.write(BUFFER, 0, tamanioBuff);
            }
            // Records the base name passed in, not the temporary path, and only when decompression
            // succeeds.
            this.ultimoArchivoDescompactado = archivoFinal;
        } catch (IOException ex) {
            // After a read failure the partly written temporary file stays on disk until exit.
            // Callers only receive null.
            fArchivoFinal = null;
            callLog.getLoggerError(MODULO, "El archivo '" + archivoGZIP.getName() + " ha tenido un error debido a: " + ex.getMessage(), "E1-descomprimirArchivoGZIP");
            return fArchivoFinal;
        } finally{
            FileUtils.cerrarRecurso(in, "Descompactado de archivo");
            FileUtils.cerrarRecurso(out, "Descompactado de archivo");
        }
        return fArchivoFinal;
    }
    
    /**
     * Descomprimir el archivo zip para enviarlo al directorio destino.
     *
     * @param directorio Directorio destino de los archivos descomprimidos.
     * @param nombreArchivo Nombre del archivo.
     * @param archivoZip Archivo a descomprimir.
     * @return Si se logra descomprimir el archivo.
     */
    public boolean descomprimirArchivoZip(String directorio, String nombreArchivo, File archivoZip) {
        // Loads the whole zip into memory before extracting.
        return descomprimirArchivoZip(directorio, nombreArchivo, FileUtils.getBytesFromFile(archivoZip));
    }

    /**
     * Método para descomprimir los archivos recibido en formato de compactado
     * zip.
     *
     * @param directorio Directorio donde se guardara que deberan ser movidos
     * @param nombreArchivo Nombre del archivo.
     * @param archivoZip Archivo a descomprimir.
     * @return Si se logra descomprimir el archivo.
     */
    public boolean descomprimirArchivoZip(String directorio, String nombreArchivo, byte[] archivoZip) {
        return descomprimirArchivoZip(directorio, nombreArchivo, new ByteArrayInputStream(archivoZip));
    }

    /**
     * Método para descomprimir los archivos recibido en formato de compactado
     * zip.
     *
     * @param directorio Directorio donde se guardara que deberan ser movidos
     * @param nombreArchivo Nombre del archivo.
     * @param inputStreamZip Archivo a descomprimir.
     * @return Si se logra descomprimir el archivo.
     */
    public boolean descomprimirArchivoZip(String directorio, String nombreArchivo, ByteArrayInputStream inputStreamZip) {
        ZipInputStream in = null;
        FileOutputStream out = null;

        // The periodic log task is shut down in the finally block on every path, including
        // failure.
        ScheduledExecutorService service = callLog.getScheduledLog("Descomprimiendo el archivo zip '" + nombreArchivo + "'...", 4, 16);

        try {
            in = new ZipInputStream(inputStreamZip);
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String entryName = entry.getName();
                // The entry name is appended directly, so directorio must end with a separator:
                // "out" plus "a/b.txt" gives "outa/b.txt".
                File fileToUnzip = new File(ValidacionZalbetro.obtenerValidador().validarPath( directorio.concat(entryName)));
                if (!entry.isDirectory()) {
                    File parentFile = fileToUnzip.getParentFile();
                    if (!parentFile.exists() && !parentFile.mkdirs()) {
                        throw new IOException("No es posible crear subdirectorio del zip '" + nombreArchivo + "'");
                    }
                    // out is reassigned for each entry and closed right after it is written. The
                    // finally block closes only the last one again.
                    out = new FileOutputStream(fileToUnzip);
                    int tamanioBuff;
                    while ((tamanioBuff = in.read(BUFFER)) > 0) {
                        out.write(BUFFER, 0, tamanioBuff);
                    }
                    out.flush();

                    FileUtils.cerrarRecurso(out, "Descompactado de archivo");
                } else if (!fileToUnzip.exists() && !fileToUnzip.mkdirs()) {
                    throw new IOException("No es posible crear subdirectorio del zip '" + nombreArchivo + "'");
                }
            }
        } catch (IOException ex) {
            // Entries extracted before the failure stay in directorio, so false does not mean that
            // nothing was written.
            callLog.getLoggerError(MODULO, "El archivo '" + nombreArchivo + "' no se pudo descomprimir debido a: " + ex.getMessage(), "E1-descomprimirArchivoZIP");
            return false;
        } finally {
            if (!service.isShutdown()) {
                service.shutdown();
            }
            FileUtils.cerrarRecurso(in, "Descompactado de archivo");
            FileUtils.cerrarRecurso(out, "Descompactado de archivo");
        }
        // An archive with no entries also returns true.
        return true;
    } 
    
    /**
     * Método para descompactar archivos recibidos para su uso.
     * @param archivo Objeto de archivo con su información complementaria.
     * @return Lista de archivos descompactados.
     */
    public List<RutasArchivo> descomprimirArchivoRecibidoZIP(RutasArchivo archivo){
        System.err.println("Flujo 1");
        File archivoZIP = archivo.getArchivo();
        List<RutasArchivo> listaArchivos = new ArrayList<>();

        ZipInputStream in = null;
        FileOutputStream out = null;
        try {
            System.err.println("Flujo 2");
            in = new ZipInputStream(new FileInputStream(archivoZIP));
            ZipEntry entry;
            while ( (entry = in.getNextEntry()) != null) {
                // Ignora los directorios.
                if (! entry.isDirectory()) {
                    String nombreArchivoADescompactar = entry.getName();
                    // Only the last path element is kept, so "dir1/a.txt" and "dir2/a.txt" both
                    // get the name "a.txt", each in its own temporary file.
                    Path pathArchivoADescompactar = Paths.get(ValidacionZalbetro.obtenerValidador().validarPath(nombreArchivoADescompactar));
                    nombreArchivoADescompactar = pathArchivoADescompactar.getFileName().toString();
                    
                    // Names shorter than three characters make createTempFile throw
                    // IllegalArgumentException, which escapes this method.
                    File archivoADescomprimir = File.createTempFile(nombreArchivoADescompactar, null);
                    archivoADescomprimir.deleteOnExit();
                    
                    out = new FileOutputStream(archivoADescomprimir);
                    int tamanioBuff;
                    while ((tamanioBuff = in.read(BUFFER)) > 0) {
                        out.write(BUFFER, 0, tamanioBuff);
                    }
                    out.flush();
                    FileUtils.cerrarRecurso(out, "Descompactado de archivo");
                    
                    System.err.println("Flujo 3");
                    RutasArchivo archivoDescompactado = new RutasArchivo();
                    archivoDescompactado.setArchivo(archivoADescomprimir);
                    archivoDescompactado.setNombreArchivo(nombreArchivoADescompactar);
                    // Every extracted entry shares the UUID and route of the source zip.
                    archivoDescompactado.setUUID(archivo.getUUID());
                    System.err.println(archivo.getRutaArchivo());
                    archivoDescompactado.setRutaArchivo(archivo.getRutaArchivo());
                    
                    listaArchivos.add(archivoDescompactado);
                }
            }
        } catch (IOException ex) {
            callLog.getLoggerError(MODULO, "El archivo '" + archivoZIP.getName() + "' no se pudo descomprimir debido a: " + ex.getMessage(), "E1-descomprimirArchivoRecibido");
            // An empty list, as for a gzip that cannot be read, so the caller counts a failed
            // attempt instead of taking the entries extracted before the error.
            return new ArrayList<>();
            
        } finally{
            FileUtils.cerrarRecurso(in, "Descompactado de archivo");
            FileUtils.cerrarRecurso(out, "Descompactado de archivo");
        }

        return listaArchivos;
    }

    public String getTipoCompactado() {
        return tipoCompactado;
    }

    public void setTipoCompactado(String tipoCompactado) {
        this.tipoCompactado = tipoCompactado;
    }

    public String getUltimoArchivoDescompactado() {
        return ultimoArchivoDescompactado;
    }

}
