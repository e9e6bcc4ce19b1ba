package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.AutenticacionException;

import java.util.List;

/**
 * Interface ubicada en la capa de persistence para la autenticación al servicio externo
 *
 */
public interface AutenticacionPersistence {
	
	/**
	 * All credentials and the endpoint paths used as scopes are passed on each call, and this port
	 * keeps no configuration.
	 */
	public String obtenerToken(String urlToken, String userToken, String passwordToken, String claveCliente, String tokenBasico, List<String> scopes) throws AutenticacionException;
}
