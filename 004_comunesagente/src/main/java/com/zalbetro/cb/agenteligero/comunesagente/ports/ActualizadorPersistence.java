package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.ActualizacionException;
import com.zalbetro.cb.agenteligero.comunesagente.models.VersionAgente;
import com.zalbetro.cb.agenteligero.comunesagente.models.actualizacion.Componente;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.ArchivoGenerico;

import java.util.List;
import java.util.Map;

/**
 * Interface de la capa de persistencia para la actualización del agente.
 *
 */
public interface ActualizadorPersistence {

	/**
	 * Every call takes the token from the caller, and this port holds no credentials. numIntentos
	 * lets the caller set how many attempts a remote call may take.
	 */
	public List<Componente> validarVersion (Map<String, String> queryParams, String urlValidarVersion, int numIntentos, String proceso, String token) throws ActualizacionException;
	public ArchivoGenerico descargarComponente (int numIntentos, String pathDescarga, String url, String proceso, String token) throws ActualizacionException;
	public boolean registroVersionAgente (VersionAgente versionAgente, String url, String token) throws ActualizacionException;
}
