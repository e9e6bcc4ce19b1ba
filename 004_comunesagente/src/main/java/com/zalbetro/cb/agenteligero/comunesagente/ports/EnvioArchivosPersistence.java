package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Respuesta;

public interface EnvioArchivosPersistence {

	/**
	 * This call uses user and password directly, while envioArchivo takes a token, so the
	 * identifier request needs no earlier token.
	 */
	public Respuesta obtenerIdentificadorUnicoMovimiento(String usuario, String password,String urlSolicitudIdentificador, String claveServicio, String concepto, String tipoUsuario, String tipoOperacion) throws BusinessException;
	
	public boolean envioArchivo(Archivo archivoRequest, String urlEnvioArchivo, String token) throws BusinessException;
}
