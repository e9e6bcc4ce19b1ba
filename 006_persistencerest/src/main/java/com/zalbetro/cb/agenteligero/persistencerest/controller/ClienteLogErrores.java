/*
 * Reports error events to the log service and can attach log file bytes. envioLogError builds one
 * map of event fields and sends it either as plain JSON through WebClient, when there are no
 * bytes, or as the metadata part of a multipart/mixed request through RestTemplate next to the
 * file part; both paths share the same status and JSON checks. enviarArchivoLog sends bytes alone
 * as a multipart body through WebClient with stricter success rules. createFilePart only wraps the
 * given bytes with part headers.
 */
package com.zalbetro.cb.agenteligero.persistencerest.controller;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.LogErroresException;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.LogModel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientException;

import reactor.core.publisher.Mono;

/**
 * Realiza la comunicación con el servicio que registra los Log de errores y si
 * aplica envía el archivo de log correspondiente
 * 
 * 
 */
public class ClienteLogErrores {
	
	/**
	 * Envía el log de error al servicio
	 * 
	 * @param log
	 * @param urlLog
	 * @param token
	 * @param archivo
	 * @return
	 * @throws LogErroresException
	 */
	public boolean envioLogError(final LogModel log, final String urlLog, final String token, final byte[] archivo) throws LogErroresException {
		boolean exito = false;
		try {
			// Stays null when there are no bytes; the JSON branch below never reads it.
			HttpEntity<byte[]> fileEntity = null;
			if(archivo != null) {
				// The log's file name becomes the filename of the archivo_fisico part.
				fileEntity = createFilePart(archivo, log.getNombreArchivoLog(),"archivo_fisico");
			}
			// Shared by both branches: sent as the whole JSON body, or as the metadata part once
			// identificador_unico has been added.
			Map<String, Object> map = new HashMap<>();
			map.put("clave_empresa", log.getClaveEmpresa());
			map.put("modulo", log.getModulo());
			map.put("evento", log.getEvento());
			map.put("mensaje", log.getMensaje());
			map.put("tipo_evento", log.getTipoEvento());
			map.put("ip_cliente", log.getIpCliente());
			map.put("hostname", log.getHostname());

			ResponseEntity<String> response;
                        // si el archivo no existe, no se adjunta
			if(archivo == null) {
				// Without bytes, the event goes as a JSON body and identificador_unico is not
				// included.
				WebClient webClient = WebClient.create(urlLog);
				response = webClient.post()
					.headers(h -> h.setBearerAuth(token))
					.contentType(MediaType.APPLICATION_JSON)
					.accept(MediaType.TEXT_PLAIN)
					.acceptCharset(StandardCharsets.UTF_8)
					.body(Mono.just(map), Map.class)
					.retrieve()
					.toEntity(String.class)
					.block();
			} else {
				MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
				body.add("archivo_fisico", fileEntity);
				//Agregar el id del registro al JSON de log
				map.put("identificador_unico", log.getIdentificadorUnico());
				
				body.add("metadata", map);
				
				HttpHeaders headers = new HttpHeaders();
				headers.setBearerAuth(token);
				headers.setContentType(MediaType.MULTIPART_MIXED);
				headers.setAcceptCharset(Collections.singletonList(StandardCharsets.UTF_8));
				
				HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(body, headers);
				
				RestTemplateBuilder restTemplateBuilder = new RestTemplateBuilder();
		        RestTemplate restTemplate = restTemplateBuilder.build();
				
				// With the default error handler, RestTemplate throws HttpStatusCodeException
				// subclasses on 4xx and 5xx replies, handled by the first catch.
				response = restTemplate.postForEntity(urlLog, requestEntity, String.class);
			}
			
			// From here both branches are handled alike; a null response goes to the generic
			// status message.
			HttpStatus code = response != null ? response.getStatusCode() : null;
	        if(code == HttpStatus.OK || code == HttpStatus.CREATED) {
	        	JSONObject data = new JSONObject(response.getBody());
	        	// Either of two replies counts as success, compared without regard to case; a
	        	// missing respuesta key reads as empty and fails.
	        	if(data.optString("respuesta").equalsIgnoreCase("Ejecución exitosa") || data.optString("respuesta").equalsIgnoreCase("Registro exitoso")) {
	        		exito = true;
	        	} else {
	        		throw new LogErroresException("El servicio respondió: "+data.optString("respuesta"));
	        	}
	        } else if(code == HttpStatus.UNAUTHORIZED) {
	        	throw new LogErroresException("El usuario no tiene permisos o el token ha expirado para registrar el log de errores");
	        } else {
	        	throw new LogErroresException("El servicio respondió con estatus "+code+". "+(response != null ? response.getBody() : ""));
	        }	        
		} catch(HttpStatusCodeException ex) {
			throw new LogErroresException("Error HttpStatus en el servicio: " + ex.getStatusCode());
		} catch(WebClientException ex) {
			throw new LogErroresException("Error WebClient en el servicio: " + ex.getMessage());
		} catch(JSONException e) {
			// Raised when the body is not a JSON object, for instance an HTML error page, so that
			// case gets its own retry message.
			throw new LogErroresException("El servicio no esta disponible o respondió de manera inesperada "+e.getMessage()+" inténtelo nuevamente");
		} catch (IOException e) {
			throw new LogErroresException("Ocurrió un problema con el archivo log a enviar "+e.getMessage());
		}
		
		return exito;
	}
	
	/**
	 * Does no I/O: it only sets text/plain and a form-data Content-Disposition with the given part
	 * name and filename around the bytes.
	 */
	private HttpEntity<byte[]> createFilePart(final byte[] archivo, final String nombreArchivo,final String nameContent) throws IOException {
	    HttpHeaders headers = new HttpHeaders();
	    headers.setContentType(MediaType.TEXT_PLAIN);
	    headers.setContentDispositionFormData(nameContent, nombreArchivo);
	    
	    return new HttpEntity<>(archivo, headers);
	}
	
	/**
	 * Envía el archivo de log al servicio
	 * 
	 * @param archivoLog
	 * @param urlEnvio
	 * @param token
	 * @return
	 * @throws LogErroresException
	 */
	public boolean enviarArchivoLog(final byte[] archivoLog, final String urlEnvio, final String token) throws LogErroresException {		
		boolean exito = false;		
	    try {
	    	WebClient webClient = WebClient.create(urlEnvio);
	    	
	    	// WebClient serializes a MultiValueMap body with its multipart writer, using the
	    	// multipart/mixed type from the headers set below.
	    	MultiValueMap<String, Object> map = new LinkedMultiValueMap<>();
	    	// The log bytes are put under archivo_log in a map that is sent as the multipart body
	    	// with the headers of its entity.
	    	map.add("archivo_log", archivoLog);
	    	
	    	HttpHeaders headers = new HttpHeaders();
			headers.setBearerAuth(token);
			headers.setContentType(MediaType.MULTIPART_MIXED);
			headers.setAccept(Collections.singletonList(MediaType.TEXT_PLAIN));
			
			HttpEntity<MultiValueMap<String, Object>> entity = new HttpEntity<>(map, headers);

	        ResponseEntity<String> response = webClient.post()
	        		.headers(h -> h.addAll(entity.getHeaders()))
	        		.bodyValue(entity.getBody())
	                .retrieve()
	                .toEntity(String.class)
	                .block();

	        // Stricter than envioLogError: only 200 counts, and respuesta must equal "Archivo
	        // recibido" with matching case.
	        if(response.getStatusCode() == HttpStatus.OK) {
	        	JSONObject data = new JSONObject(response.getBody());
	        	if(data.optString("respuesta").equals("Archivo recibido")) {
	        		exito = true;
	        	} else {
	        		throw new LogErroresException("El servicio respondio: "+data.optString("respuesta"));
	        	}	        	
	        } else {
	        	throw new LogErroresException("Error al ejecutar el servicio: "+response.getStatusCode());
	        }
	    } catch(HttpStatusCodeException ex) {
	    	throw new LogErroresException("Error al ejecutar el servicio.");
	    } catch(LogErroresException e) {
	    	throw new LogErroresException("Error al ejecutar el servicio. " + e.getMessage());
	    } catch(WebClientException ex) {
	    	// Unlike envioLogError, both client failures are reduced to a fixed message without
	    	// status or detail.
	    	throw new LogErroresException("Error al ejecutar el servicio.");
	    }
	    
	    return exito;
	}

}
