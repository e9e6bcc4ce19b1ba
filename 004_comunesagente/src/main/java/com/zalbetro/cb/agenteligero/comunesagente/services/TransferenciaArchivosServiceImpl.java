package com.zalbetro.cb.agenteligero.comunesagente.services;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.EnvioArchivoException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.RecepcionArchivoException;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.ArchivoGenerico;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.RutasArchivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.ports.EnvioArchivosPersistence;
import com.zalbetro.cb.agenteligero.comunesagente.ports.RecepcionArchivosPersistence;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TransferenciaArchivosService;

import java.util.List;

/**
 * Implementación encargada de recibir los archivos del servidor mediante el servicio Web
 */
public class TransferenciaArchivosServiceImpl implements TransferenciaArchivosService {

	/**
	 * Each method checks its arguments before calling the persistence port. The port's exception
	 * is rewrapped keeping only its message, not the original exception as cause.
	 */
	private static final String MODULO = "TransferenciaArchivosServiceImpl";
	private final EnvioArchivosPersistence envioArchivosPersistence;
	private final RecepcionArchivosPersistence recepcionArchivosPersistence;
	private final CallLog callLog = new CallLog();

	public TransferenciaArchivosServiceImpl(EnvioArchivosPersistence envioArchivosPersistence, RecepcionArchivosPersistence recepcionArchivosPersistence) {
		this.envioArchivosPersistence = envioArchivosPersistence;
		this.recepcionArchivosPersistence = recepcionArchivosPersistence;
	}

	/**
	 * Invoca el servicio que envia el archivo al servidor
	 *
	 * @param archivo     Archivo que se enviará al servidor
	 * @param url         URL que contiene el servicio
	 * @param tokenAcceso Cadena JWT para autorizar la invocación del servicio web con el servidor
	 * @return <code>true</code> sí el archivo fue enviado con éxito
	 * <code>false</code> de otra manera
	 * @throws EnvioArchivoException    sí ocurre cualquier excepcion al enviar un archivo al servidor.
	 */
	@Override
	public boolean envioArchivo(Archivo archivo, String url, String tokenAcceso) throws EnvioArchivoException {
		callLog.getLoggerInfo(MODULO, "Inicio de envío de archivo al servidor", "I1-envioArchivo");

		//Validacion para archivo
		if (archivo == null) {
			throw new EnvioArchivoException("El archivo por enviar es null");
		}

		//Validacion para url
		if (url == null || url.isEmpty()) {
			throw new EnvioArchivoException("La url para consultar el servicio es null");
		}

		// Only archivo and url are checked. tokenAcceso is passed on as given, even if it is null
		// or empty.
		boolean operacionExitosa;
		try {
			callLog.getLoggerInfo(MODULO, "Intentando consultar al servicio web", "I2-envioArchivo");
			// A false result from the port is returned as is and is not turned into an exception.
			// Only BusinessException is caught and rewrapped.
			operacionExitosa = envioArchivosPersistence.envioArchivo(archivo, url, tokenAcceso);
			callLog.getLoggerInfo(MODULO, "Consulta del servicio web exitosa", "I3-envioArchivo");
		} catch (BusinessException e) {
			callLog.getLoggerError(MODULO, "Ocurrió un error al intentar enviar el archivo al servidor debido a: "
					+ e.getMessage(), "E3-envioArchivo");
			throw new EnvioArchivoException("Ocurrió un error al intentar enviar el archivo al servidor debido a: "
					+ e.getMessage());
		}
		callLog.getLoggerInfo(MODULO, "Fin de Envío de archivo al servidor", "I4-envioArchivo");
		return operacionExitosa;
	}

	/**
	 * Genera la petición HTTP para obtener una lista con los archivos a descargar
	 *
	 * @param claveEmpresa       Clave de la empresa
	 * @param cveEstatusArchivo  Clave estatus del archivo para consultar
	 * @param url         		 URL que contiene el servicio
	 * @param tokenAcceso 		 Cadena JWT para autorizar la invocación del servicio web con el servidor
	 * @return Retorna una lista de objetos del tipo {@link RutasArchivo}
	 * @throws RecepcionArchivoException sí ocurre cualquier excepcion al conectarse con la API para obtener la lista de archivos en el servidor.
	 */
	@Override
	public List<RutasArchivo> consultarArchivosEstatus(int claveEmpresa, int cveEstatusArchivo, String url, String tokenAcceso)
			throws RecepcionArchivoException {
		// Zero stands for a missing clave, since an int cannot be null, so negative values pass
		// the checks. The url must be non-null and non-empty, but a blank one such as " " is
		// accepted.
		callLog.getLoggerInfo(MODULO, "Inicio de consulta de archivos por estatus", "I1-consultarArchivosEstatus");

		//Validación para clave de la empresa
		if (claveEmpresa == 0) {
			callLog.getLoggerError(MODULO, "La clave de la empresa no se encuentra", "E1-consultarArchivosEstatus");
			throw new RecepcionArchivoException("La clave de la empresa no se encuentra");
		}

		//Validación para clave estatus de archivo
		if (cveEstatusArchivo == 0) {
			callLog.getLoggerError(MODULO, "El estatus del archivo no se encuentra", "E2-consultarArchivosEstatus");
			throw new RecepcionArchivoException("El estatus del archivo no se encuentra");
		}

		//Validación para url
		if (url == null || url.isEmpty()) {
			callLog.getLoggerError(MODULO, "La url para consultar el servicio es null", "E3-consultarArchivosEstatus");
			throw new RecepcionArchivoException("La url para consultar el servicio es null");
		}

		List<RutasArchivo> archivosEstatus;
		try {
			callLog.getLoggerInfo(MODULO, "Intentando consultar al servicio web", "I2-consultarArchivosEstatus");
			// Whatever list the port returns is handed back unchanged, and no empty-list check is
			// made here.
			archivosEstatus = recepcionArchivosPersistence.consultarArchivosEstatus(claveEmpresa, cveEstatusArchivo, url, tokenAcceso);
			callLog.getLoggerInfo(MODULO, "Consulta del servicio web exitosa", "I3-consultarArchivosEstatus");
		} catch (RecepcionArchivoException e) {
			callLog.getLoggerError(MODULO, "Ocurrió un error al " +
					"intentar consultar los archivos por estatus disponibles en el servidor " + e.getMessage(), "E4-consultarArchivosEstatus");
			throw new RecepcionArchivoException("Ocurrió un error al " +
					"intentar consultar los archivos por estatus disponibles en el servidor " + e.getMessage());
		}
		callLog.getLoggerInfo(MODULO, "Fin de consulta de archivos por estatus con éxito", "I3-consultarArchivosEstatus");
		return archivosEstatus;
	}

	/**
	 * Ejecuta la invocación de la API encargada de descargar los archivos enviados por el servidor
	 *
	 * @param uuidArchivoRecibir UUID del archivo que se tratará de descargar
	 * @param nombreArchivo      Nombre del archivo que será descargado
	 * @param url                URL que contiene el servicio
	 * @param tokenAcceso        Cadena JWT para autorizar la invocación del servicio web con el servidor
	 * @throws RecepcionArchivoException sí ocurre cualquier excepcion al conectarse con la API
	 *                                   para descargar el archivo en el servidor.
	 */
	@Override
	public ArchivoGenerico descargaArchivoRespuesta(String uuidArchivoRecibir, String nombreArchivo, String url, String tokenAcceso) throws RecepcionArchivoException {
		// Unlike the other two methods, url and uuid are tested with isBlank, so whitespace-only
		// values are also rejected. nombreArchivo is not checked and goes to the port as given.
		callLog.getLoggerInfo(MODULO, "Inicia proceso de recibir archivos", "I1-recibirArchivo");

		if (url == null || url.isBlank()) {
			callLog.getLoggerError(MODULO, "La URL proporcionada para consultar el servicio es nula", "E1-descargaArchivoRespuesta");
			throw new RecepcionArchivoException("La URL proporcionada para consultar el servicio es nula");
		}

		if (uuidArchivoRecibir == null || uuidArchivoRecibir.isBlank()) {
			callLog.getLoggerError(MODULO, "El UUID del que se solicitará el archivo a descargar, es nulo", "E2-descargaArchivoRespuesta");
			throw new RecepcionArchivoException("El UUID del que se solicitará el archivo a descargar, es nulo");
		}

		ArchivoGenerico archivoDescargado;
		try {
			callLog.getLoggerInfo(MODULO, "Intentando consultar al servicio web", "I2-descargaArchivoRespuesta");
			archivoDescargado = recepcionArchivosPersistence.recibirArchivo(uuidArchivoRecibir, nombreArchivo, url, tokenAcceso);
			callLog.getLoggerInfo(MODULO, "Consulta del servicio web exitosa", "I3-descargaArchivoRespuesta");
		} catch (RecepcionArchivoException e) {
			callLog.getLoggerError(MODULO, "Ocurrió un error al almacenar los bytes del archivo descargado del servicio debido a: " + e.getMessage(), "E3-recibirArchivo");
			throw new RecepcionArchivoException("Ocurrió un error al almacenar los bytes del archivo descargado del servicio debido a: " + e.getMessage());
		}

		callLog.getLoggerInfo(MODULO, "Descarga de archivo con éxito", "I4-descargaArchivoRespuesta");
		return archivoDescargado;
	}

}
