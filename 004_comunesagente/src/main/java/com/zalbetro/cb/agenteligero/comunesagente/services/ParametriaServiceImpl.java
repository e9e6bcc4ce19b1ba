/*
 * Moves a company's parameter set between the server, the in-memory global configuration and the
 * agent's encrypted local properties, and builds the system settings the agent runs with.
 * setConfiguracion must run first: it supplies the shared ConfiguracionGlobal that the other
 * methods read, and hands the same instance to the error logger. obtenerParametriaEnPersistence
 * fetches a ParametriaEmpresa from the server with a freshly requested token;
 * guardarParametriaEnCliente writes the parametria held in the configuration into the connection
 * properties as JSON text and encrypts them to disk; obtenerParametriaEnCliente parses that text
 * back into a new object. obtenerParametriaSistema resolves the server name, ports and endpoint
 * URIs from system parameters, and validarConexionServidor pings the server, reporting failure as
 * false instead of throwing.
 */
package com.zalbetro.cb.agenteligero.comunesagente.services;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.EncriptadoDesencriptadoException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.ParametriaException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.PropertiesConexion;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EndpointEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.MedioConexionEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.ParametroSistemaEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.EndpointServicio;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.EstatusSubservicio;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.HorarioServicio;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.Nomenclatura;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaEmpresa;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaSistema;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.Parametro;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.RutaDirectorio;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ServicioContratado;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.SubservicioContratado;
import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.ParametriaPersistence;
import com.zalbetro.cb.agenteligero.comunesagente.ports.ParametriaService;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ParametriaServiceImpl implements ParametriaService {

    /**
     * Module tag passed as the first argument of every log call in this class, so all of its
     * entries share one source name.
     */
    private static final String MODULO = "ParametriaServiceImpl";
    private final ParametriaPersistence parametriaPersistence;
    private final AutenticacionService autenticacionService;
    private final LogErroresService logErroresService;
    /**
     * Not final and null until setConfiguracion runs; guardarParametriaEnCliente,
     * obtenerParametriaEnCliente and obtenerParametriaEnPersistence check it and throw
     * ParametriaException while it is null, whereas obtenerParametriaSistema and
     * validarConexionServidor read it without a check.
     */
    private ConfiguracionGlobal configuracionGlobal;

    /**
     * Only stores the three collaborators; the configuration is attached afterwards through
     * setConfiguracion.
     */
    public ParametriaServiceImpl(ParametriaPersistence parametriaPersistence, AutenticacionService autenticacionService,
            LogErroresService logErroresService) {
        this.parametriaPersistence = parametriaPersistence;
        this.autenticacionService = autenticacionService;
        this.logErroresService = logErroresService;
    }

    /**
     * Copies the company parametria held in the global configuration into the connection
     * properties, then encrypts the local and connection property sets into directorioPadre. The
     * null checks run in the order configuration, parametria, properties, and each throws
     * ParametriaException before anything is written. Returns the same ParametriaEmpresa instance
     * it read from the configuration.
     */
    @Override
    public ParametriaEmpresa guardarParametriaEnCliente(final String directorioPadre) throws BusinessException {
        logErroresService.getLoggerInfo(MODULO, "Comenzando el guardado de los parámetros en el cliente",
                "I1-guardarParametriaEnCliente");
        if (configuracionGlobal == null) {
            throw new ParametriaException("No se encuentra asignada la configuración global en el servicio de parametría");
        }
        ParametriaEmpresa parametriaEmpresa = configuracionGlobal.getParametriaEmpresa();
        if (parametriaEmpresa == null) {
            throw new ParametriaException("No se encuentra inicializada la parametría");
        }
        PropertiesConexion propertiesConexion = configuracionGlobal.getPropertiesconexion();
        if (propertiesConexion == null) {
            throw new ParametriaException(
                    "Las propiedades no fueron cargadas correctamente en el archivo 'conexion.properties'");
        }

        try {
            propertiesConexion.setInstalaAgente(parametriaEmpresa.isInstalaAgente());
            propertiesConexion.setActualizacionAutomatica(parametriaEmpresa.isActualizacionAutomatica());
            propertiesConexion.setCorreoEmpresa(parametriaEmpresa.getCorreoEmpresa());
            // Only the map's values are serialized, not its keys; obtenerParametriaEnCliente
            // rebuilds the map from these values through Parametro.getMapFromJSON.
            propertiesConexion.setParametrosSistema(
                    new JSONArray(parametriaEmpresa.getParametrosSistemaMap().values()).toString());
            // Each list is stored as a single JSON array string so it fits in one property value;
            // a list with two entries becomes the text of a two-element array.
            propertiesConexion.setServiciosContratados(
                    new JSONArray(parametriaEmpresa.getServiciosContratados()).toString());
            propertiesConexion.setSubserviciosContratados(
                    new JSONArray(parametriaEmpresa.getSubserviciosContratados()).toString());
            propertiesConexion.setNomenclaturasArchivo(
                    new JSONArray(parametriaEmpresa.getNomenclaturaNombreArchivos()).toString());
            propertiesConexion.setClaveEncriptado(parametriaEmpresa.getClaveEncriptado());
            propertiesConexion.setEstatusSubservicios(
                    new JSONArray(parametriaEmpresa.getEstatusSubservicios()).toString());
            propertiesConexion.setHorarioServicios(new JSONArray(parametriaEmpresa.getHorarioServicios()).toString());
            propertiesConexion.setRutaDirectorios(new JSONArray(parametriaEmpresa.getRutaDirectorios()).toString());
            propertiesConexion.setClaveCompactado(parametriaEmpresa.getClaveCompactado());
            propertiesConexion.setClaveTransmision(parametriaEmpresa.getClaveTransmision());
            propertiesConexion.setEstatusEmpresa(parametriaEmpresa.getEstatusEmpresa());
            // The terms text is written here, but obtenerParametriaEnCliente does not read it
            // back.
            propertiesConexion.setTerminosCondiciones(
                    "Al hacer clic en aceptar usted está de acuerdo en descargar el aplicativo de Conexión7.0 para la " +
                            "transmisión y recepción de archivos cifrados de los servicios previamente contratados en " +
                            "Conexión Zalbetro.",
                    " Se recomienda no realizar la instalación del aplicativo en más de un equipo y no compartir " +
                            "usuarios y contraseñas.");
            logErroresService.getLoggerInfo(MODULO, "Actualizando los parámetros del 'conexion.properties'",
                    "I2-guardarParametriaEnCliente");
            // Serialization happens only after every setter above has run, so the bytes handed to
            // the encryption step are taken once all new values are in place; both property sets
            // go to one encrypted write under directorioPadre.
            byte[] bLocal = Utils.getBytesFromProperties(configuracionGlobal.getConfiguracion().getPropertiesLocal());
            byte[] bConexion = Utils.getBytesFromProperties(configuracionGlobal.getConfiguracion().getPropertiesConexion());
            new EncriptadoDesencriptadoServiceImpl().cifradoIdentidadProperties(directorioPadre, bLocal, bConexion);
        } catch (EncriptadoDesencriptadoException ex) {
            // Each catch logs its own error code and rethrows as ParametriaException, so callers
            // see a single exception type whichever step failed; encryption and JSON errors are
            // caught before the general case.
            logErroresService.getLoggerError(MODULO, "Error al guardar los parámetros en el archivo 'conexion" +
                    ".properties' Error al encriptar las propiedades debido a: " + ex.getMessage(), "E4-guardarParametriaEnCliente");
            throw new ParametriaException("Error al encriptar de nuevo las propiedades debido a: " + ex.getMessage());
        } catch (JSONException ex) {
            logErroresService.getLoggerError(MODULO, "Error al parsear parámetros debido a: " + ex.getMessage(),
                    "E5-guardarParametriaEnCliente");
            throw new ParametriaException(
                    "Error al parsear los parámetros debido a: " + ex.getMessage());
        } catch (Exception ex) {
            // Any other failure, including a runtime error from a setter or from reading the
            // properties into bytes, ends here with code E6.
            logErroresService.getLoggerError(MODULO, "Error desconocido al guardar los parámetros en cliente debido a: "
                    + ex.getMessage(), "E6-guardarParametriaEnCliente");
            throw new ParametriaException(
                    "Error desconocido al guardar los parámetros en cliente debido a: " + ex.getMessage());
        }
        logErroresService.getLoggerInfo(MODULO, "Finaliza con éxito el guardado de los parámetros en el cliente",
                "I3-guardarParametriaEnCliente");
        return parametriaEmpresa;
    }

    /**
     * Rebuilds a new ParametriaEmpresa from the JSON strings and plain values kept in the
     * connection properties, the reverse of guardarParametriaEnCliente. Unlike that method it
     * needs only the loaded properties, not a parametria already in the configuration. Nothing is
     * stored back into the configuration; the caller receives the new object.
     */
    @Override
    public ParametriaEmpresa obtenerParametriaEnCliente() throws BusinessException {
        logErroresService.getLoggerInfo(MODULO, "Obteniendo los parámetros almacenados en las propiedades del agente",
                "I1-obtenerParametriaEnCliente");
        if (configuracionGlobal == null) {
            logErroresService.getLoggerError(MODULO, "No se encuentra asignada la configuración global en el servicio de parametría",
                    "E1-obtenerParametriaEnCliente");
            throw new ParametriaException("No se encuentra asignada la configuración global en el servicio de parametría");
        }

        PropertiesConexion propertiesConexion = configuracionGlobal.getPropertiesconexion();
        if (propertiesConexion == null) {
            logErroresService.getLoggerError(MODULO, "Las propiedades en el archivo 'conexion.properties' no fueron cargadas correctamente", "E2" +
                    "-obtenerParametriaEnCliente");
            throw new ParametriaException(
                    "Las propiedades en el archivo 'conexion.properties' no fueron cargadas correctamente");
        }
        ParametriaEmpresa parametriaEmpresa = new ParametriaEmpresa();
        // Every JSON field is parsed before any plain value is copied; if one array fails to parse
        // the method throws, so no partly filled object is returned.
        try {
            parametriaEmpresa.setParametrosSistemaMap(Parametro.getMapFromJSON(propertiesConexion.getParametrosSistema()));
            parametriaEmpresa.setServiciosContratados(
                    ServicioContratado.getListFromJson(propertiesConexion.getServiciosContratados()));
            parametriaEmpresa.setSubserviciosContratados(
                    SubservicioContratado.getListFromJson(propertiesConexion.getSubserviciosContratados()));
            parametriaEmpresa.setNomenclaturaNombreArchivos(
                    Nomenclatura.getListFromJson(propertiesConexion.getNomenclaturasArchivo()));
            parametriaEmpresa.setEstatusSubservicios(
                    EstatusSubservicio.getListFromJson(propertiesConexion.getEstatusSubservicios()));
            parametriaEmpresa.setHorarioServicios(
                    HorarioServicio.getListFromJson(propertiesConexion.getHorarioServicios()));
            parametriaEmpresa.setRutaDirectorios(
                    RutaDirectorio.getListFromJson(propertiesConexion.getRutaDirectorios()));
        } catch (JSONException ex) {
            // JSON failures are rethrown with the parser message appended and, unlike the null
            // checks above, without a log entry.
            throw new ParametriaException(
                    "Los parámetros no se encuentran guardados correctamente en el archivo 'conexion.properties' " +
                            ex.getMessage());
        } catch (Exception ex) {
            throw new ParametriaException(
                    "Error desconocido al obtener parametría en cliente " + ex.getLocalizedMessage());
        }
        // Reached only when all JSON fields parsed successfully.
        parametriaEmpresa.setInstalaAgente(propertiesConexion.getInstalaAgente());
        parametriaEmpresa.setActualizacionAutomatica(propertiesConexion.getActualizacionAutomatica());
        parametriaEmpresa.setCorreoEmpresa(propertiesConexion.getCorreoEmpresa());
        parametriaEmpresa.setClaveEncriptado(propertiesConexion.getClaveEncriptado());
        parametriaEmpresa.setClaveCompactado(propertiesConexion.getClaveCompactado());
        parametriaEmpresa.setClaveTransmision(propertiesConexion.getClaveTransmision());
        parametriaEmpresa.setEstatusEmpresa(propertiesConexion.getEstatusEmpresa());
        logErroresService.getLoggerInfo(MODULO, "Finaliza con éxito la obtención de los parámetros previamente almacenados",
                "I2-obtenerParametriaEnCliente");
        return parametriaEmpresa;
    }

    /**
     * Assembles a ParametriaSistema by looking up each setting by its ParametroSistemaEnum key
     * among the configuration's system parameters, using obtenerParametroSistemaInt for numeric
     * settings and obtenerParametroSistemaStr for the rest. It reads configuracionGlobal and its
     * parametria directly, so setConfiguracion and a ParametriaEmpresa carrying a claveTransmision
     * are preconditions.
     */
    @Override
    public ParametriaSistema obtenerParametriaSistema() throws ParametriaException {
        logErroresService.getLoggerInfo(MODULO, "Agrupando los parámetros del sistema para la operación del agente",
                "I1-obtenerParametriaSistema");
        ParametriaSistema parametriaSistema = new ParametriaSistema();
        parametriaSistema.setNumeroIntentos(
                configuracionGlobal.obtenerParametroSistemaInt(ParametroSistemaEnum.NUMERO_INTENTOS.getClave()));
        parametriaSistema.setHorarioOperacion(
                configuracionGlobal.obtenerParametroSistemaStr(ParametroSistemaEnum.HORARIO_OPERACION.getClave()));
        parametriaSistema.setCorreoElectronicoNegocio(
                configuracionGlobal.obtenerParametroSistemaStr(ParametroSistemaEnum.CORREO_ELECTRONICO_NEGOCIO.getClave()));
        parametriaSistema.setFrecuenciaActualizacion(
                configuracionGlobal.obtenerParametroSistemaInt(ParametroSistemaEnum.FRECUENCIA_ACTUALIZACION.getClave()));
        parametriaSistema.setClaveClienteAutenticacion(
                configuracionGlobal.obtenerParametroSistemaStr(ParametroSistemaEnum.CLAVE_CLIENTE_AUTENTICACION.getClave())
        );
        parametriaSistema.setTokenBasicoAutenticacion(
                configuracionGlobal.obtenerParametroSistemaStr(ParametroSistemaEnum.TOKEN_BASICO_AUTENTICACION.getClave())
        );
        parametriaSistema.setFrecuenciaDepuracionHistoricos(
                configuracionGlobal.obtenerParametroSistemaInt(ParametroSistemaEnum.FRECUENCIA_DEPURACION_HISTORICOS.getClave())
        );
        parametriaSistema.setClaveOperacionInvalidos(
                configuracionGlobal.obtenerParametroSistemaStr(ParametroSistemaEnum.CLAVE_OPERACION_INVALIDOS.getClave()));
        // Las claves del servidor dependen del medio de conexión contratado (VPN o internet)
        String claveNombreServidor;
        // These keys are declared without values and each branch below assigns all three, which
        // Java's definite-assignment rule requires before they are read.
        String clavePuertoServidorAuth;
        String clavePuertoServidorServicios;
        // Comparison ignores case: a claveTransmision equal to the VPN clave in any letter case
        // selects the three VPN keys, and every other value falls through to the internet keys.
        if (configuracionGlobal.getParametriaEmpresa().getClaveTransmision().equalsIgnoreCase(
                MedioConexionEnum.VPN.getClave()))
        {
            claveNombreServidor = ParametroSistemaEnum.NOMBRE_SERVIDOR_VPN.getClave();
            clavePuertoServidorAuth = ParametroSistemaEnum.PUERTO_SERVIDOR_AUTH_VPN.getClave();
            clavePuertoServidorServicios = ParametroSistemaEnum.PUERTO_SERVIDOR_SERVICIOS_VPN.getClave();
        } else {
            claveNombreServidor = ParametroSistemaEnum.NOMBRE_SERVIDOR_INTERNET.getClave();
            clavePuertoServidorAuth = ParametroSistemaEnum.PUERTO_SERVIDOR_AUTH_INTERNET.getClave();
            clavePuertoServidorServicios = ParametroSistemaEnum.PUERTO_SERVIDOR_SERVICIOS_INTERNET.getClave();
        }
        // Only the key names differ between the branches; the lookups themselves are identical.
        parametriaSistema.setNombreServidor(configuracionGlobal.obtenerParametroSistemaStr(claveNombreServidor));
        parametriaSistema.setPuertoServidorAuth(configuracionGlobal.obtenerParametroSistemaStr(clavePuertoServidorAuth));
        parametriaSistema.setPuertoServidorServicios(configuracionGlobal.obtenerParametroSistemaStr(clavePuertoServidorServicios));
        // Case-insensitive ordering makes lookups by endpoint name match regardless of letter
        // case, and two names differing only in case would share one entry, the later put
        // replacing the earlier EndpointServicio.
        Map<String, EndpointServicio> endpointEnumMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // One entry per EndpointEnum constant; its service name serves both as the map key and as
        // the system parameter key holding the URI.
        for (EndpointEnum endpointEnum : EndpointEnum.values()) {
            String uri = configuracionGlobal.obtenerParametroSistemaStr(endpointEnum.getNombreServicio());
            endpointEnumMap.put(endpointEnum.getNombreServicio(),
                    new EndpointServicio(endpointEnum.getNombreServicio(), uri));
        }
        parametriaSistema.setEndpointsServicioMap(endpointEnumMap);
        logErroresService.getLoggerInfo(MODULO, "Se obtuvo con éxito los parámetros generales de sistema para ejecutar " +
                "el agente", "I2-obtenerParametriaSistema");
        return parametriaSistema;
    }

    /**
     * Fetches the company parametria from the server. Checks configuration, endpoint URL and
     * claveEmpresa in that order, each failure logged and thrown as ParametriaException, so no
     * token is requested for invalid input. The result comes straight from ParametriaPersistence
     * and is not placed in the configuration here, while guardarParametriaEnCliente reads its
     * parametria from the configuration.
     */
    @Override
    public ParametriaEmpresa obtenerParametriaEnPersistence(final String claveEmpresa) throws BusinessException {
        logErroresService.getLoggerInfo(MODULO, "Comenzando a obtener los parámetros que se tienen guardados en el " +
                "servidor", "I1-obtenerParametriaEnPersistence");
        if (configuracionGlobal == null) {
            logErroresService.getLoggerError(MODULO, "No se encuentra asignada la configuración en el servicio de parametría",
                    "E1-obtenerParametriaEnPersistence");
            throw new ParametriaException("No se encuentra asignada la configuración en el servicio de parametría");
        }

        // The URL comes from the configuration's lookup by endpoint name; a null value and one
        // made only of whitespace are both rejected.
        String urlParametria = configuracionGlobal.obtenerURLServicio(EndpointEnum.ENDPOINT_PARAMETRIA.getNombreServicio());
        if (urlParametria == null || urlParametria.isBlank()) {
            logErroresService.getLoggerError(MODULO, "No se encuentra asignada la URL del servicio de obtención de parámetros",
                    "E2-obtenerParametriaEnPersistence");
            throw new ParametriaException("No se encuentra asignada la URL del servicio de obtención de parámetros");
        }

        // A claveEmpresa that is only whitespace is treated like null.
        if (claveEmpresa == null || claveEmpresa.isBlank()) {
            logErroresService.getLoggerError(MODULO, "La clave de la empresa proporcionada es nula",
                    "E3-obtenerParametriaEnPersistence");
            throw new ParametriaException("La clave de la empresa proporcionada es nula");
        }

        // A token is requested on every call and passed with the URL and company key to the
        // persistence layer.
        String token = autenticacionService.obtenerToken();
        ParametriaEmpresa parametriaEmpresa = parametriaPersistence.obtenerParametriaEnPersistence(urlParametria, claveEmpresa, token);
        logErroresService.getLoggerInfo(MODULO, "Finaliza con éxito la obtención de los parámetros del servidor",
                "I2-obtenerParametriaEnPersistence");
        return parametriaEmpresa;
    }

    /**
     * Reports reachability as a boolean: a missing or blank ping URL stops the check before any
     * token is requested, and a BusinessException raised while getting the token or pinging is
     * logged with code E2 and turns into false.
     */
    @Override
    public boolean validarConexionServidor() {
        boolean validado;
        try {
            String urlPing = configuracionGlobal.obtenerURLServicio(EndpointEnum.ENDPOINT_CONSULTA_PING_SERVICIOS.getNombreServicio());
            if (urlPing == null || urlPing.isBlank()) {
                throw new ParametriaException("No se encuentra asignada la URL del servicio para validar conexión");
            }
            String token = autenticacionService.obtenerToken();
            validado = parametriaPersistence.consultarPingExterno(urlPing, token);
            // A false ping is logged as an error under an I2 code, but the method still returns
            // normally with false.
            if (validado) {
                logErroresService.getLoggerInfo(MODULO, "Conexión con el servidor exitosa", "I1-validarConexionServidor");
            } else {
                logErroresService.getLoggerError(MODULO, "No se ha podido obtener respuesta del servidor", "I2-validarConexionServidor");
            }
        } catch (BusinessException ex) {
            validado = false;
            logErroresService.getLoggerError(MODULO, "Error al validar la conexión con el servidor " + ex.getMessage(),
                    "E2-validarConexionServidor");
        }
        return validado;
    }

    /**
     * Stores the shared configuration and passes the same instance to the error logger, so the
     * logger and this service read the same settings; call it before the other methods.
     */
    @Override
    public void setConfiguracion(ConfiguracionGlobal configuracionGlobal) {
        this.configuracionGlobal = configuracionGlobal;
        this.logErroresService.setConfiguracion(configuracionGlobal);
    }
}
