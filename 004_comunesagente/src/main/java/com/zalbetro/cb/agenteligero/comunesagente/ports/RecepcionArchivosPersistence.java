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
	 * The status query asks for the company's files in the given file status. The result lists the
	 * file paths reported by the external service.
	 */
	public List<RutasArchivo> consultarArchivosEstatus (int claveEmpresa, int claveEstatusArchivo, String urlConsultaEstadoRespuesta, String token) throws RecepcionArchivoException;
	public ArchivoGenerico recibirArchivo (String identificadorUnico, String nombreArchivo, String urlDescargaRespuesta, String token) throws RecepcionArchivoException;
}
