/*
 * Traceability port configured through setConfiguracionGlobal and used to report the state of one
 * file.
 */
package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;

public interface TrazabilidadService {
	
	public void setConfiguracionGlobal(ConfiguracionGlobal configuracionGlobal);
	/**
	 * Unlike the persistence port, it takes no URL, token or maximum number of attempts, so those
	 * come from the configuration.
	 */
	public boolean envioTrazabilidad(Archivo archivoRequest, String nombreArchivoRespuesta, int numeroIntentos, int claveEstatusArchivoAgente) throws BusinessException ;

}
