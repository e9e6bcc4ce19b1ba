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
	 * Every call takes the token from the caller, and this port holds no credentials. The company
	 * key and the operating system name the installation whose components are checked or fetched.
	 */
	public List<Componente> validarVersion (Map<String, String> hashesComponentes, String urlValidarVersion, int claveEmpresa, String sistemaOperativo, String token) throws ActualizacionException;
	public ArchivoGenerico descargarComponente (int claveEmpresa, String nombreComponente, String sistemaOperativo, String urlDescargaComponente, String token) throws ActualizacionException;
	public boolean registroVersionAgente (VersionAgente versionAgente, String url, String token) throws ActualizacionException;
}
