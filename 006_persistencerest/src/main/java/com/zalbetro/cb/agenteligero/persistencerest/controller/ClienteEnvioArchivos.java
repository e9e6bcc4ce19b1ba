/*
 * Sends files to the reception service in two kinds of call. getIdentificadorUnicoDeMovimiento
 * posts the file's company, name, operation, sequence and optional issuer as JSON through
 * WebClient and returns the reply text unchanged. enviarArchivo reads the file from disk and posts
 * it as multipart/mixed through RestTemplate, together with a metadata part holding the Archivo's
 * UUID, and counts only a "Recepción exitosa" reply as success. createFilePart builds the file
 * part for that upload.
 */
package com.zalbetro.cb.agenteligero.persistencerest.controller;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.EnvioArchivoException;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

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
 * Clase que se comunica con los servicios web de envío de archivos:
 * envia el archivo y regresa boolean si fue exitoso
 */
public class ClienteEnvioArchivos {
	
	/**
	 * Returns the raw reply body with no parsing; besides 200 and 201 it also accepts 300 as a
	 * success, unlike the other calls here.
	 */
	public String getIdentificadorUnicoDeMovimiento(final String claveEmpresa,
			final String nombreArchivo, final String clave_operacion, final String claveEmisora,final String consecutivo, final String urlIUM, final String token)
			throws EnvioArchivoException {
		String respuesta = "";
	    try {
	        WebClient webClient = WebClient.create(urlIUM);

	        Map<String, Object> map = new HashMap<>();
	        map.put("clave_empresa", claveEmpresa);
	        map.put("nombre_archivo", nombreArchivo);
	        map.put("clave_operacion", clave_operacion);
	        map.put("consecutivo",consecutivo);
	        // The emisora key is added only when an issuer is given, so null and empty both leave
	        // it out of the JSON.
	        if(claveEmisora != null && !claveEmisora.isEmpty()){
		        map.put("emisora", claveEmisora);	        	
	        }

	        ResponseEntity<String> response = webClient.post()
	        		.headers(h -> h.setBearerAuth(token))
	        		.contentType(MediaType.APPLICATION_JSON)
	                .accept(MediaType.TEXT_PLAIN)
	                .body(Mono.just(map), Map.class)
	                .retrieve()
	                .toEntity(String.class)
	                .block();
	        
	        // A null response leaves the code null, which falls through to the generic status
	        // message.
	        HttpStatus code = response != null ? response.getStatusCode() : null;
	        if(code == HttpStatus.OK || code == HttpStatus.CREATED || code == HttpStatus.MULTIPLE_CHOICES) {
	        	respuesta = response.getBody();
	        } else if(code == HttpStatus.UNAUTHORIZED) {
	        	throw new EnvioArchivoException("El usuario no tiene permisos o el token ha expirado para obtener el UUID del archivo "+nombreArchivo);
	        } else {
	        	throw new EnvioArchivoException("El servicio respondió con estatus "+code+ ". "+(response != null ? response.getBody() : ""));
	        }
	    } catch(HttpStatusCodeException ex){
	    	throw new EnvioArchivoException("Error con el HttpStatusCode durante la ejecución servicio: "+ex.getStatusCode());
	    } catch(WebClientException ex){
	    	throw new EnvioArchivoException("Error con el WebClient al ejecutar el servicio: "+ex.getMessage());
	    }
        return respuesta;
	}
	
	/**
	 * Servicio para enviar un archivo
	 * @param archivo
	 * @return
	 * @throws EnvioArchivoException
	 */
	public boolean enviarArchivo(final Archivo archivo, final String urlEnvio, final String token) throws EnvioArchivoException {
		boolean exito = false;
	    try {
	        // A new RestTemplate with builder defaults is made on every call; with its default
	        // error handler, 4xx and 5xx replies throw HttpStatusCodeException subclasses, caught
	        // below.
	        RestTemplateBuilder restTemplateBuilder = new RestTemplateBuilder();
	        RestTemplate restTemplate = restTemplateBuilder.build();

	        HttpHeaders headers = new HttpHeaders();
	        headers.setContentType(MediaType.MULTIPART_MIXED);
	        headers.setBearerAuth(token);
	        
	        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
	        // The body has two parts, the file bytes under archivo_fisico and a map under
	        // metadata, each written by the template's message converters.
	        body.add("archivo_fisico", createFilePart(archivo));
	        Map<String, Object> mapeo = new HashMap<String, Object>();
	        // Whatever UUID the Archivo holds is sent as identificador_unico; nothing here obtains
	        // or checks it.
	        mapeo.put("identificador_unico", archivo.getUUID());
	        body.add("metadata", mapeo);

	        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(body, headers);

	        ResponseEntity<String> response = restTemplate.postForEntity(urlEnvio, requestEntity, String.class);
	        
	        HttpStatus code = response != null ? response.getStatusCode() : null;
	        if(code == HttpStatus.OK || code == HttpStatus.CREATED) {
	        	// The body must be a JSON object; anything else throws JSONException, which none
	        	// of the catches below handle.
	        	JSONObject data = new JSONObject(response.getBody());
	        	// Case is ignored, but the text must otherwise match exactly, accent included; a
	        	// missing respuesta key reads as empty and fails.
	        	if(data.optString("respuesta").equalsIgnoreCase("Recepción exitosa")) {
	        		exito = true;
	        	} else {
	        		throw new EnvioArchivoException("El servicio respondió: "+data.optString("respuesta"));
	        	}
	        } else if(code == HttpStatus.UNAUTHORIZED) {
	        	throw new EnvioArchivoException("El usuario no tiene permisos o el token ha expirado para enviar el archivo "+archivo.getNombreArchivo());
	        } else {
	        	throw new EnvioArchivoException("El servicio respondió con estatus "+code+". "+(response != null ? response.getBody() : ""));
	        }	        
	    } catch(HttpStatusCodeException ex){
	    	throw new EnvioArchivoException("Error con el HttpStatusCode durante la ejecución servicio: "+ex.getStatusCode());
	    } catch(IOException e) {
	    	throw new EnvioArchivoException("Ocurrió un problema al leer el archivo a enviar debido a: "+e.getMessage());
	    } catch(WebClientException ex){
	    	throw new EnvioArchivoException("Error con el WebClient al ejecutar el servicio: "+ex.getMessage());
	    }
	    
	    return exito;
	}
	
	/**
	 * Reads the entire file into memory and labels it as a form-data part named archivo_fisico,
	 * with the Archivo's name as filename and text/plain as its type whatever the content.
	 */
	private HttpEntity<byte[]> createFilePart(final Archivo archivo) throws IOException {
	    HttpHeaders headers = new HttpHeaders();
	    headers.setContentType(MediaType.TEXT_PLAIN);
	    headers.setContentDispositionFormData("archivo_fisico", archivo.getNombreArchivo());
	    return new HttpEntity<>(Files.readAllBytes(Paths.get(archivo.getArchivo().getPath())), headers);
	}

}
