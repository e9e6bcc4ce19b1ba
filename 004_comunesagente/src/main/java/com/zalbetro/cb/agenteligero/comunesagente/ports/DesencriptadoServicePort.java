/*
 * Decryption port that receives the ConfiguracionGlobal on every call instead of through a setter,
 * as most other service ports do.
 */
package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.RutasArchivo;

import java.util.List;

public interface DesencriptadoServicePort {
	
	/**
	 * Takes a list of encrypted file paths plus a zip name, a response file type and a list of
	 * file types, and returns paths, so one call handles a batch.
	 */
	public List<RutasArchivo> descifrarListArchivos(List<RutasArchivo> archivosEncriptados, String nombreZip, String tipoArchivoRespuesta, String[] listaTiposArchivos, ConfiguracionGlobal configuracionGlobal) throws BusinessException;
	public Archivo descifrarArchivoEdc(Archivo archivo, ConfiguracionGlobal configuracionGlobal) throws BusinessException;

}
