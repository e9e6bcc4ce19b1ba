/*
 * Sends the files found in the agent's outgoing directory to a remote service, one at a time. When
 * flujoEnvioArchivo runs inside the operating hours, it lists the directory and takes each file
 * through rule validation, encryption, compaction, a server connection check and an upload with
 * retries. On success the original goes to the historic directory, and on rejection or failure it
 * goes to the backup directory. Errors are turned into messages and written through the error-log
 * service. setConfiguracionAgente must be called first, because the directories and the server
 * settings come from the configuration it stores and hands to three collaborators.
 */
package com.zalbetro.cb.agenteligero.agente.adapters;

import com.zalbetro.cb.agenteligero.agente.models.ConfiguracionAgente;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.CompactadoException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.EncriptadoException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.EnvioArchivoException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.LogErroresException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.TrazabilidadException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.ValidacionReglasException;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EndpointEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EstatusArchivoEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.SistemaOperativo;
import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.CompactadoDescompactadoService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.EncriptadoServicePort;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.ParametriaService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TransferenciaArchivosService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TrazabilidadService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.ValidadorReglasOperacionService;
import com.zalbetro.cb.agenteligero.comunesagente.utils.FileUtils;
import com.zalbetro.principal.ValidacionZalbetro;

import java.io.File;
import java.util.Objects;

import org.springframework.stereotype.Service;

@Service
public class OrquestadorEnvioArchivos {

	/**
	 * Module tag passed as the first argument of every log call in this class.
	 */
	private static final String MODULO = "AdministradorEnvioArchivos";

	private final TransferenciaArchivosService transferenciaArchivosService;
	private final ValidadorReglasOperacionService validadorReglasOperacionService;
	private final CompactadoDescompactadoService compactadoDescompactadoService;
	private final EncriptadoServicePort encriptadoServicePort;
	private final TrazabilidadService trazabilidadService;
	private final AutenticacionService autenticacionService;
	private final LogErroresService log;
	private final ParametriaService parametriaService;

	/**
	 * Stays null until setConfiguracionAgente is called, and every step of the send flow reads it.
	 */
	private ConfiguracionAgente configuracionAgente;
	/**
	 * Built once from the configuration. For example, a parent directory "/agente" and an
	 * envioHistoricos value "historico" give "/agente/historico" on Unix.
	 */
	private String directorioHistorico;
	private String directorioRespaldo;
	/**
	 * Reloaded from the system parameters on each envioArchivo call, so a change in the
	 * configuration takes effect for the next file.
	 */
	private Integer numIntentos;
	private String hostname;
	private SistemaOperativo tipoSisOp;

	public OrquestadorEnvioArchivos(final TransferenciaArchivosService transferenciaArchivosService,
									final ValidadorReglasOperacionService validadorReglasOperacionService,
									final CompactadoDescompactadoService compactadoDescompactadoService,
									final EncriptadoServicePort encriptadoServicePort,
									final TrazabilidadService trazabilidadService,
									final AutenticacionService autenticacionService,
									final LogErroresService logErroresService,
									final ParametriaService parametriaService) {

		this.transferenciaArchivosService = transferenciaArchivosService;
		this.validadorReglasOperacionService = validadorReglasOperacionService;
		this.compactadoDescompactadoService = compactadoDescompactadoService;
		this.encriptadoServicePort = encriptadoServicePort;
		this.trazabilidadService = trazabilidadService;
		this.autenticacionService = autenticacionService;
		this.log = logErroresService;
		this.parametriaService = parametriaService;
	}

	/**
	 * Besides storing the configuration, it passes the same object to the traceability, validation
	 * and compaction services. The encryption port is not set up here; it receives the
	 * configuration on each call instead.
	 */
	public void setConfiguracionAgente(ConfiguracionAgente configuracionAgente) {

		this.configuracionAgente = configuracionAgente;
		this.trazabilidadService.setConfiguracionGlobal(configuracionAgente);
		this.validadorReglasOperacionService.setConfiguracion(configuracionAgente);
		this.compactadoDescompactadoService.setConfiguracion(configuracionAgente);
		this.directorioHistorico = this.configuracionAgente.getDirectorioPadre()
				.concat(File.separator)
				.concat(this.configuracionAgente.getPropertiesconexion().getEnvioHistoricos());
		this.directorioRespaldo = this.configuracionAgente.getDirectorioPadre()
				.concat(File.separator)
				.concat(this.configuracionAgente.getPropertiesconexion().getRespaldoArchivos());
		this.tipoSisOp = this.configuracionAgente.getSOperativo();
	}

	/**
	 * Outside the general operating hours it returns without listing anything. A BusinessException
	 * from the hour check or from listing is recorded with no file name and no identifier. Errors
	 * for a single file are handled inside procesamientoArchivo, so one bad file does not stop the
	 * others.
	 */
	public void flujoEnvioArchivo() {

		try {
			if (!validadorReglasOperacionService.validarHorarioOperacionGeneral()) {
				return;
			}
			preparacionEnvio();
		} catch (BusinessException ex) {
			controlExepciones(ex);
		}
	}

	private void preparacionEnvio() {

		File[] ficheros = obtencionListaArchivos();
		// listFiles returns null when the path is not a directory or cannot be read, and that case
		// is treated the same as an empty directory.
		if (ficheros == null || ficheros.length == 0) {
			log.getLoggerInfo(MODULO, "No hay archivos por enviar en este momento", "I1-preparacionEnvio");
		} else {
			manejadorListaArchivo(ficheros);
		}
	}

	private File[] obtencionListaArchivos() {

		log.getLoggerInfo(MODULO, "Obteniendo los archivos por enviar", "I1-obtencionListaArchivos");
		String directorio = configuracionAgente.getDirectorioPadre().concat(File.separator)
				.concat(configuracionAgente.getPropertiesconexion().getEnvio());
		// The combined path goes through validarPath before the File is built. Every entry it
		// returns is processed, including subdirectories.
		File fDirectorio = new File(ValidacionZalbetro.obtenerValidador().validarPath(directorio));
		return fDirectorio.listFiles();
	}

	private void manejadorListaArchivo(final File[] listaArchivos) {

		log.getLoggerInfo(MODULO, "Se encontraron " + listaArchivos.length + " archivos", "I1-manejadorListaArchivo");
		// Files are handled in the order listFiles returns them, and File.listFiles guarantees no
		// particular order.
		for (final File fichero : listaArchivos) {
			procesamientoArchivo(fichero);
		}
	}

	/**
	 * The original in the outgoing directory is never deleted here. It ends in historico after a
	 * successful send, in respaldo after a rejection or failure, or stays in place.
	 * identificadorUnico starts empty, so an error raised during validation is recorded without an
	 * identifier.
	 */
	private void procesamientoArchivo(final File fichero) {

		String identificadorUnico = "";
		Archivo archivo = null;
		final String nombreFichero = fichero.getName();

		try {
			log.getLoggerInfo(MODULO, "Procesando el archivo " + nombreFichero, "I1-procesamientoArchivo");
			archivo = validacionDeArchivo(fichero);

			// A null result means the file broke a validation rule. It is moved to backup and no
			// error entry is recorded.
			if (archivo == null) {
				log.getLoggerInfo(MODULO, "Se moverá el archivo '" + nombreFichero + "' al directorio " + directorioRespaldo
						+ " debido a que no cumplió con alguna de las reglas de validación", "I2-procesamientoArchivo");
				FileUtils.moverArchivo(fichero.getParent(), directorioRespaldo, nombreFichero, true);
				return;
			}

			// The identifier is captured before encryption replaces archivo, so the catch block
			// can still report it if a later step fails.
			identificadorUnico = archivo.getUUID();
			final String nombreFinalArchivo = archivo.getNombreArchivo();

			log.getLoggerInfo(MODULO, "Encriptando el archivo " + nombreFinalArchivo, "I3-procesamientoArchivo");
			// Each step returns a new Archivo that replaces the variable, so archivo always points
			// at the newest working file for the upload and for cleanup in finally.
			archivo = encriptadoServicePort.encriptarArchivo(archivo, configuracionAgente);

			log.getLoggerInfo(MODULO, "Compactando el archivo " + nombreFinalArchivo, "I4-procesamientoArchivo");
			archivo = compactadoDescompactadoService.compactarArchivoAEnviar(archivo, configuracionAgente.getDirectorioPadre());

			// The connection is checked only after encryption and compaction, so a working file
			// may already exist when the server is unreachable. The finally block removes it.
			if (!verificacionConexion()) {
				log.getLoggerInfo(MODULO, "El archivo '" + nombreFinalArchivo
						+ "' no se pudo enviar debido a que no se puede establecer conexión con el servidor. Moviendo a la carpeta de respaldo: "
						+ directorioRespaldo, "I5-procesamientoArchivo");
				FileUtils.moverArchivo(fichero.getParent(), directorioRespaldo, nombreFichero, true);
				return;
			}

			log.getLoggerInfo(MODULO, "Enviando el archivo " + nombreFinalArchivo, "I6-procesamientoArchivo");
			// The exception thrown here is handled by the catch below. That catch records it with
			// the file name and the identifier captured earlier.
			if (!envioArchivo(archivo)) {
				log.getLoggerInfo(MODULO, "El archivo '" + nombreFichero + "' no se pudo enviar. Moviendo a la carpeta de respaldo: "
						+ directorioRespaldo, "I7-procesamientoArchivo");
				FileUtils.moverArchivo(fichero.getParent(), directorioRespaldo, nombreFichero, true);
				throw new EnvioArchivoException("El archivo '" + nombreFichero + "' no se pudo enviar hacía el servicio");
			}

			log.getLoggerInfo(MODULO, "Realizando el respaldo del archivo enviado en "
					+ configuracionAgente.getPropertiesconexion().getEnvioHistoricos(), "I8-procesamientoArchivo");

			FileUtils.moverArchivo(fichero.getParent(), directorioHistorico + "/", nombreFichero, true);

			log.getLoggerInfo(MODULO, "Finaliza el procesamiento del envío de archivo para: " + nombreFinalArchivo, "I9-procesamientoArchivo");
		} catch (BusinessException ex) {
			log.getLoggerInfo(MODULO, "Debido al error : " + ex.getMessage() + " se moverá el archivo "
					+ nombreFichero + " a la carpeta de respaldo", "I9-procesamientoArchivo");
			FileUtils.moverArchivo(fichero.getParent(), directorioRespaldo, nombreFichero, true);
			controlExepciones(ex, nombreFichero, identificadorUnico);
		} finally {
			// archivo has been reassigned by encryption and compaction, so this deletes the latest
			// working file. It is skipped when validation returned null, an exception came before
			// any Archivo existed, or archivo still holds the original because encryption failed: the
			// original is never deleted here, it is moved to respaldo or historico or stays in envio.
			if (!Objects.isNull(archivo) && !Objects.isNull(archivo.getArchivo()) && !fichero.equals(archivo.getArchivo())) {
				if (archivo.getArchivo().exists() && !archivo.getArchivo().delete()) {
					log.getLoggerError(MODULO, "No se puede eliminar el archivo: " + archivo.getNombreArchivo(),
							"E1-procesamientoArchivo");
				}
			}
		}
	}

	/**
	 * Used when there is no file context. Because of Java string concatenation, messages that
	 * include the file name will show "null".
	 */
	private void controlExepciones(BusinessException ex) {

		controlExepciones(ex, null, null);
	}

	/**
	 * Picks a message prefix by checking the exception's runtime type, using the first instanceof
	 * that matches. Any other BusinessException subtype gets a generic message that leaves out
	 * ex.getMessage(). The identifier, which may be null or empty, is passed on to
	 * registroArchivoLogError.
	 */
	private void controlExepciones(final BusinessException ex,
								   final String nombreFichero,
								   final String identificadorUnico) {

		String mensajeError;

		if (ex instanceof ValidacionReglasException) {
			mensajeError = "Ocurrió un error en la validación de reglas de operación debido a: " + ex.getMessage();
		} else if (ex instanceof TrazabilidadException) {
			mensajeError = "Error al enviar la trazabilidad al servicio. Archivo relacionado: "
					+ nombreFichero + ". " + ex.getMessage();
		} else if (ex instanceof EncriptadoException) {
			mensajeError = "Se enviará el archivo log ya que ocurrió un error en el proceso de encriptación del archivo: "
					+ nombreFichero + ". " + ex.getMessage();
		} else if (ex instanceof CompactadoException) {
			mensajeError = "Se enviará el archivo log ya que ocurrió un error en el proceso de compactación del archivo: "
					+ nombreFichero + ". " + ex.getMessage();
		} else if (ex instanceof EnvioArchivoException) {
			mensajeError = "Se enviará el archivo log ya que ocurrió un error en el proceso de enviar el archivo: "
					+ nombreFichero + ". " + ex.getMessage();
		} else if (ex instanceof LogErroresException) {
			mensajeError = "No se pudo enviar el log de errores debido a: " + ex.getMessage();
		} else {
			//Este código se ejecuta en caso de que sea algún otro error
			mensajeError = "Se enviará el archivo log ya que ocurrió un error inesperado en el proceso de envío del archivo: "
					+ nombreFichero;
		}

		log.registroArchivoLogError(MODULO, mensajeError, "E1-controlExepciones", identificadorUnico);
	}


	/**
	 * Returns the Archivo built by the validation service, or null when the file is rejected. A
	 * BusinessException is passed on to the caller.
	 */
	private Archivo validacionDeArchivo(File fichero) throws BusinessException {

		String nombreArchivo = fichero.getName();
		log.getLoggerInfo(MODULO, "Comenzando a evaluar el archivo " + nombreArchivo, "I1-validacionDeArchivo");

		return validadorReglasOperacionService.validarArchivo(fichero);
	}

	/**
	 * The result depends only on parametriaService.validarConexionServidor(). The hostname field
	 * is refreshed from the parameters on each call.
	 */
	private boolean verificacionConexion() {

		log.getLoggerInfo(MODULO, "Validando conexión con el servidor", "I1-verificacionConexion");

		hostname = configuracionAgente.getParametriaSistema().getNombreServidor();
		if (!parametriaService.validarConexionServidor()) {
			log.getLoggerError(MODULO, "No se pudo establecer conexión con el servidor", "E1-verificacionConexion");
			return false;
		}

		log.getLoggerInfo(MODULO,  "Conexión exitosa con el servidor", "I2-verificacionConexion");
		return true;
	}

	/**
	 * Attempts the upload up to numIntentos times and stops at the first success. For example,
	 * with numIntentos = 3 where attempts 1 and 2 fail and attempt 3 succeeds, traceability
	 * records 3 with the success status.
	 */
	private boolean envioArchivo(final Archivo archivo) throws BusinessException {

		// getNumeroIntentos returns an Integer. If it is null, the loop comparison unboxes it and
		// throws NullPointerException.
		numIntentos = configuracionAgente.getParametriaSistema().getNumeroIntentos();
		log.getLoggerInfo(MODULO, "Número de intentos permitidos para el envío del archivo: "
				+ numIntentos, "I1-envioArchivo");

		boolean exito = false;
		String nombreFile = archivo.getNombreArchivo();

		int intentos = 1;
		// The counter is declared outside the loop because its final value is reported to
		// trazabilidad. On success it is the attempt that worked; when every attempt fails it ends
		// at numIntentos + 1, so the error status is recorded with one less: 3 with numIntentos =
		// 3, and 0 with numIntentos = 0, when no attempt is made.
		for (; intentos <= numIntentos; intentos++) {

			log.getLoggerInfo(MODULO, "Conectando con el servicio de envío de archivos", "I2-envioArchivo");
			// A new token is requested on every attempt, so a retry does not reuse one that
			// failed.
			String token = autenticacionService.obtenerToken();
			exito = transferenciaArchivosService.envioArchivo(archivo,
											configuracionAgente.obtenerURLServicio(EndpointEnum.ENDPOINT_ENVIO_ARCHIVO.getNombreServicio()), token);

			if (!exito) {
				// Shows how many attempts remain: with 3 allowed, a failed first attempt reports 2
				// and a failed last attempt reports 0.
				log.getLoggerError(MODULO, "El archivo " + nombreFile + " no se pudo enviar. Quedan "
						+ (numIntentos - intentos), "E2-envioArchivo");
			} else {
				log.getLoggerInfo(MODULO, "El archivo se envió correctamente",
						"I3-envioArchivo");

				// The sent working file is deleted right away. When the caller's finally block
				// runs later, exists() is false and it skips the deletion.
				if (archivo.getArchivo().exists() && !archivo.getArchivo().delete()) {
					log.getLoggerError(MODULO, "No se puede eliminar el archivo",
							"E1-envioArchivo");
				}

				log.getLoggerInfo(MODULO, "Registrando en trazabilidad el estatus: "
						+ EstatusArchivoEnum.ENVIO_CON_EXITO, "I4-envioArchivo");
				// The file is already sent: a failed record is logged and the file still counts as sent.
				try {
					trazabilidadService.envioTrazabilidad(archivo, nombreFile, intentos,
							EstatusArchivoEnum.ENVIO_CON_EXITO.getClaveEstatuArchivo());
				} catch (BusinessException ex) {
					controlExepciones(ex, nombreFile, archivo.getUUID());
				}
				break;
			}
		}

		// Unlike the success path, a BusinessException from this record is not caught here. It
		// goes up to procesamientoArchivo's catch and skips the return below.
		if (!exito) {
			log.getLoggerInfo(MODULO, "Registrando en trazabilidad el estatus: "
					+ EstatusArchivoEnum.ENVIO_CON_ERROR, "I5-envioArchivo");
			trazabilidadService.envioTrazabilidad(archivo, nombreFile, intentos - 1,
					EstatusArchivoEnum.ENVIO_CON_ERROR.getClaveEstatuArchivo());
		}

		// A false result makes the caller move the original to backup and raise
		// EnvioArchivoException.
		return exito;
	}
}
