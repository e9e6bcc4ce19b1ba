/*
 * SFTP port built around a connection: abrirConexion opens it, recibirArchivo and borrarArchivo
 * each act on one file, and cerrarConexion closes it.
 */
package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;

import java.io.File;

public interface TransferenciaArchivosSFTPService {

	public boolean abrirConexion()throws BusinessException;
	
	public File recibirArchivo(Archivo archivoDescargar)throws BusinessException ;
	
	public boolean borrarArchivo(Archivo archivoBorrar) throws BusinessException;

	/**
	 * This is the only method that declares no checked exception, so it can be called from a
	 * finally block after a failed transfer.
	 */
	public void cerrarConexion();
	
	public void setConfiguracion(ConfiguracionGlobal configuracionGlobal);
}
