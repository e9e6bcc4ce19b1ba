package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.Configuracion;

public interface EncriptadoDesencriptadoService {
	
	/**
	 * The properties contents come from the caller, but descifradoIdentidadProperties takes only a path.
	 */
	public void cifradoIdentidadProperties(String directorio, byte[] propertiesLocalDatos, byte[] propertiesConexionDatos) throws BusinessException;
	public Configuracion descifradoIdentidadProperties(String directorio) throws BusinessException;

}
