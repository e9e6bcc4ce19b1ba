/*
 * Helpers for moving, copying, reading and writing files and byte streams, and for adding a
 * timestamp to file names. The String overloads pass each path through the shared validator's
 * validarPath before building a File or Path, then hand off to a File or Path overload that does
 * the work. Most methods catch I/O failures, log them through the one static callLog, and return
 * false or null rather than throwing. cerrarRecurso is the common close step that every stream
 * owner here calls in a finally block.
 */
package com.zalbetro.cb.agenteligero.comunesagente.utils;

import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.excepcion.ManejoErroresException;
import com.zalbetro.principal.ManejoErroresZalbetro;
import com.zalbetro.principal.ValidacionZalbetro;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class FileUtils {

    public static final String MODULO = "FileUtils";
    public static final String DIAGONAL_INVERTIDA = "\\";
    public static final String DIAGONAL = "/";
    private static final int BLOCK_SIZE = 1024;
    /**
     * One logger shared by every static method; callers get no other error channel when a method
     * returns false or null.
     */
    private static final CallLog callLog = new CallLog();

    /**
     * The suffix goes before the extension, and then the timestamp is added. For example,
     * "reporte.tar.gz" with "_dup" becomes "reporte.tar_dup.gz" and then "reporte.tar_dup_" plus
     * the 14-digit timestamp plus ".gz". Only the last extension is kept apart.
     */
    public static String renombradoArchivoTimestamp(String nombreOriginal, String sufijo) {
        int lastIndexOfDot = nombreOriginal.lastIndexOf(".");

        String nombreArchivoSinExtension = nombreOriginal.replaceFirst("[.][^.]+$", "");
        String extensionArchivo = lastIndexOfDot > -1 ? nombreOriginal.substring(lastIndexOfDot) : "";

        return renombradoArchivoTimestamp(nombreArchivoSinExtension + sufijo + extensionArchivo);
    }

    public static String renombradoArchivoTimestamp(String nombreOriginal) {
        // "GMT-6" is a fixed offset, so the stamp never shifts for daylight saving and does not
        // depend on the host's zone.
        LocalDateTime now = LocalDateTime.now(ZoneId.of("GMT-6"));
        String dateTime = now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));

        // Eliminar extensión en caso de tenerla
        String nombreArchivoSinExtension = nombreOriginal.replaceFirst("[.][^.]+$", "");
        // The regex needs at least one character after the last dot, but lastIndexOf does not. So
        // for ".bashrc" the base is empty and the result is "_" plus the timestamp plus ".bashrc".
        int lastIndexOfDot = nombreOriginal.lastIndexOf(".");
        String extensionArchivo = lastIndexOfDot > -1 ? nombreOriginal.substring(lastIndexOfDot) : "";

        return nombreArchivoSinExtension + "_" + dateTime + extensionArchivo;
    }

    /**
     * Both directories must exist. The same file name is used on both sides. A missing directory
     * throws IllegalArgumentException to the caller instead of returning false.
     */
    public static boolean moverArchivo(String rutaOrigen, String rutaDestino, String nombreArchivo, boolean marcaDeTiempo) {
        callLog.getLoggerInfo(MODULO, "Validando rutas de origen y destino del archivo a mover", "I1-moverArchivo");
        String origen = ValidacionZalbetro.obtenerValidador().validarPath(rutaOrigen);
        String destino = ValidacionZalbetro.obtenerValidador().validarPath(rutaDestino);
        Path directorioOrigen = Paths.get(origen);
        Path directorioDestino = Paths.get(destino);

        if (!Files.isDirectory(directorioOrigen) || !Files.isDirectory(directorioDestino)) {
            throw new IllegalArgumentException("Uno de los directorios indicados no existe o no es valido");
        }
        Path archivoRutaOrigen = directorioOrigen.resolve(nombreArchivo);
        Path archivoRutaDestino = directorioDestino.resolve(nombreArchivo);

        return moverArchivo(archivoRutaOrigen, archivoRutaDestino, marcaDeTiempo);
    }

    public static boolean moverArchivo(String archivoOrigen, String archivoDestino, boolean marcaDeTiempo) throws IOException {
        String origen = ValidacionZalbetro.obtenerValidador().validarPath(archivoOrigen);
        String destino = ValidacionZalbetro.obtenerValidador().validarPath(archivoDestino);
        Path rutaOrigen = Paths.get(origen);
        Path rutaDestino = Paths.get(destino);

        return moverArchivo(rutaOrigen, rutaDestino, marcaDeTiempo);
    }

    /**
     * Returns false when the source is missing, is not a regular file, or the move throws; those
     * failures are logged. With marcaDeTiempo the file name in rutaDestino is dropped, and the
     * source name plus a timestamp is used in the destination's parent.
     */
    public static boolean moverArchivo(Path rutaOrigen, Path rutaDestino, boolean marcaDeTiempo) {
        try {
            validadorRutaDirectorio(rutaOrigen);
            if (marcaDeTiempo) {
                rutaDestino = rutaDestino.getParent().resolve(renombradoArchivoTimestamp(rutaOrigen.getFileName().toString()));
            }

            // REPLACE_EXISTING overwrites a file already at the destination instead of failing.
            Path path = Files.move(rutaOrigen, rutaDestino, StandardCopyOption.REPLACE_EXISTING);
            boolean movimientoExitoso = path.toFile().exists();
            callLog.getLoggerInfo(MODULO, "El archivo se ha movido con " + (movimientoExitoso ? "éxito" : "error"), "I1-moverArchivo");
            return movimientoExitoso;
        } catch (IOException ex) {
            // The error is logged and false is returned.
            callLog.getLoggerError(MODULO, "No se completo el movimiento del archivo debido a: " + ex.getMessage(), "E2-moverArchivo");
        }

        return false;
    }

    /**
     * Throws FileNotFoundException, an IOException, so moverArchivo's catch turns both checks into
     * a false return.
     */
    private static void validadorRutaDirectorio(Path ruta) throws FileNotFoundException {
        if (!Files.exists(ruta)) {
            throw new FileNotFoundException("El directorio no existe");
        }

        if (!Files.isRegularFile(ruta)) {
            throw new FileNotFoundException("El archivo no existe o no es valido");
        }
    }

    /**
     * Paths are joined by plain concatenation, so pathFrom and pathTo must end with a separator.
     * An existing file with the final name is first renamed to
     * "<name>_duplicated_<timestamp>.<ext>" so the move does not overwrite it.
     */
    public static boolean moveFileIfExistReplace(String pathFrom, String originalFileName, String pathTo, String finalFileName) {
        boolean movimientoExitoso = false;

        try {
            verifyDirectoryToMoveFile(pathFrom, pathTo, originalFileName);

            File finalFile = new File(ValidacionZalbetro.obtenerValidador().validarPath(pathTo + finalFileName));
            if (finalFile.exists()) {
                movimientoExitoso = finalFile.renameTo(new File(ValidacionZalbetro.obtenerValidador().validarPath(pathTo + FileUtils
                        .renombradoArchivoTimestamp(finalFileName, "_duplicated"))));

                // A failed rename of the old file throws IllegalArgumentException. Only
                // ManejoErroresException is caught below, so this propagates to the caller.
                if (!movimientoExitoso) {
                    throw new IllegalArgumentException(ManejoErroresZalbetro.obtenerManejador().logSeguro("Ya existe el componente " + finalFileName
                            + " en el directorio destino " + pathTo + " y no se puede renombrar", false));
                }
            }
            File originalFile = new File(ValidacionZalbetro.obtenerValidador().validarPath(pathFrom + originalFileName));
            // finalFile still names the target path, which is now free after any rename above. The
            // result of this rename is what the method returns. A missing source only logs in
            // verifyDirectoryToMoveFile, and then this rename returns false.
            movimientoExitoso = originalFile.renameTo(finalFile);

        } catch (ManejoErroresException ex) {
            callLog.getLoggerError(MODULO, "Ocurrió un error en la librería de logSeguro debido a: " + ex.getMessage(), "E1-moveFileIfExistReplace");
        }

        return movimientoExitoso;
    }

    /**
     * Only bad directories throw. A missing source file only produces an info log entry.
     */
    private static void verifyDirectoryToMoveFile(String pathFrom, String pathTo, String fileName) throws ManejoErroresException {
        File dirFrom = new File(ValidacionZalbetro.obtenerValidador().validarPath(pathFrom));
        File dirTo = new File(ValidacionZalbetro.obtenerValidador().validarPath(pathTo));
        if (!dirFrom.exists() || !dirFrom.isDirectory() || !dirTo.exists() || !dirTo.isDirectory()) {
            throw new IllegalArgumentException(ManejoErroresZalbetro.obtenerManejador().logSeguro("El directorio origen y/o destino no existe o no es valido: " + pathFrom, false));
        }

        File file = new File(pathFrom, fileName);
        if (!file.exists()) {
            callLog.getLoggerInfo(MODULO, "Creando el nuevo archivo descargado " + fileName + " en la ruta " + pathFrom, "I1-verifyDirectoryToMoveFile");
        }
    }

    public static byte[] getBytesFromFile(String fileName) throws IOException {
        return getBytesFromFile(null, fileName);
    }

    /**
     * A null path means fileName is used as given, relative to the working directory when it is
     * not absolute.
     */
    public static byte[] getBytesFromFile(String path, String fileName) {
        if (path == null) {
            path = "";
        }
        return getBytesFromFile(new File(ValidacionZalbetro.obtenerValidador().validarPath(path + fileName)));
    }

    /**
     * Returns the contents of the file in a byte array.
     *
     * @param file File object to read.
     * @return Bytes from the file. If the file does not exist or cannot be read will return null.
     */
    public static byte[] getBytesFromFile(File file) {
        // Returns null on any failure, but an existing empty file gives a zero-length array. The
        // array is sized from length() before the stream opens.
        InputStream inputStream = null;
        byte[] outBytes = null;

        try {
            // Check the file is valid.
            if (!file.exists()) {
                throw new FileNotFoundException("Read: el directorio o archivo no existe: " + file.getName());
            } else if (!file.canRead()) {
                throw new FileNotFoundException("Read: archivo protegido contra lectura: " + file.getName());
            }

            // Obtain file size.
            long longitud = file.length();

            // Allocate byte array with the size obtained.
            outBytes = new byte[(int) longitud];

            // Initialize offset, current number of read bytes and file stream.
            int offset = 0;
            int numRead = 0;
            inputStream = new FileInputStream(file);

            // Read chunk by chunk (chunking).
            while ((offset < outBytes.length) && (numRead = inputStream.read(outBytes, offset, (outBytes.length - offset))) >= 0) {
                offset += numRead;
            }
        } catch (IOException ex) {
            outBytes = null;
            callLog.getLoggerError(MODULO, "No se completo la obtención de los bytes del archivo debido a: " + ex.getMessage(), "E1-getBytesFromFile");
        } finally {
            FileUtils.cerrarRecurso(inputStream, MODULO);
        }

        return outBytes;
    }

    public static boolean saveBytesToFile(String fileName, byte[] data) throws IOException {
        return saveBytesToFile(null, fileName, data);
    }

    public static boolean saveBytesToFile(String path, String fileName, byte[] data) throws IOException {
        if (path == null) {
            path = "";
        }

        return saveBytesToFile(new File(ValidacionZalbetro.obtenerValidador().validarPath(path + fileName)), data);
    }

    /**
     * Overwrites a file with the byte array.
     *
     * @param file File object to sava.
     * @param byteArray Bytes to overwrite.
     * @return True if the file was saved. False if there was an error.
     */
    public static boolean saveBytesToFile(File file, byte[] byteArray) {
        // append=false truncates any existing content before the write.
        return saveBytesToFile(file, byteArray, false);
    }

    /**
     * Overwrites or appends a file with the byte array.
     *
     * @param file File object to save.
     * @param byteArray Bytes to write.
     * @param append overwrite or append value.
     * @return True if the file was saved. False if there was an error.
     */
    public static boolean saveBytesToFile(File file, byte[] byteArray, boolean append) {
        FileOutputStream fileOutput = null;
        try {
            // Instantiate output file and output stream.
            fileOutput = new FileOutputStream(file, append);

            // Write data.
            fileOutput.write(byteArray);

            // The finally block still runs and closes the stream before this true is returned.
            return true;
        } catch (IOException ex) {
            callLog.getLoggerError(MODULO, "No se completo el guardado de los bytes en el archivo debido a: " + ex.getMessage(), "E1-saveBytesToFile");
        } finally {
            FileUtils.cerrarRecurso(fileOutput, MODULO);
        }
        return false;
    }

    /**
     * Decodes with the platform default charset, one char at a time while the reader reports
     * ready. On an I/O error the text read so far is returned.
     */
    public static String read(ByteArrayInputStream bais) {

        BufferedReader br = null;
        StringBuilder result = new StringBuilder();

        try {

            br = new BufferedReader(new InputStreamReader(bais));

            while (br.ready()) {
                result.append((char) br.read());
            }

        } catch (IOException e) {
            callLog.getLoggerError(MODULO, "No se pudo leer el archivo", "E1-read");
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {
                callLog.getLoggerError(MODULO, "Error al cerrar buffer de lectura", "E1-read");
            }
        }

        return result.toString();
    }

    /**
     * directorioDestino is concatenated with the file name directly, so it needs a trailing
     * separator. An existing target file is overwritten. The return is true even when the source
     * cannot be deleted afterwards; that case is only logged.
     */
    public static boolean copyArchivo(Archivo archivo, String directorioDestino) {
        byte[] buffer = new byte[BLOCK_SIZE];
        int tamanioBuff;
        File fArchivo = archivo.getArchivo();
        FileInputStream in = null;
        FileOutputStream out = null;
        boolean copiado = false;

        try {
            if (!(new File(directorioDestino)).exists()) {
                throw new IOException("El directorio destino no existe");
            }

            if (!fArchivo.isFile()) {
                throw new IOException("Archivo no válido.");
            }
            File nuevoArchivo = new File(ValidacionZalbetro.obtenerValidador().validarPath(directorioDestino.concat(archivo.getNombreArchivo())));

            in = new FileInputStream(fArchivo);
            out = new FileOutputStream(nuevoArchivo);
            // A read of 0 or -1 ends the copy. With a blocking FileInputStream and a non-empty
            // buffer, 0 only comes at end of file.
            while ((tamanioBuff = in.read(buffer)) > 0) {
                out.write(buffer, 0, tamanioBuff);
            }
            copiado = true;
        } catch (IOException ex) {
            callLog.getLoggerError(MODULO, "Hubo un error al mover los archivos de " + fArchivo.getAbsolutePath() + " a " + directorioDestino, "E1-copyArchivo");
            return false;
        } catch (SecurityException ex) {
            callLog.getLoggerError(MODULO, "No es posible realizar acciones sobre el archivo: " + (fArchivo != null ? fArchivo.getAbsoluteFile() : ""), "E2-copyArchivo");
            return false;
        } finally {
            FileUtils.cerrarRecurso(in, "Mover archivo");
            FileUtils.cerrarRecurso(out, "Mover archivo");

            // The source is deleted only after a complete copy. After a failure it stays in place.
            if (copiado && !fArchivo.delete()) {
                callLog.getLoggerError(MODULO, "No se pudo eliminar el archivo :" + fArchivo.getName(), "E3-copyArchivo");
            }
        }

        return true;
    }

    /**
     * Null is a no-op. A close failure is logged rather than thrown, so a call from a finally
     * block does not replace an exception already being thrown.
     */
    public static void cerrarRecurso(Closeable closeable, String modulo) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            callLog.getLoggerError(modulo, "¡Advertencia! El flujo de lectura o escritura en " + modulo + " no pudo cerrarse", "E1-cerrarRecurso");
        }
    }

    /**
     * Copiar la informacion de una cadena en el OutpuStream
     *
     * @param str Informacion que se copiará
     * @param os OutputStream donde se escribirá o guardará la información
     * @throws IOException
     */
    public static void copy(String str, OutputStream os) throws IOException {
        ByteArrayInputStream stringStream = null;
        try {
            // getBytes uses the platform default charset. os is left open for the caller.
            stringStream = new ByteArrayInputStream(str.getBytes());
            copy(stringStream, os);
        } finally {
            FileUtils.cerrarRecurso(stringStream, MODULO);
        }
    }

    /**
     * Copiar informacion a partir de un InputStream
     *
     * @param is InputStream de donde se leera la informacion
     * @param os OutputStream donde se escribirá o guardara la información
     * @throws IOException
     */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        copy(is, os, false);
    }

    /**
     * Copiar informacion a partir de un InputStream
     *
     * @param is InputStream de donde se leera la informacion
     * @param os OutputStream donde se escribirá o guardara la información
     * @param replaceLineBreaks indica si se eliminan los saltos de linea
     * @throws IOException
     */
    public static void copy(InputStream is, OutputStream os, boolean replaceLineBreaks) throws IOException {
        // Neither stream is closed here; the caller owns both.
        byte[] buffer = new byte[BLOCK_SIZE];
        int bytesLeidos;

        while ((bytesLeidos = is.read(buffer)) != -1) {
            if (replaceLineBreaks) {
                // CR and LF bytes are removed one 1024-byte block at a time. The other bytes are
                // written unchanged, so a character split between two blocks stays whole.
                int bytesSinSaltos = 0;
                // Compacts in place: bytesSinSaltos never passes j, so no unread byte is
                // overwritten. For example, a block "a\r\nb" of 4 bytes writes "ab", 2 bytes.
                for (int j = 0; j < bytesLeidos; j++) {
                    if (buffer[j] != '\r' && buffer[j] != '\n') {
                        buffer[bytesSinSaltos++] = buffer[j];
                    }
                }
                os.write(buffer, 0, bytesSinSaltos);
            } else {
                os.write(buffer, 0, bytesLeidos);
            }
        }
    }

    /**
     * Creates missing parent folders and overwrites an existing target. Failures are only logged,
     * and the method returns normally either way.
     */
    public static void copiarArchivo(Path archivoOrigen, Path archivoDestino) {
        try {
            Path carpetaDestino = archivoDestino.getParent();
            if (!Files.exists(carpetaDestino)) {
                Files.createDirectories(carpetaDestino);
            }

            Files.copy(archivoOrigen, archivoDestino, StandardCopyOption.REPLACE_EXISTING);

            callLog.getLoggerInfo(MODULO, "Archivo copiado exitosamente.", "I1-copiarArchivo");

        } catch (IOException e) {
            callLog.getLoggerError(MODULO, "Error al copiar el archivo: " + e.getMessage(), "I1-copiarArchivo");
        }
    }
}
