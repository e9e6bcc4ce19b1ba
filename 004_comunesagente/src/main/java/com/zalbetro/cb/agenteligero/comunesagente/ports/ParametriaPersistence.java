package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaEmpresa;

public interface ParametriaPersistence {

	/**
	 * This call takes user and password, whereas consultarPingExterno needs a token, so parameters
	 * can be read before authenticating.
	 */
	public ParametriaEmpresa obtenerParametriaEnPersistence(String usuario, String password, String urlConsultarParametria) throws BusinessException;
	public boolean consultarPingExterno(String urlPingExterno, String token) throws BusinessException;
}
