/*
 * Writes info and error lines through one shared CallLog and can also upload the whole local agent
 * log to a remote error-log service. registroArchivoLogError first logs the error locally, then
 * builds a LogModel and reads the log file, gets a token from AutenticacionService and hands
 * everything to LogErroresPersistence. The endpoint URL, company key and parent directory come
 * from ConfiguracionGlobal. That object is stored only by setConfiguracion, so it must be called
 * before any upload. Upload results and LogErroresException failures are logged, not returned or
 * rethrown.
 */
package com.zalbetro.cb.agenteligero.comunesagente.services;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.LogErroresException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EndpointEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.LogModel;
import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresPersistence;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.utils.FileUtils;
import com.zalbetro.principal.ValidacionZalbetro;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class LogServiceImpl implements LogErroresService {
	private static final String MODULO = "LogServiceImpl";

	private static final String SEPARADORA = "  --  ";

	private final AutenticacionService autenticacionService;
	private final LogErroresPersistence logErroresPersistence;
	/**
	 * Not final and not set in the constructor, so it stays null until setConfiguracion runs.
	 */
	private ConfiguracionGlobal configuracionGlobal;
	/**
	 * Static, so every instance writes through the same logger.
	 */
	private static final CallLog generadorLog = new CallLog();

	public LogServiceImpl(AutenticacionService autenticacionService, LogErroresPersistence logErroresPersistence) {
		this.autenticacionService = autenticacionService;
		this.logErroresPersistence = logErroresPersistence;
	}

	@Override
	public void getLoggerInfo(final String modulo, final String mensaje, final String tipo) {
		generadorLog.getLoggerInfo(modulo, mensaje, tipo);
	}
	
	@Override
	public void getLoggerError(final String modulo, final String mensaje, final String tipo) {
		generadorLog.getLoggerError(modulo, mensaje, tipo);
	}

	@Override
	public void registroArchivoLogError(final String modulo, final String mensaje, final String tipo,
			final String identificadorUnico) {
		// The error is logged locally first, so it is kept even when the upload is skipped or
		// fails.
		getLoggerError(modulo, mensaje, tipo);

		final String urlLog = configuracionGlobal.obtenerURLServicio(EndpointEnum.ENDPOINT_LOG_ERRORERS.getNombreServicio());
		String nombreArchivoLog = null;
		// A fixed GMT-6 offset is used. The same instant goes into both the file name and
		// fechaCreacion, so the two always match.
		LocalDateTime now = LocalDateTime.now(ZoneId.of("GMT-6"));
		// A company string that is not an integer throws NumberFormatException here, before the
		// URL is even checked.
		final var claveEmpresa = Integer.parseInt(configuracionGlobal.getConfiguracion().getStringEmpresa());

		if (urlLog != null) {
			final LogModel log = new LogModel();
			byte[] bytesArchivoLog = null;
			final String dateTime = now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
			// Builds the remote name as a 14-digit timestamp, an underscore and the key, e.g. key
			// 15 gives "<yyyyMMddHHmmss>_15.log". The local file keeps its own name.
			nombreArchivoLog = dateTime + "_" + claveEmpresa + ".log";
			// The whole AgenteLigero.log file is sent, not only the current message. Its path goes
			// through validarPath before use.
			final File archivoLog = new File(ValidacionZalbetro.obtenerValidador().validarPath(configuracionGlobal.getDirectorioPadre() + "/logs/AgenteLigero.log"));
			getLoggerInfo(MODULO, "Enviando el ARCHIVO_LOG_ERRORES: " + nombreArchivoLog, "I1-registroArchivoLogError");
			bytesArchivoLog = FileUtils.getBytesFromFile(archivoLog);
			log.setClaveEmpresa(claveEmpresa);
			log.setModulo(modulo);
			log.setEvento(tipo);
			log.setMensaje(messageValidator(mensaje));
			log.setFechaCreacion(now);
			log.setTipoEvento("ERROR");
			log.setIpCliente(CallLog.getIpCliente());
			log.setHostname(CallLog.getHostnameCliente());
			log.setNombreArchivoLog(nombreArchivoLog);
			
			// When no identifier is given, the field is left unset on the model.
			if (identificadorUnico != null) {
				log.setIdentificadorUnico(identificadorUnico);
			}
			
			// Only LogErroresException is caught here. Any other exception from getting the token
			// or sending propagates to the caller.
			try {
				
				getLoggerInfo(MODULO,"Intentando consultar al servicio web", "I2-registroArchivoLogError");
				String token = autenticacionService.obtenerToken();
				boolean respuesta = logErroresPersistence.envioLogError(log, urlLog, token, bytesArchivoLog);
				if (respuesta) {
					getLoggerInfo(MODULO, "Consulta del servicio web exitosa", "I3-registroArchivoLogError");
				}else {	
					getLoggerError(MODULO, "No se puedo enviar el archivo de log de errores al servicio web.", "E1-registroArchivoLogError");
				}
			} catch (LogErroresException e) {
				getLoggerError(MODULO, "Error al enviar el archivo de log de errores al servicio web " + e.getMessage(),"E2-registroArchivoLogError");
			}
		} else {
			getLoggerError(MODULO, "Error al conectarse al servicio de log de errores, no se encontró la ruta de acceso", "E3-registroArchivoLogError");
		}
		// When the URL is missing, nombreArchivoLog is still null, so this message ends with
		// "null".
		getLoggerInfo(MODULO, "Finaliza el proceso de envío de log de errores " + nombreArchivoLog, "I4-registroArchivoLogError");
	}

	// Limits the message sent to the service to 500 characters
	private String messageValidator(String message) {
		// For example, a 620-character message keeps its first 500 characters. A null message
		// throws NullPointerException.
		return message.length()  > 500 ? message.substring(0, 500) : message;
	}

	@Override
	public void loggerSeparadorProcesos(final String indicadorFase, boolean mensajeInicioFase) {
		generadorLog.loggerSeparadorProcesos(indicadorFase, mensajeInicioFase);
	}

	@Override
	public void setConfiguracion(ConfiguracionGlobal configuracion) {
		// Must run before registroArchivoLogError, which reads this field without a null check.
		configuracionGlobal = configuracion;
	}

}
