/*
 * Encryption port with a single method that maps one Archivo to another; the configuration is
 * passed on each call, and failures surface as BusinessException.
 */
package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;

public interface EncriptadoServicePort {
	
	public Archivo encriptarArchivo(Archivo archivo, ConfiguracionGlobal configuracionGlobal) throws BusinessException;

}
