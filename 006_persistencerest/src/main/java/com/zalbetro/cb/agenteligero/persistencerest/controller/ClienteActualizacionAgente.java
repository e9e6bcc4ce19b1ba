/*
 * Wraps three POST calls to the agent update services: checking installed component hashes against
 * the server, registering a new agent version and downloading one component. Each method builds
 * its own WebClient for the URL it is given, sends a JSON map with the bearer token, blocks until
 * the reply arrives and turns it into a result or an ActualizacionException. 200 and 201 are the
 * only success codes, and 401 and every other status raise exceptions with distinct messages. No
 * state is shared between calls apart from the constant memory cap, which only the download uses.
 */
package com.zalbetro.cb.agenteligero.persistencerest.controller;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.ActualizacionException;
import com.zalbetro.cb.agenteligero.comunesagente.models.VersionAgente;

import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientException;

import reactor.core.publisher.Mono;

/**
 * Clase que se comunica con los servicios web de validar la versión del agente, registrar y descargar componentes
 *
 */
public class ClienteActualizacionAgente {
	
	/**
	 * 250 MB
	 */
	private final int MAX_MEMORY_SIZE = 250 * 1024 * 1024; 
	
	/**
	 * Obtiene la lista de componentes que se deben actualizar, en caso de aplicar, en respuesta a la petición de validación de versión
	 * 
	 * @param mapHashes
	 * @param urlVersion
	 * @param claveEmpresa
	 * @param sistemaOperativo
	 * @param token
	 * @return
	 * @throws ActualizacionException
	 */
	public String validarVersionAgente(final Map<String, String> mapHashes, final String urlVersion, final int claveEmpresa, final String sistemaOperativo, final String token) throws ActualizacionException {
		// Overwritten on 200/201, and every other path throws, so this empty default is never
		// returned; a success reply without a body yields null.
		String respuesta = "";
	    try {
	        // The URL is used as the full endpoint, since post() below adds no path to it.
	        WebClient webClient = WebClient.create(urlVersion);
	        Map<String, Object> map = new HashMap<>();
	        map.put("clave_empresa", claveEmpresa);
	        map.put("sistema_operativo", sistemaOperativo);
	        
	        // Turns the name-to-hash map into a list of objects in the map's own iteration order,
	        // e.g. {"a.jar"="f00"} becomes
	        // [{"nombre_componente":"a.jar","hash_componente":"f00"}].
	        List<Map<String, String>> newMapHashes = new ArrayList<>();
	        for(Map.Entry<String, String> entry : mapHashes.entrySet()){
	        	// A null component name is sent as an empty string, while a null hash is passed
	        	// through unchanged.
	        	String componente = entry.getKey() != null ? entry.getKey() : "";
	        	String hashComponente = entry.getValue();
	        	Map<String, String> newEntry = new HashMap<>();
	        	newEntry.put("nombre_componente", componente);
	        	newEntry.put("hash_componente", hashComponente);
	        	newMapHashes.add(newEntry);
	        }
	        map.put("lista_componente_hash", newMapHashes);
	        
	        // block() makes the call synchronous: the thread waits here until the reply or an
	        // error arrives.
	        ResponseEntity<String> response = webClient.post()
	        		.headers(h -> h.setBearerAuth(token))
	        		.contentType(MediaType.APPLICATION_JSON)
	        		.accept(MediaType.TEXT_PLAIN)
	                .body(Mono.just(map), Map.class)
	                .retrieve()
	                .toEntity(String.class)
	                .block();

	        // With no response the code stays null, matches neither case below and ends in the
	        // generic message reading status null.
	        HttpStatus code = response != null ? response.getStatusCode() : null;
	        
	        if(code == HttpStatus.OK || code == HttpStatus.CREATED) {
	        	respuesta = response.getBody();
	        } else if(code == HttpStatus.UNAUTHORIZED){
	        	throw new ActualizacionException("El usuario no tiene permisos o el token ha expirado para la validación de la versión agente");
	        } else {
	        	throw new ActualizacionException("El servicio respondió con estatus "+code+". "+(response != null ? response.getBody() : ""));
	        }	        
	    } catch(HttpStatusCodeException ex){
	    	// Both catches pass on only the status or the message of the failure, not the caught
	    	// exception itself.
	    	throw new ActualizacionException("Error con el HttpStatusCode durante la ejecución servicio: "+ex.getStatusCode());
	    } catch(WebClientException ex){
	    	throw new ActualizacionException("Error con el WebClient al ejecutar el servicio: "+ex.getMessage());
	    }
	    
	    return respuesta;
	}
	
	/**
	 * Realiza el registro de la nueva versión del agente
	 * 
	 * @param versionAgente
	 * @param urlVersion
	 * @param token
	 * @return
	 * @throws ActualizacionException
	 */
	public boolean registroVersionAgente(final VersionAgente versionAgente, final String urlVersion, final String token) throws ActualizacionException {
		// Becomes true only on a "Registro exitoso" reply; every other outcome throws, so false is
		// never returned.
		boolean exito = false;
	    try {
	        WebClient webClient = WebClient.create(urlVersion);
	        Map<String, Object> map = new HashMap<>();
	        map.put("clave_empresa", versionAgente.getClaveEmpresa());
	        map.put("version", versionAgente.getVersion());
	        map.put("sistema_operativo", versionAgente.getSistemaOperativo());
	        // Both dates are written as day/month/year, a plus sign, then 24-hour
	        // hour-minute-second joined by dashes; a null date throws NullPointerException here,
	        // which neither catch handles.
	        map.put("vigencia_certificado", versionAgente.getVigenciaCertificado().format(DateTimeFormatter.ofPattern("dd/MM/yyyy+HH-mm-ss")));
	        map.put("fecha_actualizacion", versionAgente.getFechaActualizacion().format(DateTimeFormatter.ofPattern("dd/MM/yyyy+HH-mm-ss")));
	        
	        ResponseEntity<String> response = webClient.post()
	        		.headers(h -> h.setBearerAuth(token))
	        		.contentType(MediaType.APPLICATION_JSON)
	        		.accept(MediaType.TEXT_PLAIN)
	                .body(Mono.just(map), Map.class)
	                .retrieve()
	                .toEntity(String.class)
	                .block();
	        
	        HttpStatus code = response != null ? response.getStatusCode() : null;
	        if(code == HttpStatus.OK || code == HttpStatus.CREATED) {
	        	// A body that is not a JSON object throws JSONException, which neither catch below
	        	// handles.
	        	JSONObject data = new JSONObject(response.getBody());
	        	// optString gives an empty string when the key is missing, so a reply without
	        	// respuesta lands in the error branch; the match ignores case.
	        	if(data.optString("respuesta").equalsIgnoreCase("Registro exitoso")) {
	        		exito = true;
	        	} else {
	        		throw new ActualizacionException("El servicio respondió: "+data.optString("respuesta"));
	        	}
	        } else if(code == HttpStatus.UNAUTHORIZED) {
	        	throw new ActualizacionException("El usuario no tiene permisos o el token ha expirado para registrar la versión del agente.");
	        } else {
	        	throw new ActualizacionException("El servicio respondió con estatus "+code+". "+(response != null ? response.getBody() : ""));
	        }
	    } catch(HttpStatusCodeException ex){
	    	throw new ActualizacionException("Error con el HttpStatusCode durante la ejecución servicio: "+ex.getStatusCode());
	    } catch(WebClientException ex){
	    	throw new ActualizacionException("Error con el WebClient al ejecutar el servicio: "+ex.getMessage());
	    }
	    return exito;
	}
	
	/**
	 * Descarga el componente pendiente por actualizar desde el repositorio
	 * 
	 * @param claveEmpresa
	 * @param nombreComponente
	 * @param urlComponente
	 * @param sistemaOperativo
	 * @param token
	 * @return
	 * @throws ActualizacionException
	 */
	public byte[] descargarComponente(final int claveEmpresa, final String nombreComponente, final String urlComponente, final String sistemaOperativo, final String token) throws ActualizacionException {
		byte[] blob;
	    try {
	        // The copy from mutate() raises the in-memory decoding limit to 262,144,000 bytes (250
	        // × 1024 × 1024), so a whole component up to that size can be buffered into the byte
	        // array.
	        WebClient webClient = WebClient.create(urlComponente)
	        		.mutate()
	                .codecs((configurer -> configurer.defaultCodecs().maxInMemorySize(MAX_MEMORY_SIZE)))
	                .build();
	        
	        Map<String, Object> map = new HashMap<>();
	        map.put("clave_empresa", claveEmpresa);
	        map.put("sistema_operativo", sistemaOperativo);
	        map.put("nombre_componente", nombreComponente);
	        
	        ResponseEntity<byte[]> response = webClient.post()
	        		.headers(h -> h.setBearerAuth(token))
	        		.contentType(MediaType.APPLICATION_JSON)
	        		.accept(MediaType.TEXT_PLAIN, MediaType.APPLICATION_OCTET_STREAM)
	                .body(Mono.just(map), Map.class)
	                .retrieve()
	                .toEntity(byte[].class)
	                .block();
	        
	        HttpStatus code = response != null ? response.getStatusCode() : null;
	        if(code == HttpStatus.OK || code == HttpStatus.CREATED) {
	        	blob = response.getBody();
	        } else if(code == HttpStatus.UNAUTHORIZED) {
	        	throw new ActualizacionException("El usuario no tiene permisos o el token ha expirado para registrar la descarga del componente "+nombreComponente);
	        } else {
	        	// Error bodies arrive as bytes here, so they are decoded as UTF-8 before going
	        	// into the message; a missing body adds nothing.
	        	throw new ActualizacionException("El servicio respondió con estatus "+code+". "+(response != null && response.getBody() != null ? new String(response.getBody(), StandardCharsets.UTF_8) : ""));
	        }	        
	    } catch(HttpStatusCodeException ex){
	    	throw new ActualizacionException("Error con el HttpStatusCode durante la ejecución servicio: "+ex.getStatusCode());
	    } catch(WebClientException ex){
	    	throw new ActualizacionException("Error con el WebClient al ejecutar el servicio: "+ex.getMessage());
	    }
	    // Returned as received; a 200/201 with an empty body gives null rather than an empty
	    // array.
	    return blob;
	}

}
