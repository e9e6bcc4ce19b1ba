package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.RecepcionArchivoException;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.ArchivoGenerico;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.RutasArchivo;

import java.util.List;

/**
 * Interface que debe ser implementada en la capa de persistencia
 * para utilizar a los servicios de recepción de archivos
 * 
 *
 */

public interface RecepcionArchivosPersistence {

	/**
	 * The caller sets the attempt count and timeout for the status query. The result lists the
	 * file paths reported by the external service.
	 */
	public List<RutasArchivo> consultarArchivosEstatus (int numeroIntentos, int timeOut, String urlConsultaEstadoRespuesta, String token) throws RecepcionArchivoException;
	public ArchivoGenerico recibirArchivo (String urlDescargaRespuesta, String nombreArchivo, String nombreArchivoRespuesta, String token) throws RecepcionArchivoException;
}
