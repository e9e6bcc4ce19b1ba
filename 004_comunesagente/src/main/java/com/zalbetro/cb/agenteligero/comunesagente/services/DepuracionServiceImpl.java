/*
 * Deletes old files from an agent's four backup folders and its history folder.
 * setConfiguracionAgente must run first, because it builds all five folder paths from the parent
 * directory and the connection properties, and until then those fields are null.
 * depurarArchivosAgente purges only when at least one day has passed since the given date. In
 * automatic mode the backup folders use the day limit; in any other mode they use the history
 * limit. Each folder is listed through a date filter, and every match is deleted, with any failure
 * logged as an error.
 */
package com.zalbetro.cb.agenteligero.comunesagente.services;

import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.ModoEjecucionEnum;
import com.zalbetro.cb.agenteligero.comunesagente.ports.DepuracionServicePort;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.principal.ValidacionZalbetro;

import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class DepuracionServiceImpl implements DepuracionServicePort {

  private static final String MODULO = "DepuracionServiceImpl";

  private final LogErroresService logErroresService;

  /**
   * Assigned only in setConfiguracionAgente and also handed to the error logger there.
   */
  private ConfiguracionGlobal configuracionGlobal;

  private String respaldoArchivos;
  private String respaldoArchivosRecibidos;
  private String respaldoComponentes;
  private String respaldoArchivosHistoricos;
  private String respaldoRecepcion;
  private static final String FORMATO_FECHA = "dd/MM/yyyy";
  private static final DateFormat formatoFechaSDF = new SimpleDateFormat(FORMATO_FECHA);
  /**
   * Both formatters share one pattern, so a date written by formatoFechaDTF parses back with
   * formatoFechaSDF.
   */
  private static final DateTimeFormatter formatoFechaDTF = DateTimeFormatter.ofPattern(FORMATO_FECHA);


  public DepuracionServiceImpl(LogErroresService logErroresService) {
    this.logErroresService = logErroresService;
  }

  @Override
  public boolean depurarArchivosAgente(String fechaRef, int diasDepuracion,
                                       int diasDepuracionHistoricos,String modoEjecucion){
    // fechaRef must be dd/MM/yyyy or parsing throws. Yesterday gives 1 day and purges; today gives
    // 0 and skips; a future date gives a negative count and also skips.
    boolean activarDepuracion = contadorDiasTranscurridos(fechaRef, 1);
    String mensajeLog = activarDepuracion
        ? "Liberando espacio, se eliminarán archivos históricos y/o de respaldos, ultima fecha de comprobación: "
        + fechaRef : "Hoy ya se ha liberado espacio de almacenamiento de las carpetas";
    logErroresService.getLoggerInfo(MODULO, mensajeLog, "I1-modoDepuracion");
    if (activarDepuracion) {
      // modoEjecucion must not be null. History files always use diasDepuracionHistoricos
      // regardless of mode.
      if(modoEjecucion.equalsIgnoreCase(ModoEjecucionEnum.AUTOMATICA.getModo())){
        seleccionadoArchivosRespaldos(diasDepuracion);
      }else {
        seleccionadoArchivosRespaldos(diasDepuracionHistoricos);
      }
      seleccionadoArchivosHistoricos(diasDepuracionHistoricos);
    }
    // Returns true whether or not anything was purged or any deletion failed.
    return true;
  }

  public boolean contadorDiasTranscurridos(String fechaUltimaDep, int diasParaDepuracion) {
    logErroresService.getLoggerInfo(MODULO,"Validando si ya se ha optimizado el espacio de almacenamiento"
        , "I1-calculoDiasTranscurridos");
    // Conversión de la cadena de texto en formato 'dd/MM/yyyy' a un objeto de fecha 'LocalDate'
    LocalDate fechaDeDepuracion = LocalDate.parse(fechaUltimaDep, formatoFechaDTF);
    // Obtención de la fecha actual
    LocalDate fechaHoy = LocalDate.now();
    // Cálculo de la diferencia de días entre la fecha de depuración y la fecha actual
    return ChronoUnit.DAYS.between(fechaDeDepuracion, fechaHoy) >= diasParaDepuracion;
  }

  public void seleccionadoArchivosRespaldos(int diasDepuracion) {
    // If configuration has not run, these entries are null and the concat in the loop throws.
    String [] directorios = {respaldoArchivos,respaldoArchivosRecibidos,respaldoComponentes,respaldoRecepcion};
    for (String directorio : directorios) {
      logErroresService.getLoggerInfo(MODULO,"Depurando directorio: ".concat(directorio), "I3-depurarArchivosGenerales");
      depuradoArchivos(directorio,diasDepuracion);
    }
    logErroresService.getLoggerInfo(MODULO,"Depuración de archivos de respaldo finalizada", "I5-depurarArchivos");
  }

  public void seleccionadoArchivosHistoricos(int diasDepuracionHistoricos) {
    depuradoArchivos(respaldoArchivosHistoricos,diasDepuracionHistoricos);
    logErroresService.getLoggerInfo(MODULO,"Depuración de archivos históricos finalizada", "I5-depurarArchivos");
  }

  public void depuradoArchivos(String directorio, int diasDepuracion){
    File archivos = new File(ValidacionZalbetro.obtenerValidador().validarPath(directorio));
    // The listing is not recursive. Matching subdirectories are returned too, and deleting a
    // non-empty one fails and is only logged.
    File[] listFiles = archivos.listFiles(dateFilter(diasDepuracion));
    // El directorio no existe o no se pudo leer
    if (listFiles == null) {
      return;
    }
    logErroresService.getLoggerInfo(MODULO,"Se eliminarán "+listFiles.length+" archivos", "I1-depurarArchivosHistoricos");
    for (File archivo : listFiles) {
      logErroresService.getLoggerInfo(MODULO,"Eliminando archivo: " + archivo.getName(), "I4-depurarArchivosGenerales");
      if (!archivo.delete()){
        logErroresService.getLoggerError(MODULO,"No se pudo eliminar el archivo: " + archivo.getName(), "E1-depurarArchivosGenerales");
      }
    }
  }

  private static FileFilter dateFilter(int maximoDiasPermitidos) {
    return file -> {
      // The cutoff is recomputed for each file from the current clock.
      LocalDate currentDate = LocalDate.now();
      // Resta 'maximoDiasPermitidos - 1' días a la fecha actual
      LocalDate resultDate = currentDate.minusDays(maximoDiasPermitidos - 1L);
      // Formatea la fecha en el formato 'FORMATO_FECHA'
      String formattedDate = resultDate.format(formatoFechaDTF);
      // Convierte la fecha formateada a un objeto Date
      Date date;
      try {
        // Parsing the date-only string yields midnight in the default time zone. This is what
        // turns the day into an exact millisecond limit.
        date = formatoFechaSDF.parse(formattedDate);
      } catch (ParseException e) {
        throw new RuntimeException(e);
      }
      // Obtén el tiempo en milisegundos de la fecha
      long fechaLimite = date.getTime();
      // Compara la fecha de última modificación del archivo con la fecha 'fechaLimite'
      return file.lastModified() < fechaLimite;
    };
  }

  @Override
  public void setConfiguracionAgente(ConfiguracionGlobal configuracionGlobal) {
    this.configuracionGlobal = configuracionGlobal;
    this.logErroresService.setConfiguracion(configuracionGlobal);
    // Each folder is the parent directory plus the platform separator plus a configured name. The
    // history folder comes from getEnvioHistoricos.
    String directorio = this.configuracionGlobal.getDirectorioPadre()
            .concat(System.getProperty("file.separator"));
    this.respaldoArchivos = directorio.concat(this.configuracionGlobal.getPropertiesconexion().getRespaldoArchivos());
    this.respaldoArchivosRecibidos = directorio.concat(this.configuracionGlobal.getPropertiesconexion().getRespaldoArchivosRecibidos());
    this.respaldoComponentes = directorio.concat(this.configuracionGlobal.getPropertiesconexion().getRespaldoComponentes());
    this.respaldoArchivosHistoricos = directorio.concat(this.configuracionGlobal.getPropertiesconexion().getEnvioHistoricos());
    this.respaldoRecepcion = directorio.concat(this.configuracionGlobal.getPropertiesconexion().getRecepcion());
  }
}
