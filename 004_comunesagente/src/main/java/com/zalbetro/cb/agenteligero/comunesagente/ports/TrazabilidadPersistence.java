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
	 * The attempt number and the maximum number of attempts come from the caller, not from
	 * configuration.
	 */
	public boolean envioTrazabilidad(Trazabilidad trazabilidad,  String urlTrazabilidad, String token, int numeroIntentos, int maximoIntentos) throws BusinessException;
}
