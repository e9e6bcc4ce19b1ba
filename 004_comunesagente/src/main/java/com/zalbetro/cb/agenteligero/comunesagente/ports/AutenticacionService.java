/*
 * Token port for the core; unlike the persistence port, it takes no credentials, only
 * configuration through setConfiguracion.
 */
package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;

public interface AutenticacionService {
	
	public String obtenerToken();
	public void setConfiguracion(ConfiguracionGlobal configuracionGlobal);

}
