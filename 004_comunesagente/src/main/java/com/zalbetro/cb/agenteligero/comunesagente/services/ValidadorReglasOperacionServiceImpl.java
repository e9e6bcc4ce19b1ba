/*
 * Checks incoming file names against the company's naming rules and operating hours, then gets a
 * unique movement identifier for each file from a remote service. validarArchivo uppercases the
 * name and takes the first nomenclature whose regular expression matches. It checks the fields
 * that nomenclature's pattern places at fixed offsets, checks the service's weekday and time
 * window, requests the identifier and records traceability with a valid or an invalid status.
 * setConfiguracion must be called before any validation, since every path reads the global
 * configuration. The nomenclature search stores its results in instance fields, which are read
 * later in the same call chain.
 */
package com.zalbetro.cb.agenteligero.comunesagente.services;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.EnvioArchivoException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.ValidacionReglasException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Respuesta;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EndpointEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EstatusArchivoEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.HorarioServicio;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.Nomenclatura;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaEmpresa;
import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.EnvioArchivosPersistence;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TrazabilidadService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.ValidadorReglasOperacionService;
import com.zalbetro.cb.agenteligero.comunesagente.utils.FileUtils;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Locale;

/**
 * Per-file state is held in fields between asignacionNomenclatura and envioTrazabilidad, so
 * validations of different files on one instance must not overlap, or one would read the other's
 * service keys and nomenclature.
 */
public class ValidadorReglasOperacionServiceImpl implements ValidadorReglasOperacionService {

    /**
     * Module name passed to every log call so that entries can be traced to this class.
     */
    private static final String MODULO = "ValidadorReglasOperacionServiceImpl";
    private final EnvioArchivosPersistence envioArchivosPersistence;
    /**
     * Not final because it is injected later through setConfiguracion; it stays null until then,
     * and the null checks turn that into ValidacionReglasException.
     */
    private ConfiguracionGlobal configuracionGlobal;
    private final AutenticacionService autenticacionService;
    private final LogErroresService logErroresService;
    private final TrazabilidadService trazabilidadService;
    /**
     * Nomenclature chosen for the last file. It is null when no pattern matched, a field check
     * failed, or the service was outside its hours; envioTrazabilidad uses null to select the
     * invalid-file branch.
     */
    private Nomenclatura nomenclaturaValida = null;
    private String claveServicio = "";
    private String claveSubservicio = "";
    private String nombreArchivoNomenclatura = "";
    private String patron = "";
    private String claveEmisora = "";
    /**
     * Consecutive text cut from the file name and sent unchanged to the identifier service, so
     * leading zeros such as "007" are kept.
     */
    private String consecutivoEnNombreArchivo = "";

    public ValidadorReglasOperacionServiceImpl(EnvioArchivosPersistence envioArchivosPersistence,
                                               AutenticacionService autenticacionService,
                                               LogErroresService logErroresService,
                                               TrazabilidadService trazabilidadService) {
        this.envioArchivosPersistence = envioArchivosPersistence;
        this.autenticacionService = autenticacionService;
        this.logErroresService = logErroresService;
        this.trazabilidadService = trazabilidadService;
    }

    /**
     * Reads the general window from the system parameters as two times joined by a hyphen, for
     * example "08:00-18:30", and returns whether the current time falls inside it. A blank value,
     * a split that does not give exactly two parts, or a time that LocalTime.parse rejects all end
     * in ValidacionReglasException rather than false.
     */
    @Override
    public boolean validarHorarioOperacionGeneral() throws BusinessException {
        logErroresService.getLoggerInfo(MODULO, "Comienza el proceso de validación de horario de operación general", "I1-validarHorarioOperacionGeneral");
        if (configuracionGlobal == null) {
            logErroresService.getLoggerError(MODULO, "No se encuentra establecida la configuración global para el validador de horario de operación general", "E1-validarHorarioOperacionGeneral");
            throw new ValidacionReglasException("No se encuentra establecida la configuración global para el validador de horario de operación general");
        }
        String horarioOperacion = configuracionGlobal.getParametriaSistema().getHorarioOperacion();
        if (horarioOperacion == null || horarioOperacion.isBlank()) {
            logErroresService.getLoggerError(MODULO, "No se encuentra definido el horario de operación general en la parametría", "E2-validarHorarioOperacionGeneral");
            throw new ValidacionReglasException("No se encuentra definido el horario de operación general en la parametría");
        }
        // Splitting on every hyphen means a value with extra hyphens gives more than two parts and
        // is rejected by the length check below.
        String[] horarioOperacionSplit = horarioOperacion.split("-");
        if (horarioOperacionSplit.length != 2) {
            logErroresService.getLoggerError(MODULO, "El dato del horario general no cumple con el formato esperado", "E3-validarHorarioOperacionGeneral");
            throw new ValidacionReglasException("El dato del horario general no cumple con el formato esperado");
        }
        logErroresService.getLoggerInfo(MODULO, "Verificando el horario de operación general: " + horarioOperacion, "I2-validarHorarioOperacionGeneral");
        boolean horarioValido;
        try {
            // Both parts are trimmed, so "08:00 - 18:30" parses the same as "08:00-18:30"; parse
            // failures arrive as DateTimeParseException and are rethrown with the parser's
            // message.
            horarioValido = validarHorario(horarioOperacionSplit[0].trim(), horarioOperacionSplit[1].trim());
        } catch (DateTimeParseException ex) {
            logErroresService.getLoggerError(MODULO, "Los horarios de operación general están mal definidos debido a: " + ex.getMessage(), "E4-validarHorarioOperacionGeneral");
            throw new ValidacionReglasException("Los horarios de operación general están mal definidos debido a: " + ex.getMessage());
        }
        logErroresService.getLoggerInfo(MODULO, "Se termina el proceso de validación de horario. El horario " + (horarioValido ? "SI" : "NO") + " es válido", "I3-validarHorarioOperacionGeneral");
        return horarioValido;
    }

    /**
     * Returns the nomenclature list from the company parameters after checking that the
     * configuration, the company parameters and the list exist; an empty list passes and later
     * simply produces no match.
     */
    private List<Nomenclatura> obtenerNomenclaturas() throws ValidacionReglasException {
        if (configuracionGlobal == null) {
            logErroresService.getLoggerError(MODULO, "No se encuentra establecida la configuración en el validador de archivo", "E1-obtenerNomenclaturas");
            throw new ValidacionReglasException("No se encuentra establecida la configuración en el validador de reglas de archivo");
        }
        ParametriaEmpresa parametriaEmpresa = configuracionGlobal.getParametriaEmpresa();
        if (parametriaEmpresa == null) {
            logErroresService.getLoggerError(MODULO, "No se han obtenido los parámetros de la empresa", "E2-obtenerNomenclaturas");
            throw new ValidacionReglasException("No se han obtenido los parámetros de la empresa");
        }
        List<Nomenclatura> listaNomenclaturasDisponibles = parametriaEmpresa.getNomenclaturaNombreArchivos();
        if (listaNomenclaturasDisponibles == null) {
            logErroresService.getLoggerError(MODULO, "No se han obtenido nomenclaturas en la lista de nomenclaturas disponibles", "E3-validarArchivo");
            throw new ValidacionReglasException("No se han obtenido nomenclaturas en la lista de nomenclaturas disponibles");
        }
        return listaNomenclaturasDisponibles;
    }

    /**
     * Searches the list in order for a nomenclature whose regex matches the name, checks the
     * fixed-position fields its pattern describes, and asks the identifier service for a UID with
     * the resulting operation key. Only the first regex match is evaluated: whether its checks
     * pass or fail, the loop stops, so a later nomenclature is never tried. When nothing is
     * accepted, the name gets a timestamp and the identifier is requested with the generic key
     * "SER.NID".
     */
    private Respuesta asignacionNomenclatura(String nombreArchivo, List<Nomenclatura> listaNomenclaturasDisponibles) throws BusinessException {
        logErroresService.getLoggerInfo(MODULO, "Buscando una nomenclatura entre las " + listaNomenclaturasDisponibles.size()
                + " disponibles de las propiedades, que sea adecuada para el archivo: " + nombreArchivo, "I1-asignacionNomenclatura");
        // Clearing the shared fields first stops values from a previous file leaking into this one
        // when no nomenclature matches.
        nomenclaturaValida = null;
        claveServicio = "";
        claveSubservicio = "";
        nombreArchivoNomenclatura = "";
        patron = "";
        claveEmisora = "";
        consecutivoEnNombreArchivo = "";
        for (Nomenclatura nomenclatura : listaNomenclaturasDisponibles) {
            // These offsets and lengths belong to one nomenclature and are rebuilt for each
            // candidate; longitudNombre is the running position in the name where the next pattern
            // field starts.
            int longitudNombre = 0;
            int longitudConsecutivo = 0;
            int empiezaConsecutivo = 0;
            int longitudFecha = 0;
            int empiezaFecha = 0;
            int longitudClvEmpresa = 0;
            int empiezaClvEmpresa = 0;
            int longitudEmisora = 0;
            int empiezaEmisora = 0;
            int longitudNombreArchivo = 0;
            int empiezaNombreArchivo = 0;
            String formatoFecha = "";
            boolean evaluarFecha = false;
            String regex = nomenclatura.getExpresionRegular();
            // String.matches requires the whole name to match, and the name is already uppercase,
            // so the expressions must match uppercase text.
            if (!nombreArchivo.matches(regex)) {
                continue;
            }
            claveServicio = nomenclatura.getClaveServicio().toUpperCase(Locale.getDefault());
            claveSubservicio = nomenclatura.getClaveSubservicio().toUpperCase();
            nombreArchivoNomenclatura = nomenclatura.getNombreArchivo();
            patron = nomenclatura.getPatron();
            logErroresService.getLoggerInfo(MODULO, "El archivo pertenece al servicio: " + claveServicio, "I2-asignacionNomenclatura");
            logErroresService.getLoggerInfo(MODULO, "Evaluando el archivo '" + nombreArchivo + "' contra el patrón: " + patron, "I3-asignacionNomenclatura");
            // The pattern is a comma-separated list of fields in the order they appear in the
            // name; the brackets around each field are removed before it is classified.
            String[] patronSplit = patron.split(",");
            for (String parte : patronSplit) {
                String token = parte.trim();
                token = token.replace("[", "");
                token = token.replace("]", "");
                // A purely numeric field is a placeholder for the consecutive, and its width is
                // the placeholder's length: "[001]" reserves three characters.
                if (Utils.isNumeric(token)) {
                    longitudConsecutivo = token.length();
                    empiezaConsecutivo = longitudNombre;

                    longitudNombre += longitudConsecutivo;
                } else if (token.contains("PREFIJO") || token.contains("NOMBRE_ARCHIVO")
                        || token.contains("CLAVE_EMPRESA") || token.contains("EMISORA")
                        || token.contains("SEPARADOR") || token.contains("GRUPO")) {
                    // Named fields carry their width after a semicolon, as in "CLAVE_EMPRESA;4".
                    // Only the company key, issuer and file name have their positions stored;
                    // PREFIJO, SEPARADOR and GRUPO just advance the offset. A named field without
                    // a numeric width adds nothing to the offset.
                    String[] splitTemp = token.split(";");
                    if (splitTemp.length > 1) {
                        String textoLongitud = splitTemp[1];
                        if (Utils.isNumeric(textoLongitud)) {
                            int longitud = Integer.parseInt(textoLongitud);
                            if (token.contains("CLAVE_EMPRESA")) {
                                longitudClvEmpresa = longitud;
                                empiezaClvEmpresa = longitudNombre;
                            } else if (token.contains("EMISORA")) {
                                longitudEmisora = longitud;
                                empiezaEmisora = longitudNombre;
                            } else if (token.contains("NOMBRE_ARCHIVO")) {
                                longitudNombreArchivo = longitud;
                                empiezaNombreArchivo = longitudNombre;
                            }
                            longitudNombre += longitud;
                        }
                    }
                } else {
                    // Any other field is treated as a date format, optionally followed by ";1" to
                    // require that the date in the name be today's. For "AAMMDD;1", lowercasing
                    // and replacing "aa" and "mm" give the format "yyMMdd"; the field is six
                    // characters wide, and formatoFecha holds today's date in that format.
                    String[] splitTemp = token.split(";");
                    if (splitTemp.length > 1) {
                        token = splitTemp[0];
                        evaluarFecha = splitTemp[1].equals("1");
                    }
                    String sFecha = token.toLowerCase();
                    sFecha = sFecha.replace("aa", "yy");
                    sFecha = sFecha.replace("mm", "MM");
                    // A field counts as a date only if it has year and month, or month and day;
                    // otherwise it is ignored and does not advance the offset, so later fields are
                    // located as if it were absent.
                    if ((sFecha.contains("yy") && sFecha.contains("MM")) || (sFecha.contains("MM") && sFecha.contains("dd"))) {
                        longitudFecha = token.length();
                        empiezaFecha = longitudNombre;
                        // Uses the system default date, and this string is the value compared
                        // later when evaluarFecha is set.
                        formatoFecha = LocalDate.now().format(DateTimeFormatter.ofPattern(sFecha));
                        longitudNombre += longitudFecha;
                    }
                }
            }
            // Worked example for the pattern "[PREFIJO;2],[CLAVE_EMPRESA;4],[AAMMDD;1],[001]": the
            // company key is read from characters 2 to 5, the date from 6 to 11 and the
            // consecutive from 12 to 14. These substrings rely on the name being long enough for
            // the computed offsets.
            if (longitudClvEmpresa > 0) {
                String claveEmpresaEnNombreArchivo = nombreArchivo.substring(empiezaClvEmpresa, empiezaClvEmpresa + longitudClvEmpresa);
                // Compared ignoring case, against the configured company string after trimming.
                if (!configuracionGlobal.getConfiguracion().getStringEmpresa().trim().equalsIgnoreCase(claveEmpresaEnNombreArchivo)) {
                    logErroresService.getLoggerError(MODULO, "La clave de empresa ubicada en el archivo '" + nombreArchivo + "' , no corresponde a la empresa que se ejecutando al Agente Ligero", "E1-asignacionNomenclatura");
                    // Each failed check breaks out of the whole search, leaving nomenclaturaValida
                    // null so that the file is handled as unmatched.
                    break;
                }
            }
            if (longitudNombreArchivo > 0) {
                String nombreArchivoenArchivo = nombreArchivo.substring(empiezaNombreArchivo, empiezaNombreArchivo + longitudNombreArchivo);
                if (!nombreArchivoNomenclatura.equalsIgnoreCase(nombreArchivoenArchivo)) {
                    logErroresService.getLoggerError(MODULO, "El nombre ubicado en el nombre del archivo '" + nombreArchivo + "' , no corresponde al esperado: " + nombreArchivoNomenclatura, "E2-asignacionNomenclatura");
                    break;
                }
            }
            // The date is compared only when the pattern marked it with ";1"; otherwise its width
            // just positions the fields that follow.
            if (longitudFecha > 0 && evaluarFecha) {
                String fechaEnNombrearchivo = nombreArchivo.substring(empiezaFecha, empiezaFecha + longitudFecha);
                if (!formatoFecha.equals(fechaEnNombrearchivo)) {
                    logErroresService.getLoggerError(MODULO, "La fecha colocada en el nombre del archivo '" + nombreArchivo + "' no corresponde a fecha de hoy (" + formatoFecha + ")", "E3-asignacionNomenclatura");
                    break;
                }
            }
            // The consecutive must be digits and at least 1; "000" parses to 0 and is rejected.
            if (longitudConsecutivo > 0) {
                consecutivoEnNombreArchivo = nombreArchivo.substring(empiezaConsecutivo, empiezaConsecutivo + longitudConsecutivo);
                if (!Utils.isNumeric(consecutivoEnNombreArchivo)) {
                    logErroresService.getLoggerError(MODULO, "El consecutivo (" + consecutivoEnNombreArchivo + ") asignado en el nombre del archivo '" + nombreArchivo + "' no tiene el formato correcto", "E5-asignacionNomenclatura");
                    break;
                }
                int consecutivo = Integer.parseInt(consecutivoEnNombreArchivo);
                if (consecutivo < 1) {
                    logErroresService.getLoggerError(MODULO, "El consecutivo (" + consecutivoEnNombreArchivo + ") asignado en el nombre del archivo '" + nombreArchivo + "' no puede ser 000, debe ser mayor", "E4-asignacionNomenclatura");
                    break;
                }
            }
            // The issuer key is only extracted here, not checked, and is forwarded to the
            // identifier service.
            if (longitudEmisora > 0) {
                claveEmisora = nombreArchivo.substring(empiezaEmisora, empiezaEmisora + longitudEmisora);
            }
            logErroresService.getLoggerInfo(MODULO, "El archivo '" + nombreArchivo + "' paso la validación para su respectivo patrón definido", "I4-asignacionNomenclatura");
            // Even after every name check passes, the nomenclature is kept only when its service
            // is operating now; a closed service leaves it null but still ends the search.
            // validarHorarioServicio throws if the service has no schedule at all.
            boolean esHorarioServicioValido = validarHorarioServicio(claveServicio);
            if (esHorarioServicioValido) {
                nomenclaturaValida = nomenclatura;
            }
            break;
        }
        // Lists every configured definition in the log so it can be seen why the name matched none
        // of them.
        if (nomenclaturaValida == null) {
            logErroresService.getLoggerError(MODULO, "No se ha encontrado una nomenclatura que corresponda al archivo: "
                    + nombreArchivo + ", verificarla en BD o comprobar los estatus de los servicios contratados", "E10-validarArchivo");
            logErroresService.getLoggerInfo(MODULO, "Se han encontrado " + listaNomenclaturasDisponibles.size()
                    + " nomenclaturas de servicios-subservicios en el archivo de propiedades:", "I6-asignacionNomenclatura");
            for (Nomenclatura nomenclatura : listaNomenclaturasDisponibles) {
                logErroresService.getLoggerInfo(MODULO, "Para " + nomenclatura.getClaveServicio()
                        .concat("-").concat(nomenclatura.getClaveSubservicio()) + " se tiene la definición: "
                        + nomenclatura.getExpresionRegular().toUpperCase() + " con el patrón: "
                        + nomenclatura.getPatron(), "I7-asignacionNomenclatura");
            }
            logErroresService.getLoggerInfo(MODULO, "Se agrega la fecha y hora al nombre del archivo para una identificación más precisa", "I8-asignacionNomenclatura");
            // The timestamped name replaces the local value and is the name the identifier request
            // receives.
            nombreArchivo = FileUtils.renombradoArchivoTimestamp(nombreArchivo);
            // An unmatched file still gets an identifier, under the generic key "SER.NID" with an
            // empty issuer and the consecutive "000", so its rejection can be traced.
            return obtencionIdentificador(nombreArchivo, "SER.NID", "", "000");
        }
        // The operation key joins service and subservice with a dot: service "ABC" and subservice
        // "01" give "ABC.01".
        String claveOperacion = nomenclaturaValida.getClaveServicio().concat(".").concat(nomenclaturaValida.getClaveSubservicio());
        return obtencionIdentificador(nombreArchivo, claveOperacion, claveEmisora, consecutivoEnNombreArchivo);
    }

    /**
     * Returns the filled-in response for an accepted file. For a rejected file, envioTrazabilidad
     * records the status and returns null, so callers get null rather than an exception when a
     * naming rule fails. Missing configuration, undefined schedules and an unavailable service
     * still throw.
     */
    @Override
    public Archivo validarArchivo(File fichero) throws BusinessException {
        // Uppercasing here lets the regular expressions, the file-name check and the traceability
        // records all see the same form of the name.
        String nombreArchivo = fichero.getName().toUpperCase();
        logErroresService.getLoggerInfo(MODULO, "Nombre del archivo convertido a mayúsculas: " + nombreArchivo, "I1-validarArchivo");
        Respuesta respuesta = asignacionNomenclatura(nombreArchivo, obtenerNomenclaturas());
        if (respuesta != null) {
            return envioTrazabilidad(fichero, nombreArchivo, respuesta);
        }
        logErroresService.getLoggerError(MODULO, "No se obtuvo el UID del servicio para el archivo: " + nombreArchivo + ". El servicio respondió: " + respuesta.getRespuesta(), "E14-validarArchivo");
        throw new ValidacionReglasException("No se obtuvo un UUID del servicio para el archivo: " + nombreArchivo + ". " + respuesta.getRespuesta());
    }

    /**
     * A file counts as accepted only when a nomenclature was kept and the service returned a
     * non-blank UUID. It is then recorded with the valid status, and the response is filled in
     * with the file, the name and the service keys. Otherwise the service's response text picks
     * the rejection status.
     */
    private Respuesta envioTrazabilidad(File archivo, String nombreArchivo, Respuesta respuesta) throws BusinessException {
        if (nomenclaturaValida != null && respuesta.getUUID() != null && !respuesta.getUUID().isBlank()) {
            logErroresService.getLoggerInfo(MODULO, "Termina con éxito la validación del archivo: " + nombreArchivo, "I1-envioTrazabilidad");
            logErroresService.getLoggerInfo(MODULO, "Registrando en trazabilidad el estatus: " + EstatusArchivoEnum.NOMENCLATURA_VALIDA, "I2-envioTrazabilidad");
            trazabilidadService.envioTrazabilidad(respuesta, nombreArchivo, 1, EstatusArchivoEnum.NOMENCLATURA_VALIDA.getClaveEstatuArchivo());
            // The uppercase name is stored, while the File keeps its original name.
            respuesta.setNombreArchivo(nombreArchivo);
            respuesta.setArchivo(archivo);
            respuesta.setClaveServicio(claveServicio);
            respuesta.setClaveSubservicio(claveSubservicio);
            return respuesta;
        }
        logErroresService.getLoggerInfo(MODULO, "Se enviará la trazabilidad del archivo invalido", "I3-envioTrazabilidad");
        Respuesta nuevaRespuesta = respuesta;
        String excepcionServicio = respuesta.getRespuesta();
        String nuevoNombreArchivo = nombreArchivo;
        String identificadorUnico = "";
        int claveEstatus;
        // Known rejection texts map to their own statuses. A duplicate also gets a timestamped
        // name, so its new identifier request and trace entry differ from those of the earlier
        // file.
        switch (excepcionServicio) {
            case "Emisora invalida":
                claveEstatus = EstatusArchivoEnum.EMISORA_INVALIDA.getClaveEstatuArchivo();
                break;
            case "Consecutivo invalido":
                claveEstatus = EstatusArchivoEnum.CONSECUTIVO_INVALIDO.getClaveEstatuArchivo();
                break;
            case "Grupo invalido":
                claveEstatus = EstatusArchivoEnum.GRUPO_INVALIDO.getClaveEstatuArchivo();
                break;
            case "Archivo duplicado":
                claveEstatus = EstatusArchivoEnum.ARCHIVO_DUPLICADO.getClaveEstatuArchivo();
                nuevoNombreArchivo = FileUtils.renombradoArchivoTimestamp(nombreArchivo);
                break;
            // Any other text, including the response for an unmatched name, is relabelled as an
            // invalid nomenclature and keeps the UUID already returned, because the unmatched path
            // has already requested one under "SER.NID".
            default:
                claveEstatus = EstatusArchivoEnum.NOMENCLATURA_NO_VALIDA.getClaveEstatuArchivo();
                excepcionServicio = "Nomenclatura invalida";
                identificadorUnico = respuesta.getUUID();
                break;
        }
        // For the rejections the service reported, a fresh identifier is requested under "SER.NID"
        // with the possibly renamed name, and the trace is sent with that new response.
        if (!excepcionServicio.equalsIgnoreCase("Nomenclatura invalida")) {
            nuevaRespuesta = obtencionIdentificador(nuevoNombreArchivo, "SER.NID", "", "000");
            identificadorUnico = nuevaRespuesta.getUUID();
        }
        // The identifier is attached to the error log entry so that it can be matched with the
        // traceability record.
        logErroresService.registroArchivoLogError(MODULO, "El archivo " + nombreArchivo + " no es válido debido a que no cumplió con alguna de las reglas de validación, revisar el detalle en el log de errores y en el monitoreo en su sección de trazabilidad", "E1-envioTrazabilidad", identificadorUnico);
        logErroresService.getLoggerInfo(MODULO, "Registrando en trazabilidad el estatus: " + excepcionServicio.toUpperCase(), "I4-envioTrazabilidad");
        trazabilidadService.envioTrazabilidad(nuevaRespuesta, nuevoNombreArchivo, 1, claveEstatus);
        // Null tells validarArchivo's caller that the file was rejected, after traceability has
        // already been sent.
        return null;
    }

    /**
     * Looks up the endpoint URL, gets an authentication token and calls the persistence port. The
     * response is returned whether or not it carries a UUID, leaving that decision to the callers.
     */
    private Respuesta obtencionIdentificador(String nombreArchivo, String claveOperacion, String claveEmisora,
                                             String consecutivoEnNombreArchivo) throws BusinessException {
        logErroresService.getLoggerInfo(MODULO, "Solicitado el UID para el archivo: " + nombreArchivo + ", con una clave de operación: " + claveOperacion, "I1-obtencionIdentificador");
        String urlObtenerUUID = configuracionGlobal.obtenerURLServicio(EndpointEnum.ENDPOINT_OBTENER_UUID.getNombreServicio());
        if (urlObtenerUUID == null || urlObtenerUUID.isBlank()) {
            logErroresService.getLoggerError(MODULO, "No se encuentra definida en los parámetros la URL del servicio para obtener el UID", "E1-obtencionIdentificador");
            throw new ValidacionReglasException("No se encuentra definida en los parámetros la URL del servicio para obtener el UID");
        }
        Respuesta respuesta;
        try {
            // obtenerToken is called for every identifier request.
            String token = autenticacionService.obtenerToken();
            String claveEmpresa = configuracionGlobal.empresa();
            respuesta = envioArchivosPersistence.obtenerIdentificadorUnicoMovimiento(urlObtenerUUID, claveEmpresa, nombreArchivo, claveOperacion, claveEmisora, consecutivoEnNombreArchivo, token);
        } catch (EnvioArchivoException ex) {
            logErroresService.getLoggerError(MODULO, "El servicio para obtener el UID no se encuentra disponible debido a: " + ex.getMessage(), "E2-obtencionIdentificador");
            throw new ValidacionReglasException("El servicio para obtener el UID no se encuentra disponible");
        }
        // A missing UUID is not an error here; the log shows the service's response text instead.
        boolean faltaUid = respuesta.getUUID() == null || respuesta.getUUID().isBlank();
        logErroresService.getLoggerInfo(MODULO, (faltaUid ? "Se obtuvo la siguiente respuesta: " + respuesta.getRespuesta() : "Se obtuvo el siguiente UID: " + respuesta.getUUID()) + ". Para el archivo: " + nombreArchivo, "I8-validarArchivo");
        return respuesta;
    }

    /**
     * Must be called before any validation; it replaces the configuration used by every later call
     * on this instance.
     */
    @Override
    public void setConfiguracion(ConfiguracionGlobal configuracionGlobal) {
        this.configuracionGlobal = configuracionGlobal;
    }

    /**
     * Finds the first schedule whose service key equals the given one ignoring case, then requires
     * that today be an operating day and that the current time lie inside its window. Returns
     * false for a closed day or hour, but throws when the key is blank, the list is missing, no
     * schedule exists or its times do not parse.
     */
    private boolean validarHorarioServicio(String claveServicio) throws BusinessException {
        logErroresService.getLoggerInfo(MODULO, "Se comienza la validación del horario de operación para el servicio: " + claveServicio, "I1-validarHorarioServicio");
        if (claveServicio == null || claveServicio.isBlank()) {
            logErroresService.getLoggerError(MODULO, "La clave de servicio no está definida", "E1-validarHorarioServicio");
            throw new ValidacionReglasException("La clave de servicio no está definida");
        }
        List<HorarioServicio> listaHorariosPorServicio = configuracionGlobal.getParametriaEmpresa().getHorarioServicios();
        if (listaHorariosPorServicio == null) {
            logErroresService.getLoggerError(MODULO, "No se han obtenido los horario de servicios para la lista de horarios por servicio, de los parámetros de la empresa", "E2-validarHorarioServicio");
            throw new ValidacionReglasException("No se se han obtenido los horarios de servicios para la lista de horarios por servicio, de los parámetros de la empresa");
        }
        logErroresService.getLoggerInfo(MODULO, "Se encontraron " + listaHorariosPorServicio.size() + " horarios de servicio definidos en los parámetros de la empresa", "I2-validarHorarioServicio");
        HorarioServicio horarioServicioArchivo = null;
        for (HorarioServicio horarioServicio : listaHorariosPorServicio) {
            if (horarioServicio.getClaveServicio().equalsIgnoreCase(claveServicio)) {
                logErroresService.getLoggerInfo(MODULO, "Se encontró un horario definido para el servicio: " + claveServicio, "I3-validarHorarioServicio");
                horarioServicioArchivo = horarioServicio;
                break;
            }
        }
        if (horarioServicioArchivo != null) {
            // getValue numbers the days from 1 for Monday to 7 for Sunday, the same numbering
            // getStringDiaActual uses for its names.
            int diaActual = LocalDate.now().getDayOfWeek().getValue();
            String strDiaActual = getStringDiaActual(diaActual);
            logErroresService.getLoggerInfo(MODULO, "Validando que el servicio " + claveServicio + " opera el día actual: " + strDiaActual, "I4-validarHorarioServicio");
            boolean operaDiaActual = horarioServicioArchivo.operaEnDia(diaActual);
            if (!operaDiaActual) {
                logErroresService.getLoggerError(MODULO, "El servicio " + claveServicio + " no opera el día " + strDiaActual + " de la semana", "E4-validarHorarioServicio");
                return false;
            } else {
                logErroresService.getLoggerInfo(MODULO, "El servicio " + claveServicio + " sí opera el día " + strDiaActual + " de la semana", "I5-validarHorarioServicio");
            }
            boolean esHorarioServicioValido;
            try {
                logErroresService.getLoggerInfo(MODULO, "Validando que el servicio " + claveServicio + " se encuentre disponible en el horario: " + horarioServicioArchivo.getHorarioInicio() + "-" + horarioServicioArchivo.getHorarioFin(), "I6-validarHorarioServicio");
                esHorarioServicioValido = validarHorario(horarioServicioArchivo.getHorarioInicio(), horarioServicioArchivo.getHorarioFin());
                logErroresService.getLoggerInfo(MODULO, "Servicio disponible: " + (esHorarioServicioValido ? "Sí" : "No"), "I7-validarHorarioServicio");
                if (!esHorarioServicioValido) {
                    logErroresService.getLoggerError(MODULO, "El servicio " + claveServicio + " no se encuentra disponible", "E5-validarHorarioServicio");
                }
            } catch (DateTimeParseException ex) {
                logErroresService.getLoggerError(MODULO, "Error al validar el horario del servicio. Los horarios del servicio " + claveServicio + " están mal definidos", "E6-validarHorarioServicio");
                throw new ValidacionReglasException("Los horarios del servicio " + claveServicio + " están mal definidos");
            }
            logErroresService.getLoggerInfo(MODULO, "El servicio " + claveServicio + " se encuentra disponible ", "I8-validarHorarioServicio");
            logErroresService.getLoggerInfo(MODULO, "Se termina el proceso de la validación del horario de operación para el servicio: " + claveServicio, "I9-validarHorarioServicio");
            return esHorarioServicioValido;
        }
        logErroresService.getLoggerError(MODULO, "No existe un horario definido para el servicio '" + claveServicio + "' entre los horarios de servicios definidos en los parámetros de la empresa", "E3-validarHorarioServicio");
        throw new ValidacionReglasException("No existe un horario definido para el servicio '" + claveServicio + "' entre los horarios de servicios definidos en los parámetros de la empresa");
    }

    /**
     * Used only for log messages; any value outside 1 to 7 gives "Día desconocido".
     */
    private String getStringDiaActual(int diaDeLaSemana) {
        return switch (diaDeLaSemana) {
            case 1 -> "Lunes";
            case 2 -> "Martes";
            case 3 -> "Miércoles";
            case 4 -> "Jueves";
            case 5 -> "Viernes";
            case 6 -> "Sábado";
            case 7 -> "Domingo";
            default -> "Día desconocido";
        };
    }

    /**
     * Parses both limits with LocalTime.parse and compares them with the current time in the fixed
     * zone GMT-6, truncated to minutes by formatting with "HH:mm" and parsing back. The bounds are
     * exclusive: at exactly the start minute the result is false.
     */
    private boolean validarHorario(String horarioInicio, String horarioFin) throws BusinessException, DateTimeParseException {
        // Blank limits are reported as ValidacionReglasException rather than as a parse error.
        if (horarioInicio.isBlank() || horarioFin.isBlank()) {
            throw new ValidacionReglasException("Los horarios de inicio y fin no pueden estar vacíos");
        }
        LocalTime timeInicial = LocalTime.parse(horarioInicio);
        LocalTime timeFinal = LocalTime.parse(horarioFin);
        LocalTime timeActual = LocalTime.parse(LocalTime.now(ZoneId.of("GMT-6"))
                .format(DateTimeFormatter.ofPattern("HH:mm")));
        // An end earlier than the start is a window that crosses midnight: for "22:00" to "06:00",
        // 23:30 passes because it is after the start, and 05:00 passes because it is before the
        // end, while 12:00 fails both tests.
        if (timeFinal.isBefore(timeInicial)) {
            return (timeActual.isAfter(timeInicial) || timeActual.isBefore(timeFinal));
        }
        // Same-day window: for "08:00" to "18:30", 12:00 is inside, while 08:00 and 18:30
        // themselves are not.
        return (timeActual.isAfter(timeInicial) && timeActual.isBefore(timeFinal));
    }

}
