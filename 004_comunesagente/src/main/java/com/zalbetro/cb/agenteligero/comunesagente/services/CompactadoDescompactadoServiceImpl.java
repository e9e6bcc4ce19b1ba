/*
 * Compresses outgoing files and decompresses received ones, retrying each operation up to the
 * configured attempt count and reporting success or failure through the trace service. The shared
 * ConfiguracionGlobal must be assigned with setConfiguracion before either public method runs,
 * since both throw when it is null. Compression swaps the compressed file and name into the given
 * Archivo and deletes the original. Decompression returns the extracted files and deletes the
 * received archive, and copies that archive to the received-files backup folder whenever it is
 * still on disk afterwards. Failures are logged, traced with the attempt count, and rethrown as
 * compaction or decompaction exceptions.
 */
package com.zalbetro.cb.agenteligero.comunesagente.services;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.CompactadoException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.DescompactadoException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.ArchivoGenerico;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.RutasArchivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EstatusArchivoEnum;
import com.zalbetro.cb.agenteligero.comunesagente.ports.CompactadoDescompactadoService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TrazabilidadService;
import com.zalbetro.cb.agenteligero.comunesagente.utils.FileUtils;
import com.zalbetro.cb.agenteligero.comunesagente.utils.UnZip;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Zip;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

public class CompactadoDescompactadoServiceImpl implements CompactadoDescompactadoService {
    private static final String MODULO = "CompactadoDescompactadoServiceImpl";
    /**
     * Null until setConfiguracion is called; it supplies the attempt count and backup folder names
     * read on every call, and both operations refuse to run without it.
     */
    private ConfiguracionGlobal configuracionGlobal;
    private final LogErroresService logErroresService;
    private final TrazabilidadService trazabilidadService;

    /**
     * Logging and tracing collaborators are fixed at construction, while the configuration is
     * injected separately and can be replaced later through setConfiguracion.
     */
    public CompactadoDescompactadoServiceImpl(LogErroresService logErroresService, TrazabilidadService trazabilidadService) {
        this.logErroresService = logErroresService;
        this.trazabilidadService = trazabilidadService;
    }

    /**
     * Gzips the file held in archivo and, on success, sets the compressed file and its generated
     * name on that same instance, which is then returned.
     */
    @Override
    public Archivo compactarArchivoAEnviar(Archivo archivo, String directorioPadre) throws BusinessException {
        logErroresService.getLoggerInfo(MODULO, "Comienza el proceso de compactado para el archivo: " +
                archivo.getNombreArchivo(), "I1-compactarArchivoAEnviar");
        // Checked before any file work so that a missing configuration fails at once with
        // CompactadoException instead of failing later when the attempt count is read.
        if (configuracionGlobal == null) {
            logErroresService.getLoggerError(MODULO, "No se encuentra asignada la configuración para el " +
                    "proceso de compactado", "E1-compactarArchivoAEnviar");
            throw new CompactadoException("No se encuentra asignada la configuración para el proceso de compactado");
        }
        String directorioRespaldoArchivos = "";
        File archivoComprimir = archivo.getArchivo();
        // Starts at 1 and is read after the loop as the attempt count reported to the log and the
        // trace service.
        int intento = 1;
        try {
            //Obtener el directorio de respaldo de los archivos enviados
            //Directorio Padre / Directorio de Respaldo de Archivos
            directorioRespaldoArchivos = directorioPadre.concat(File.separator)
                    .concat(configuracionGlobal.getPropertiesconexion().getRespaldoArchivos());
            //Obtenemos el número de intentos desde la parametría del sistema
            int numeroIntentosPermitidos = configuracionGlobal.getParametriaSistema().getNumeroIntentos();

            // A null or absent source file is rejected before any compression attempt is made.
            if (archivoComprimir == null || !archivoComprimir.exists()) {
                logErroresService.getLoggerError(MODULO, "El archivo a compactar '" + archivo.getNombreArchivo() +
                        "' no existe.", "E4-compactarArchivoAEnviar");
                throw new CompactadoException("El archivo a compactar no existe");
            }

            //Mientras no se compacte el archivo y no se hayan alcanzado el número de intentos
            //especificados, se seguira insistiendo en compactar, mientras si el archivo
            //comprimido tiene datos, se considera que fue compactado correctamente
            //En caso de que se encuentre el archivo ya compacto, cerramos el ciclo
            File archivoComprimido = null;
            Zip zip = new Zip();
            // Each attempt reuses the same Zip instance, and a null result counts as a failed try;
            // with numeroIntentos at 3 and every try failing, the loop ends with intento at 4.
            for (intento = 1; intento <= numeroIntentosPermitidos; intento++) {
                logErroresService.getLoggerInfo(MODULO, "Compactar el archivo en formato GZIP: " +
                        archivo.getNombreArchivo() + ". Intento #" + intento, "I2-compactarArchivoAEnviar");
                archivoComprimido = zip.comprimirArchivo(archivoComprimir, archivo.getNombreArchivo());
                if (archivoComprimido != null) break;
            }
            //Valuamos si fue posible compactar el archivo, de lo contrario arrojamos excepción
            if (archivoComprimido == null) {
                // Turns the past-the-end counter back into the number of attempts made: 4 becomes
                // 3 in the example above, and with zero allowed attempts the loop never runs and 1
                // becomes 0.
                intento--;
                throw new IOException("El archivo " + archivo.getNombreArchivo() + " no pudo ser compactado");
            }
            logErroresService.getLoggerInfo(MODULO, "El archivo " + archivo.getNombreArchivo() +
                    " se ha compactado y se encuentra listo para enviar. Archivo generado: " +
                    zip.getUltimoArchivoCompactado(), "I3-compactarArchivoAEnviar");
            //Asignamos el archivo compactado y el nombre del archivo comprimido al objeto 'archivo'
            archivo.setArchivo(archivoComprimido);
            // The name comes from the Zip instance's last output, so the trace sent below and any
            // later step see the compressed file's name instead of the original one.
            archivo.setNombreArchivo(zip.getUltimoArchivoCompactado());
            //Eliminamos el archivo original (sin compactar)
            if (!archivoComprimir.delete()) {
                logErroresService.getLoggerError(MODULO, "No se puede eliminar el archivo: " +
                        archivo.getNombreArchivo(), "E3-compactarArchivoAEnviar");
            }
            //Enviar la siguiente trazabilidad "Compactado con éxito" al trazador
            logErroresService.getLoggerInfo(MODULO, "Enviando la trazabilidad: " +
                    EstatusArchivoEnum.COMPACTADO_CON_EXITO, "I4-compactarArchivoAEnviar");
            // After a break, intento equals the attempt that succeeded, for example 2 when the
            // first try returned null.
            trazabilidadService.envioTrazabilidad(archivo, archivo.getNombreArchivo(), intento,
                    EstatusArchivoEnum.COMPACTADO_CON_EXITO.getClaveEstatuArchivo());
        } catch (IOException ex) {
            // Reached from the explicit throw above or from any other IOException in the try
            // block; the error trace carries the same attempt count that is logged here.
            logErroresService.getLoggerError(MODULO, "Error al intentar compactar el archivo: " +
                    archivo.getNombreArchivo() + " debido a: " + ex.getMessage() +
                    ". Se intentó " + intento + " veces", "E5-compactarArchivoAEnviar");
            logErroresService.getLoggerInfo(MODULO, "Enviando la trazabilidad: " +
                    EstatusArchivoEnum.COMPACTADO_CON_ERROR, "I5-compactarArchivoAEnviar");
            //Enviar la siguiente trazabilidad "Error al compactar" al trazador
            trazabilidadService.envioTrazabilidad(archivo, archivo.getNombreArchivo(), intento,
                    EstatusArchivoEnum.COMPACTADO_CON_ERROR.getClaveEstatuArchivo());
            // Rethrown only after the error trace is sent, so the caller gets both the trace
            // record and the exception.
            throw new CompactadoException("Error al intentar compactar el archivo '" + archivo.getNombreArchivo() +
                    ". Se intentó " + intento + " veces");
        }
        logErroresService.getLoggerInfo(MODULO, "Termina el compactado del archivo en formato GZIP: " +
                archivo.getNombreArchivo(), "I6-compactarArchivoAEnviar");
        return archivo;
    }

    /**
     * Decompresses a received file, retrying up to the configured count, and returns the extracted
     * files; trace records are sent only when enviarTrazabilidad is true and both the response
     * type and the type list are given.
     */
    @Override
    public List<RutasArchivo> descompactarArchivoRecibido(RutasArchivo archivo, String tipoArchivoRespuesta,
            String[] listaTiposArchivos, String directorioPadre, boolean enviarTrazabilidad) throws BusinessException {
        logErroresService.getLoggerInfo(MODULO, "Comienza el proceso de descompactado para el " +
                "archivo recibido: " + archivo.getNombreArchivo(), "I1-descompactarArchivoRecibido");
        // Fails at once with DescompactadoException, the same guard as in compression.
        if (configuracionGlobal == null) {
            logErroresService.getLoggerError(MODULO, "No se encuentra asignada la configuración para el proceso " +
                    "de descompactado", "E1-descompactarArchivoRecibido");
            throw new DescompactadoException("No se encuentra asignada la configuración para el proceso de descompactado");
        }
        // Declared outside the try so that the finally block can use it as the copy destination.
        String directorioRespaldoArchivosRecibidos = "";
        String conceptoEstatus = "";
        int intento = 1;
        try {
            //Obtenemos el número de intentos desde la parametría del sistema
            int numeroIntentosPermitidos = configuracionGlobal.getParametriaSistema().getNumeroIntentos();

            //Obtener el directorio de respaldo de los archivos recibidos
            //Directorio Padre / Directorio de Respaldo de Archivos Recibidos
            directorioRespaldoArchivosRecibidos = directorioPadre.concat(File.separator)
                    .concat(configuracionGlobal.getPropertiesconexion().getRespaldoArchivosRecibidos());
            List<RutasArchivo> listaArchivos = null;
            //Creamos el objeto que nos ayude a descompactar segun modo ZIP o GZIP
            //Si no se indica tipoArchivoRespuesta tendremos que descompactar ZIP, en caso contrario GZIP
            String tipoCompactado = (tipoArchivoRespuesta == null) ? "ZIP" : "GZIP";
            UnZip unZip = new UnZip(tipoCompactado);
            // Same retry pattern as compression, but a try succeeds only when it yields a
            // non-empty list, so an empty list is treated like null.
            for (intento = 1; intento <= numeroIntentosPermitidos; intento++) {
                logErroresService.getLoggerInfo(MODULO, "Tratando de descompactar el archivo: " +
                        archivo.getNombreArchivo() + ": Intento #" + intento, "I2-descompactarArchivoRecibido");
                //Descompactar archivos según el tipo de compactado (ZIP o GZIP)
                listaArchivos = unZip.descompactarArchivoRecibido(archivo);
                //Validar si ya tenemos ok los archivos descompactados
                if (listaArchivos != null && !listaArchivos.isEmpty()) break;
            }
            //Valuamos si fue posible descompactar el archivo, de lo contrario arrojamos excepción
            if (listaArchivos == null || listaArchivos.isEmpty()) {
                // Converts the past-the-end counter into attempts made, as in the compression
                // path.
                intento--;
                throw new IOException("El archivo " + archivo.getNombreArchivo() + " no pudo ser " +
                        "descompactado");
            }
            logErroresService.getLoggerInfo(MODULO, "El archivo " + archivo.getNombreArchivo() +
                    " se ha descompactado con éxito. Se obtuvieron los siguientes archivos: " + listaArchivos.stream()
                    .map(ArchivoGenerico::getNombreArchivo).collect(Collectors.joining(",")),
                    "I3-descompactarArchivoRecibido");
            //Si se registro el estatus "Descompactado con éxito" entonces registramos en la trazabilidad
            logErroresService.getLoggerInfo(MODULO, "Termina el descompactado del archivo: " +
                    archivo.getNombreArchivo(), "I4-descompactarArchivoRecibido");
            // The status is chosen by comparing the response type case-insensitively with entries
            // 0, 1 and 2 of listaTiposArchivos, which map to the RES, RTP and ERR success
            // statuses. The list needs at least three entries, and a later match overrides an
            // earlier one. If none matches, the name stays empty and EstatusArchivoEnum.valueOf
            // throws IllegalArgumentException.
            if (enviarTrazabilidad && listaTiposArchivos != null && (tipoArchivoRespuesta != null)) {
                conceptoEstatus = tipoArchivoRespuesta.equalsIgnoreCase(listaTiposArchivos[0]) ?
                        EstatusArchivoEnum.RESPUESTARES_DESCOMPACTADA_CON_EXITO.name() : conceptoEstatus;
                conceptoEstatus = tipoArchivoRespuesta.equalsIgnoreCase(listaTiposArchivos[1]) ?
                        EstatusArchivoEnum.RESPUESTARTP_DESCOMPACTADA_CON_EXITO.name() : conceptoEstatus;
                conceptoEstatus = tipoArchivoRespuesta.equalsIgnoreCase(listaTiposArchivos[2]) ?
                        EstatusArchivoEnum.RESPUESTAERR_DESCOMPACTADA_CON_EXITO.name() : conceptoEstatus;
                logErroresService.getLoggerInfo(MODULO, "Registrando en trazabilidad el estatus: " +
                        conceptoEstatus, "I5-descompactarArchivoRecibido");
                trazabilidadService.envioTrazabilidad(archivo, archivo.getNombreArchivo(), intento,
                        EstatusArchivoEnum.valueOf(conceptoEstatus).getClaveEstatuArchivo());
            }
            //Eliminamos el archivo compactado recibido
            if (!archivo.getArchivo().delete()) {
                // Reached when the archive could not be deleted; the file then still exists, so
                // the finally block copies it to the backup folder even though extraction
                // succeeded.
                logErroresService.getLoggerError(MODULO, "No se pudo eliminar el archivo: " +
                        archivo.getNombreArchivo(), "E3-descompactarArchivoRecibido");
            }
            // The finally block still runs after this return, so a leftover archive is handed to
            // the backup copy before the list reaches the caller.
            return listaArchivos;
        } catch (IOException ex) {
            logErroresService.getLoggerError(MODULO, "Error al intentar descompactar el archivo '" +
                    archivo.getNombreArchivo() + " debido a: " + ex.getMessage() +
                    ". Se intentó " + intento + " veces", "E4-descompactarArchivoRecibido");
            //Estatus de Error al descompactar
            if (enviarTrazabilidad && listaTiposArchivos != null && (tipoArchivoRespuesta != null)) {
                // The same three-way choice as on success, but with the error statuses; the trace
                // is sent before the DescompactadoException below is thrown.
                conceptoEstatus = tipoArchivoRespuesta.equalsIgnoreCase(listaTiposArchivos[0]) ?
                        EstatusArchivoEnum.RESPUESTARES_DESCOMPACTADA_CON_ERROR.name() : "";
                conceptoEstatus = tipoArchivoRespuesta.equalsIgnoreCase(listaTiposArchivos[1]) ?
                        EstatusArchivoEnum.RESPUESTARTP_DESCOMPACTADA_CON_ERROR.name() : conceptoEstatus;
                conceptoEstatus = tipoArchivoRespuesta.equalsIgnoreCase(listaTiposArchivos[2]) ?
                        EstatusArchivoEnum.RESPUESTAERR_DESCOMPACTADA_CON_ERROR.name() : conceptoEstatus;
                logErroresService.getLoggerInfo(MODULO, "Registrando en trazabilidad el estatus: " +
                        conceptoEstatus, "I6-descompactarArchivoRecibido");
                trazabilidadService.envioTrazabilidad(archivo, archivo.getNombreArchivo(), intento,
                        EstatusArchivoEnum.valueOf(conceptoEstatus).getClaveEstatuArchivo());
            }
            throw new DescompactadoException("Error en los ficheros: " + ex.getMessage() +
                    ". Se intentó " + intento + " veces");
        } finally {
            //Movemos el archivo si algún error ocurrió al descompactar el archivo
            //o al eliminar el archivo compactado después de descompactado, al respaldo de archivos
            if (archivo.getArchivo() != null && archivo.getArchivo().exists()) {
                // Runs after success, after an IOException and after any other exception. The
                // archive is still on disk only when extraction or its deletion failed, and it is
                // then passed to FileUtils.copyArchivo with the received-files backup folder.
                logErroresService.getLoggerError(MODULO, "Se mueve el archivo " + archivo.getNombreArchivo() +
                        " que no pudo se descompactado o que no pudo ser eliminado, a la carpeta de " +
                        "respaldo: " + directorioRespaldoArchivosRecibidos, "E5-descompactarArchivoRecibido");
                FileUtils.copyArchivo(archivo, directorioRespaldoArchivosRecibidos);
            }
        }
    }

    @Override
    public void setConfiguracion(ConfiguracionGlobal configuracionGlobal) {
        // Stores the configuration read by both operations; this must be called before them.
        this.configuracionGlobal = configuracionGlobal;
    }
}
