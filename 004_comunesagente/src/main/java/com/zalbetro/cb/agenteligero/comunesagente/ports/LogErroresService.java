/*
 * Logging port for the core: info and error entries share the module, message and code arguments,
 * and registroArchivoLogError adds a unique identifier so the entry can be tied to a file.
 */
package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;

public interface LogErroresService {

	public void getLoggerError(String modulo, String mensaje, String codigo);
	public void getLoggerInfo(String modulo, String mensaje, String codigo);
	public void registroArchivoLogError(String modulo, String mensaje, String codigo, String identificadorUnico);
	public void loggerSeparadorProcesos(String proceso, boolean inicioProceso);
	public void setConfiguracion(ConfiguracionGlobal configuracionGlobal);
	
}
