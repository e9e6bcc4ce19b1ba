package com.zalbetro.cb.agenteligero.comunesagente.services;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.DesencriptadoException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.ParametriaException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.RecepcionArchivoException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.ParametroSistemaEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaSFTP;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TransferenciaArchivosSFTPService;
import com.zalbetro.cb.agenteligero.comunesagente.security.DecryptedPpk;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Implementacion encargada de definir la logica de negocio para obtener los archivos del servidor SFTP
 */
public final class TransferenciaArchivosSFTPServiceImpl implements TransferenciaArchivosSFTPService {

	private static final String MODULO = "RecepcionSFTPServiceImpl";

	private final LogErroresService logErroresService;
	private ConfiguracionGlobal configuracionGlobal;
	private ParametriaSFTP parametriaSFTP;
	private Session sesionServidor;
	private ChannelSftp canalSftp;

	public TransferenciaArchivosSFTPServiceImpl(LogErroresService logErroresService) {
		this.logErroresService = logErroresService;
	}

	@Override
	public void setConfiguracion(ConfiguracionGlobal configuracionGlobal) {
		this.configuracionGlobal = configuracionGlobal;
	}

	/**
	 * Se ocupa de obtener y validar la existencia de todos los insumos necesarios para
	 * establecer la conexión al servidor SFTP, en caso de encontrar alguna irregularidad, no continuará y no
	 * se ejecutará ninguna otra acción.
	 *
	 * @return <code>true</code> sí todos los insumos son completos
	 * <code>false</code> sí ocurre alguna excepción al obtenerlos
	 */
	private boolean validarInsumosNecesarios() {
		logErroresService.getLoggerInfo(MODULO, "Validando los insumos necesarios para la conexión al servidor SFTP", "I1-validarInsumosNecesarios");
		try {
			// setConfiguracion must be called first. A null configuration fails here with a
			// NullPointerException that this method does not catch, so it escapes instead of
			// returning false.
			String rutaComponenteSftp = configuracionGlobal.getDirectorioPadre().concat(File.separator)
					.concat(configuracionGlobal.getPropertiesconexion().getSecurity());
			String llaveSftp = rutaComponenteSftp.concat(configuracionGlobal.obtenerParametroSistemaStr(ParametroSistemaEnum.NOMBRE_LLAVE_ACCESO_SFTP.getClave()));

			// Only the key file's existence is checked, and a missing key stops before any other
			// parameter is read.
			if(!new File(llaveSftp).exists()){
				logErroresService.registroArchivoLogError(MODULO, "No se encontró la llave SSH para establecer conexión con el servidor SFTP", "E1-validarInsumosNecesarios", null);
				return false;
			}

			// A new ParametriaSFTP replaces the previous one on every call, so each reconnection
			// rereads all parameters. Any ParametriaException from these reads is logged and
			// turned into false.
			parametriaSFTP = new ParametriaSFTP();
			parametriaSFTP.setDirectorioLlaveAcceso(rutaComponenteSftp);
			parametriaSFTP.setNombreLlaveAcceso(configuracionGlobal.obtenerParametroSistemaStr(ParametroSistemaEnum.NOMBRE_LLAVE_ACCESO_SFTP.getClave()));
			parametriaSFTP.setNombreJksAccesoLlave(configuracionGlobal.obtenerParametroSistemaStr(ParametroSistemaEnum.NOMBRE_JKS_ACCESO_LLAVE_SFTP.getClave()));
			parametriaSFTP.setPassArchivoJks(configuracionGlobal.obtenerParametroSistemaStr(ParametroSistemaEnum.PASS_ARCHIVO_JKS.getClave()));
			parametriaSFTP.setUsuario(configuracionGlobal.obtenerParametroSistemaStr(ParametroSistemaEnum.USUARIO_SFTP.getClave()));
			parametriaSFTP.setIpServidor(configuracionGlobal.obtenerParametroSistemaStr(ParametroSistemaEnum.IP_SERVIDOR_SFTP.getClave()));
			parametriaSFTP.setPuertoServidor(configuracionGlobal.obtenerParametroSistemaInt(ParametroSistemaEnum.PUERTO_SERVIDOR_SFTP.getClave()));
			parametriaSFTP.setDirectorioEntradaServidor(configuracionGlobal.obtenerParametroSistemaStr(ParametroSistemaEnum.DIRECTORIO_ENTRADA_SFTP.getClave()));
			parametriaSFTP.setExpresionRegularArchivo(configuracionGlobal.obtenerParametroSistemaStr(ParametroSistemaEnum.EXPRESION_REGULAR_SFTP.getClave()));
			parametriaSFTP.setStrictHostKeyChecking(configuracionGlobal.obtenerParametroSistemaStr(ParametroSistemaEnum.STRICT_HOST_KEY_CHECKING_SFTP.getClave()));
		} catch (ParametriaException ex) {
			logErroresService.registroArchivoLogError(MODULO, "No se ha podido establecer de manera correcta los datos para la conexión de SFTP debido a: " + ex.getMessage(),
					"E2-validarInsumosNecesarios", null);
			return false;
		}
		logErroresService.getLoggerInfo(MODULO, "Termina validación de insumos para la configuración con éxito", "I2-validarInsumosNecesarios");
		return true;
	}

	/**
	 * Abre una nueva conexión con el Servidor SFTP
	 *
	 * @return <code>true</code> sí se pudo establecer la conexión
	 * <code>false</code> de otra manera
	 */
	@Override
	public boolean abrirConexion() {
		if (!validarInsumosNecesarios()) {
			return false;
		}

		logErroresService.getLoggerInfo(MODULO, "Abriendo la conexión al servidor SFTP: "+parametriaSFTP.getIpServidor(), "I1-abrirConexion");
		// Releases any earlier channel and session before the fields are overwritten, so
		// reconnecting from validarConexion does not leave the old session open.
		cerrarConexion();

		JSch jSch = new JSch();
		try {
			String rutaDecryptedPpk = new DecryptedPpk().getDecryptedAccessKey(parametriaSFTP.getDirectorioLlaveAcceso(),
					parametriaSFTP.getNombreLlaveAcceso(),
					parametriaSFTP.getNombreJksAccesoLlave(),
					parametriaSFTP.getPassArchivoJks());
			jSch.addIdentity(rutaDecryptedPpk);

			sesionServidor = jSch.getSession(parametriaSFTP.getUsuario(), parametriaSFTP.getIpServidor(), parametriaSFTP.getPuertoServidor());
			sesionServidor.setConfig("StrictHostKeyChecking", parametriaSFTP.getStrictHostKeyChecking());
			sesionServidor.setConfig("PreferredAuthentications", "publickey,keyboard-interactive,password");
			// Waits up to 30,000 ms, that is 30 seconds, for the session to connect.
			sesionServidor.connect(30_000);

			Channel canal = sesionServidor.openChannel("sftp");
			canal.connect();
			// The field is set only after the channel connects. If the channel fails, canalSftp
			// stays null, so the next validarConexion reconnects and cerrarConexion drops the
			// half-open session.
			canalSftp = (ChannelSftp) canal;
		} catch (JSchException | DesencriptadoException ex) {
			logErroresService.registroArchivoLogError(MODULO, "No se pudo abrir la conexión al servidor SFTP debido a: " + ex.getMessage(), "E1-abrirConexion", null);
			// The stack trace goes to the info log, not the error log.
			logErroresService.getLoggerInfo(MODULO, Arrays.toString(ex.getStackTrace()), "I2-abrirConexión");
			return false;
		}

		logErroresService.getLoggerInfo(MODULO, "La conexión al servidor SFTP fue éxitosa", "I3-abrirConexion");
		return true;
	}

	/**
	 * Realiza la descarga del archivo y procede a crear el archivo destinado para el procesamiento durante la invocación de los servicios.
	 *
	 * @param archivo Entidad que contiene la información del archivo.
	 * @throws RecepcionArchivoException sí ocurre alguna excepción al procesar la información de la entidad {@link Archivo}
	 */
	@Override
	public File recibirArchivo(Archivo archivo) throws BusinessException {
		logErroresService.getLoggerInfo(MODULO, "Descargando el archivo " + archivo.getNombreArchivo() + " del servidor SFTP", "I1-recibirArchivo");
		File archivoTemporal = null;
		try {
			// A failed reconnection is raised as an SftpException, so it reaches the same handler
			// and leaves as a RecepcionArchivoException.
			if (!validarConexion()) {
				throw new SftpException(0, "No se pudo restablecer la conexión al canal SFTP");
			}
			// The file name is used as the temp file prefix. File.createTempFile rejects prefixes
			// shorter than three characters with an IllegalArgumentException that is not caught
			// here. A null suffix gives the ".tmp" ending.
			archivoTemporal = File.createTempFile(archivo.getNombreArchivo(), null);
			// The file is deleted when the download fails or, at the latest, when the JVM exits.
			// Until then the caller owns the returned copy.
			archivoTemporal.deleteOnExit();
			// The remote path always uses "/", whatever the local File.separator is.
			canalSftp.get(parametriaSFTP.getDirectorioEntradaServidor()
					.concat("/")
					.concat(archivo.getNombreArchivo())
					, archivoTemporal.getAbsolutePath()
			);
			return archivoTemporal;
		} catch (SftpException ex) {
			if (archivoTemporal != null) archivoTemporal.delete();
			logErroresService.getLoggerError(MODULO, "Ocurrió un error al obtener el archivo " + archivo.getNombreArchivo() + " del servidor SFTP debido a: " + ex.getMessage(), "E1-recibirArchivo");
			throw new RecepcionArchivoException("Ocurrió un error al obtener el archivo " + archivo.getNombreArchivo() + " del servidor SFTP debido a: " + ex.getMessage());
		} catch (IOException ex) {
			logErroresService.getLoggerError(MODULO, "Ocurrió un error al obtener los bytes del archivo" + archivo.getNombreArchivo() + " obtenido del servidor SFTP debido a: " + ex.getMessage(), "E2-recibirArchivo");
			throw new RecepcionArchivoException("Ocurrió un error al obtener los bytes del archivo" + archivo.getNombreArchivo() + " obtenido del servidor SFTP debido a: " + ex.getMessage());
		}

	}

	/**
	 * Dependiendo de la respuesta, elimina el archivo del servidor SFTP
	 *
	 * @param archivo Entidad que contiene la información del archivo.
	 * @return <code>true</code> sí el archivo fue eliminado con éxito
	 * <code>false</code> sí ocurre una excepción al tratar de eliminar el archivo
	 */
	@Override
	public boolean borrarArchivo(Archivo archivo) {
		logErroresService.getLoggerInfo(MODULO, "Eliminando el archivo " + archivo.getNombreArchivo() + " del servidor SFTP", "I1-recibirArchivo");
		String directorioRemoto = parametriaSFTP.getDirectorioEntradaServidor()
				.concat("/")
				.concat(archivo.getNombreArchivo());

		try {
			if (!validarConexion()) {
				throw new SftpException(0, "No se pudo restablecer la conexión al canal SFTP");
			}
			// The listing is checked as text, so rm runs only if the name appears anywhere in it.
			// A missing path or any failure from ls or rm is logged and returns false. If the name
			// is absent, true is returned and nothing is deleted.
			String directorioComprobar = canalSftp.ls(directorioRemoto).toString();
			if (directorioComprobar.contains(archivo.getNombreArchivo())) {
				canalSftp.rm(directorioRemoto);
			}
		} catch (SftpException ex) {
			logErroresService.registroArchivoLogError(MODULO, "Ocurrió un error al eliminar el archivo " + archivo.getNombreArchivo() + " del servidor SFTP debido a: " + ex.getMessage(),
					"E1-borrarArchivo", null);
			return false;
		}

		return true;
	}

	/**
	 * Verifica la conexión
	 */
	private boolean validarConexion() {
		// Reuse needs both channel and session non-null and connected. Otherwise a full reconnect
		// is attempted, which reads every parameter again.
		if (canalSftp != null && sesionServidor != null && canalSftp.isConnected() && sesionServidor.isConnected()) {
			// Sí ya hay una conexión activa, la reutilizamos
			return true;
		} else {
			// Sí la sesión no está activa, debemos reconectar
			logErroresService.getLoggerInfo(MODULO, "Sesión cerrada inesperadamente. Intentando reconectar...", "I1-validarConexion");
			return abrirConexion();
		}
	}

	/**
	 * Se ocupa de cerrar la conexión de SFTP
	 */
	@Override
	public void cerrarConexion() {
		// Each resource is closed in its own try, so a failure on the channel still lets the
		// session disconnect. The finally blocks null the fields even when closing fails, which
		// makes validarConexion open a new connection next time.
		try {
			if(canalSftp != null){
				canalSftp.exit();
			}
		} catch (Exception ex) {
			logErroresService.getLoggerError(MODULO, "Se ha producido un error al tratar de cerrar la conexión SFTP debido a: " + ex.getMessage(), "E1-cerrarConexion");
		} finally {
			canalSftp = null;
		}

		try {
			if(sesionServidor != null){
				sesionServidor.disconnect();
			}
		} catch (Exception ex) {
			logErroresService.getLoggerError(MODULO, "Se ha producido un error al tratar de cerrar la conexión SFTP debido a: " + ex.getMessage(), "E2-cerrarConexion");
		} finally {
			sesionServidor = null;
		}
	}
}
