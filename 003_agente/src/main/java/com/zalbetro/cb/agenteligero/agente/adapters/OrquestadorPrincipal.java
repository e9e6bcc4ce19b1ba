package com.zalbetro.cb.agenteligero.agente.adapters;

import com.zalbetro.cb.agenteligero.agente.models.ConfiguracionAgente;
import com.zalbetro.cb.agenteligero.agente.utils.Util;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.Configuracion;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.ModoEjecucionEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.SistemaOperativo;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaEmpresa;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaSistema;
import com.zalbetro.cb.agenteligero.comunesagente.models.validarConexion.ConfiguradorHttps;
import com.zalbetro.cb.agenteligero.comunesagente.ports.ActualizadorService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.DepuracionServicePort;
import com.zalbetro.cb.agenteligero.comunesagente.ports.EncriptadoDesencriptadoService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.ParametriaService;
import com.zalbetro.cb.agenteligero.comunesagente.services.EncriptadoDesencriptadoServiceImpl;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;

import java.io.FileNotFoundException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * El Orquestador tiene como función central dirigir y coordinar las actividades
 * necesarias para el desarrollo del agente, así como proporcionar la
 * información relevante a la auditoría del mismo.
 */
@Service
public class OrquestadorPrincipal {
    @Value("${config.ambiente}")
    private String ambiente;

    /**
     * Nombre de la clase
     */
    private static final String MODULO = "OrquestadorPrincipal";
    /**
     * Orquestador de recepción de archivos
     */
    private OrquestadorRecepcionArchivos orquestadorRecepcionArchivos;
    /**
     * Orquestador de envío de archivos
     */
    private OrquestadorEnvioArchivos orquestadorEnvioArchivos;
    /**
     * La configuración particular del agente en ejecución
     */
    private ConfiguracionAgente configuracionAgente;
    /**
     * Certificados de confianza para la conexión con el servidor
     */
    private ConfiguradorHttps configuradorHttps;
    /**
     * Servicio de parametría
     */
    private ParametriaService parametriaService;
    /**
     * Servicio de registro de errores
     */
    private LogErroresService logErroresService;
    /**
     * Servicio que se encarga de realizar el proceso de actualización del agente
     */
    private ActualizadorService actualizadorService;
    /**
     * Servicio de autenticación del agente
     */
    private AutenticacionService autenticacionService;
    /**
     * Servicio encargado de la depuración de archivos
     */
    private DepuracionServicePort depuracionServicePort;
    /**
     * Ubicación del directorio de instalación del agente
     */
    private static String directorioPadre = Utils.directorioInstalacion(2);
    /**
     * Clase encargada de proporcionar la información relevante a la auditoría
     */
    private final CallLog callLog = new CallLog();
    /**
     * Directorio padre alternativo; si no está vacío sustituye al de instalación
     */
    private static String dir = "";

    /**
     * @param parametriaService               parametriaService cargado por el
     *                                        contenedor de dependencias de spring
     * @param encriptadoDesencriptadoService  encriptadoDesencriptadoService
     *                                        cargado por el contenedor de
     *                                        dependencias de spring
     * @param orquestadorRecepcionArchivos    orquestadorRecepcionArchivos cargado
     *                                        por el contenedor de dependencias de
     *                                        spring
     * @param orquestadorEnvioArchivos        orquestadorEnvioArchivos cargado por
     *                                        el contenedor de dependencias de
     *                                        spring
     * @param logErroresService               logErroresService cargado por el
     *                                        contenedor de dependencias de spring
     * @param depuracionServicePort           depuracionServicePort cargado por el
     *                                        contenedor de dependencias de spring
     * @param actualizadorService             actualizadorService cargado por el
     *                                        contenedor de dependencias de spring
     * @param autenticacionService            autenticacionService cargado por el
     *                                        contenedor de dependencias de spring
     */
    public OrquestadorPrincipal(ParametriaService parametriaService,
            EncriptadoDesencriptadoService encriptadoDesencriptadoService,
            OrquestadorRecepcionArchivos orquestadorRecepcionArchivos,
            OrquestadorEnvioArchivos orquestadorEnvioArchivos,
            LogErroresService logErroresService,
            DepuracionServicePort depuracionServicePort,
            ActualizadorService actualizadorService,
            AutenticacionService autenticacionService) {
        // The welcome banner and the start separator are logged before any validation, so they
        // appear even when startup fails.
        callLog.mensajeBienvenida(false);
        callLog.loggerSeparadorProcesos("  Comienza la ejecución del Agente", true);
        SistemaOperativo sistemaOperativo = Utils.getSistemaOperativoSistema();
        // Without a recognized operating system the configuration is never decrypted, and none of
        // the services are assigned.
        if (sistemaOperativo == null) {
            Utils.detenerEjecucion(MODULO, "No se reconoció el sistema operativo",
                    "E1-" + MODULO);
        } else {
            // The static dir override is read only here, during construction. setDir must
            // therefore run before Spring builds this bean. It also replaces the static
            // directorioPadre, which depuracionGlbl later uses as the place to write the encrypted
            // properties.
            if (!dir.isEmpty()) {
                directorioPadre = dir;
            }
            Configuracion configuracion = null;
            try {
                // Decryption reads the identity properties and their key from the chosen parent
                // directory. A BusinessException stops execution with error E2.
                configuracion = encriptadoDesencriptadoService.descifradoIdentidadProperties(directorioPadre);
            } catch (BusinessException ex) {
                Utils.detenerEjecucion(MODULO, "El agente no puede iniciar debido a: " + ex.getMessage(),
                        "E2-" + MODULO);
            }
            // A null configuration means decryption did not produce one. In that case none of the
            // services are wired and only error E4 is logged.
            if (configuracion != null) {
                this.configuracionAgente = new ConfiguracionAgente(configuracion);
                this.configuracionAgente.setDirectorioPadre(directorioPadre);
                // The folder structure is checked before any collaborator is wired. If folders are
                // missing, nothing receives the configuration.
                if (!new Util().validarDirectoriosAgente(this.configuracionAgente)) {
                    Utils.detenerEjecucion(MODULO, "El agente no cuenta con la estructura completa de carpetas",
                            "E3-" + MODULO);
                } else {
                    this.autenticacionService = autenticacionService;
                    this.parametriaService = parametriaService;
                    this.orquestadorRecepcionArchivos = orquestadorRecepcionArchivos;
                    this.orquestadorEnvioArchivos = orquestadorEnvioArchivos;
                    this.logErroresService = logErroresService;
                    this.depuracionServicePort = depuracionServicePort;
                    this.actualizadorService = actualizadorService;
                    // The detected operating system is stored in the shared configuration before
                    // any collaborator receives it.
                    this.configuracionAgente.setSOperativo(sistemaOperativo);
                    // parametriaService must receive the configuration before
                    // obtenerParametriaEnCliente runs below, because that call asks the service
                    // for the client-side parametría.
                    this.parametriaService.setConfiguracion(configuracionAgente);
                    this.orquestadorRecepcionArchivos.setConfiguracionAgente(this.configuracionAgente);
                    this.orquestadorEnvioArchivos.setConfiguracionAgente(this.configuracionAgente);
                    this.depuracionServicePort.setConfiguracionAgente(this.configuracionAgente);
                    this.logErroresService.setConfiguracion(this.configuracionAgente);
                    // The client-side parametría is loaded after recepción, envío, depuración and
                    // log de errores receive the configuration, and before actualizador and
                    // autenticación receive it. All six are handed the same ConfiguracionAgente
                    // instance.
                    obtenerParametriaEnCliente();
                    this.actualizadorService.setConfiguracion(this.configuracionAgente);
                    this.autenticacionService.setConfiguracion(this.configuracionAgente);
                    // The trust store path is the parent directory joined with "/" and the
                    // security file name from the conexión properties.
                    this.configuradorHttps = new ConfiguradorHttps(this.configuracionAgente.getDirectorioPadre() + "/" +
                            this.configuracionAgente.getPropertiesconexion().getSecurity());
                    // The company key is included in the success message, which is upper-cased as
                    // a whole.
                    callLog.getLoggerInfo(MODULO, ("Los servicios del Agente para la empresa " + this.configuracionAgente.empresa() +
                            " se inicializaron con éxito").toUpperCase(), "I2-" + MODULO);
                }
            } else {
                callLog.getLoggerError(MODULO, "El agente no podrá iniciar debido a un problema con los archivos" +
                        " con propiedades y/o su llave, fueron eliminados, movidos o cambiados", "E4-" + MODULO);
            }
        }
    }

    /**
     * Obtiene la parametría existente en el contexto del cliente
     */
    private synchronized void obtenerParametriaEnCliente() {
        try {
            ParametriaEmpresa parametriaEmpresa = parametriaService.obtenerParametriaEnCliente();
            this.configuracionAgente.setParametriaEmpresa(parametriaEmpresa);
            ParametriaSistema parametriaSistema = this.parametriaService.obtenerParametriaSistema();
            this.configuracionAgente.setParametriaSistema(parametriaSistema);
        } catch (BusinessException ex) {
            Utils.detenerEjecucion(MODULO, "Error al obtener los parametría debido a: " + ex.getMessage(),
                    "E1-obtenerParametriaEnCliente");
        }
    }

    /**
     * Obtiene la parametría desde el servidor; en caso de error, dependiendo del
     * modo de ejecución se detendrá el agente o se reintentará tras una pausa
     */
    public synchronized void obtenerParametriaEnPersistence() {
        while (true) {
            callLog.loggerSeparadorProcesos("Comienza el análisis de la parametría", true);
            String modoEjecucion = configuracionAgente.getPropertiesLocal().getModoEjecucion();
            try {
                String claveEmpresa = this.configuracionAgente.empresa();
                ParametriaEmpresa parametriaEmpresa = this.parametriaService.obtenerParametriaEnPersistence(claveEmpresa);
                String estatusEmpresa = parametriaEmpresa.getEstatusEmpresa();
                // Utils.getBoolean decides whether the company status counts as active. The same test
                // is repeated below to choose the branch.
                callLog.getLoggerInfo(MODULO, "LA EMPRESA " + claveEmpresa + " ESTA: " + (Utils.getBoolean(estatusEmpresa) ? "ACTIVA" : "INACTIVA"),
                        "I1-obtenerParametriaEnPersistence");
                if (!Utils.getBoolean(estatusEmpresa)) {
                    // An inactive status must be numeric. 2 maps to BLOQUEADA and any other number to
                    // INACTIVA. Parsing happens outside the BusinessException handling below.
                    int numeroEstatus = Integer.parseInt(estatusEmpresa);
                    estatusEmpresa = numeroEstatus == 2 ? "BLOQUEADA" : "INACTIVA";
                    // The status is written to the error log file before execution is stopped, so the
                    // reason is kept even after the agent halts.
                    logErroresService.registroArchivoLogError(MODULO, "LA EMPRESA " + this.configuracionAgente.empresa() +
                                    " SE ENCUENTRA " + estatusEmpresa +
                                    ", NO SE EJECUTARA EL AGENTE, POR FAVOR PONERSE EN CONTACTO CON EL PROVEEDOR",
                            "E1-obtenerParametriaEnPersistence", null);
                    Utils.detenerEjecucion(MODULO, "EMPRESA " + estatusEmpresa + ", CONTACTAR AL PROVEEDOR",
                            "E1-obtenerParametriaEnPersistence");
                } else {
                    // Server parametría is stored and saved to the client only for an active company.
                    // An inactive company leaves the previously loaded values in place.
                    this.configuracionAgente.setParametriaEmpresa(parametriaEmpresa);
                    ParametriaSistema parametriaSistema = this.parametriaService.obtenerParametriaSistema();
                    this.configuracionAgente.setParametriaSistema(parametriaSistema);
                    // The saved copy lets the constructor's obtenerParametriaEnCliente start from the
                    // last values accepted from the server.
                    this.parametriaService.guardarParametriaEnCliente(this.configuracionAgente.getDirectorioPadre());
                }
            } catch (BusinessException ex) {
                String mensajeError = "Error al obtener los parámetros del servidor debido a: ";
                logErroresService.registroArchivoLogError(MODULO, mensajeError + ex.getMessage(), "E2-obtenerParametriaEnPersistence", null);
                // In automatic mode a server failure never stops the agent. It pauses for 10 units of
                // Utils.pausarEjecucion and starts the analysis again, with no retry limit. The
                // continue skips the closing separator, since the successful pass logs it.
                if (ModoEjecucionEnum.AUTOMATICA.getModo().equals(modoEjecucion)) {
                    Utils.pausarEjecucion(10);
                    continue;
                } else {
                    Utils.detenerEjecucion(MODULO, mensajeError + ex.getMessage(),
                            "E5-obtenerParametriaEnPersistence");
                }
            }
            callLog.loggerSeparadorProcesos("Finaliza el análisis de la parametría", false);
            return;
        }
    }

    /**
     * Configura los certificados de confianza para la conexión utilizando el
     * protocolo https
     */
    public synchronized void configurarHttps() {
        // In PROD the certificate setup is skipped entirely. The environment name is compared
        // ignoring case, so "prod" also matches.
        if(ambiente.equalsIgnoreCase("PROD")){
            return;
        }
        try {
            this.configuradorHttps.inicializaPropiedadesHttps(this.configuracionAgente.getConfiguracion().getPropertiesConexion());
        } catch (FileNotFoundException ex) {
            Utils.detenerEjecucion(MODULO, "El agente no ha podido configurar los certificados de confianza para la " +
                    "conexión con el servidor debido a: " + ex.getMessage(), "E1-configurarHttps");
        }
    }

    /**
     * Método encargado de validar la conexión con el servidor
     * 
     * @return {@code true} si la conexión fue satisfactoria, {@code false} en
     *         caso contrario
     */
    public boolean validarConexionServidor() {
        // This method is not synchronized, so a connection check can run while another
        // orchestration step holds the lock.
        callLog.getLoggerInfo(MODULO, "Validando conexión con el servidor", "I1-validarConexionServidor");
        return parametriaService.validarConexionServidor();
    }

    /**
     * Método encargado de realizar el proceso de depuración de archivos según las
     * frecuencias configuradas. Asimismo, se actualiza la fecha de la última
     * depuración realizada y se cifran las propiedades del agente
     */
    public synchronized void depuracionGlbl() {
        callLog.loggerSeparadorProcesos("  Comienza el proceso de depuración", true);
        // Dates are kept as text with two-digit day and month and four-digit year, separated by
        // slashes.
        DateTimeFormatter formatoFecha = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        LocalDate fechaHoy = LocalDate.now();
        String fechaDeHoy = fechaHoy.format(formatoFecha);
        String fechaDepuracionAlmacenada =
                configuracionAgente.getPropertiesLocal().getUltimaFechaDepuracion();
        /* Si no hay una fecha de depuración almacenada, solamente se registra la
        fecha de hoy como la última depuración */
        if (fechaDepuracionAlmacenada.isBlank()) {
            configuracionAgente.getPropertiesLocal().setUltimaFechaDepuracion(fechaDeHoy);
        } else {
            // The stored date moves forward only when the purge reports success. A failed purge is
            // therefore retried against the same starting date.
            if (depuracionServicePort.depurarArchivosAgente(fechaDepuracionAlmacenada,
                    configuracionAgente.getPropertiesLocal().getFrecuenciaDepuracion(),
                    configuracionAgente.getParametriaSistema().getFrecuenciaDepuracionHistoricos(),
                    configuracionAgente.getPropertiesLocal().getModoEjecucion())) {
                configuracionAgente.getPropertiesLocal().setUltimaFechaDepuracion(fechaDeHoy);
            }
        }
        // Both property sets are re-encrypted on every call, even when the date did not change.
        // The conexión properties are rewritten alongside the local ones.
        try {
            // Cifrado de nuevas propiedades para almacenar la última fecha de depuración
            byte[] propertiesLocal = Utils.getBytesFromProperties(configuracionAgente.getConfiguracion().getPropertiesLocal());
            byte[] propertiesConexion = Utils.getBytesFromProperties(configuracionAgente.getConfiguracion().getPropertiesConexion());
            new EncriptadoDesencriptadoServiceImpl().cifradoIdentidadProperties(directorioPadre, propertiesLocal, propertiesConexion);
        } catch (BusinessException e) {
            // An encryption failure is only logged. The new date stays in memory but is not saved,
            // so the next start reads the earlier date.
            callLog.getLoggerError(MODULO, "Ocurrió un error al cifrar las nuevas propiedades",
                    "E1-cifrarNuevasPropiedades");
        }
        callLog.loggerSeparadorProcesos("  Finaliza el proceso de depuración", false);
    }

    /**
     * Método encargado de llamar al orquestador de envío de archivos para iniciar
     * con el envío de archivos
     */
    public synchronized void envioArchivos() {
        callLog.loggerSeparadorProcesos("    Comienza el envío de archivos", true);
        orquestadorEnvioArchivos.flujoEnvioArchivo();
        callLog.loggerSeparadorProcesos("    Finaliza el envío de archivos", false);
    }

    /**
     * Método encargado de llamar al orquestador de recepción de archivos para
     * iniciar con la recepción de archivos
     */
    public synchronized void recepcionArchivos() {
        callLog.loggerSeparadorProcesos("  Comienza la recepción de archivos", true);
        orquestadorRecepcionArchivos.recepcionArchivo();
        // Regular reception runs before SFTP reception, one after the other, while holding this
        // instance's lock.
        orquestadorRecepcionArchivos.recepcionArchivosSFTP();
        callLog.loggerSeparadorProcesos("  Finaliza la recepción de archivos", false);
    }

    /**
     * Método encargado de llamar al servicio de actualización para iniciar con el
     * proceso de actualización del agente
     */
    public synchronized void validarActualizacion() {
        callLog.loggerSeparadorProcesos("Comienza el proceso de actualización", true);
        actualizadorService.verificarActualizacion();
        callLog.loggerSeparadorProcesos("Finaliza el proceso de actualización", false);
    }

    /**
     * Método encargado de finalizar la ejecución del agente
     */
    public synchronized void procesoFinalizacion() {
        Util.finalizarEjecucion("  Finaliza la ejecución del Agente");
    }

    /**
     * Obtiene la configuración particular del agente cargada en esta clase en esta
     * instancia
     * 
     * @return La configuración particular del agente cargada en esta clase en esta
     *         instancia
     */
    public ConfiguracionAgente getConfiguracionAgente() {
        return configuracionAgente;
    }

    /**
     * Método encargado de configurar un directorio padre alternativo al de
     * instalación
     * 
     * @param dir Directorio padre alternativo
     */
    @SuppressWarnings("all")
    public static void setDir(String dir) {
        // Writing a static field affects every instance constructed after this call, not only one
        // bean.
        OrquestadorPrincipal.dir = dir;
    }
}
