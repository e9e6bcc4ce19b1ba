/*
 * Purging port: it takes a reference date, day counts for regular and historical files, and a run
 * mode, and returns a boolean.
 */
package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;

public interface DepuracionServicePort {
	
	public boolean depurarArchivosAgente(String fechaRef, int diasDepuracion, int diasDepuracionHistoricos, String modoEjecucion);
	
	public void setConfiguracionAgente(ConfiguracionGlobal configuracionGlobal);

}
