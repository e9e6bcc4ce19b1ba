package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Respuesta;

public interface EnvioArchivosPersistence {

	/**
	 * Like envioArchivo, this call takes the token from the caller. The identifier is requested
	 * for one file name, operation key, emisora and consecutive number of the company.
	 */
	public Respuesta obtenerIdentificadorUnicoMovimiento(String urlSolicitudIdentificador, String claveEmpresa,String nombreArchivo, String claveOperacion, String claveEmisora, String consecutivo, String token) throws BusinessException;
	
	public boolean envioArchivo(Archivo archivoRequest, String urlEnvioArchivo, String token) throws BusinessException;
}
