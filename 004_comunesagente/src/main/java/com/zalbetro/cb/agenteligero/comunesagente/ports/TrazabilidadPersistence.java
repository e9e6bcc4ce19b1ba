package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.trazabilidad.Trazabilidad;

/**
 * Interface  comunicación a persistence de trazabilidad de operaciones
 * 
 *
 */
public interface TrazabilidadPersistence {

	/**
	 * The retry count and the wait time come from the caller, not from configuration.
	 */
	public boolean envioTrazabilidad(Trazabilidad trazabilidad,  String urlTrazabilidad, String token, int numeroIntentos, int tiempoEspera) throws BusinessException;
}
