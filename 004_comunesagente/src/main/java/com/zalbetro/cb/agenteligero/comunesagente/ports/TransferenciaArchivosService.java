package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.ArchivoGenerico;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.RutasArchivo;

import java.util.List;

/**
 * Contiene los métodos de recepción y de envio, así como el listado del estado de los
 * archivos, el cual se identifica con el servicio externo
 * 
 *
 */
public interface TransferenciaArchivosService {
	
	public boolean envioArchivo(Archivo archivoEnvio, String urlEnvio, String token)throws BusinessException ;

	/**
	 * Takes the same arguments in the same order as RecepcionArchivosPersistence.recibirArchivo:
	 * the unique identifier, the file name, the URL and the token.
	 */
	public ArchivoGenerico descargaArchivoRespuesta(String identificadorUnico, String nombreArchivo, String urlDescargaRespuesta, String token) throws BusinessException;
	
	/**
	 * Same parameters as the persistence port, but it throws BusinessException instead of
	 * RecepcionArchivoException.
	 */
	public List<RutasArchivo> consultarArchivosEstatus(int claveEmpresa, int claveEstatusArchivo, String urlConsultaEstadoRespuesta, String token) throws BusinessException;
	
}
