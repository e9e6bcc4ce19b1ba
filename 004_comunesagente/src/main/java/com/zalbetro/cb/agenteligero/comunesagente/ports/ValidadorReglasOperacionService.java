/*
 * Operation-rules port: one check for the general operating schedule and one for an input file;
 * both may throw BusinessException.
 */
package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;

import java.io.File;

public interface ValidadorReglasOperacionService {

	public boolean validarHorarioOperacionGeneral()throws BusinessException ;
	
	/**
	 * Returns an Archivo rather than a boolean, so a passed check also yields the model that is
	 * handed on.
	 */
	public Archivo validarArchivo(File archivoInput)throws BusinessException;
	
 	public void setConfiguracion(ConfiguracionGlobal configuracionGlobal);
}
