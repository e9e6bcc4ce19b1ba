package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;

/**
 * 
 * Interface ubicada en el core que determinará los métodos que la implementación debe contener.
 *
 */
public interface ActualizadorService {
	/**
	 * verificarActualizacion takes no arguments, so its settings come from setConfiguracion, which
	 * is called first.
	 */
	public void verificarActualizacion();
	public void setConfiguracion(ConfiguracionGlobal configuracionGlobal);

}
