package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaEmpresa;

public interface ParametriaPersistence {

	/**
	 * Like consultarPingExterno, this call takes the token from the caller; the parameters read
	 * are those of the given company.
	 */
	public ParametriaEmpresa obtenerParametriaEnPersistence(String urlConsultarParametria, String claveEmpresa, String token) throws BusinessException;
	public boolean consultarPingExterno(String urlPingExterno, String token) throws BusinessException;
}
