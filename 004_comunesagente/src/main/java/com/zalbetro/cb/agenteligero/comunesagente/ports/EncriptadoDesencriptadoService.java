package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.Configuracion;

public interface EncriptadoDesencriptadoService {
	
	/**
	 * semilla and iv come from the caller, but descifradoIdentidadProperties takes only a path.
	 */
	public void cifradoIdentidadProperties(String rutaConfiguracion, byte[] semilla, byte[] iv) throws BusinessException;
	public Configuracion descifradoIdentidadProperties(String rutaProperties) throws BusinessException;

}
