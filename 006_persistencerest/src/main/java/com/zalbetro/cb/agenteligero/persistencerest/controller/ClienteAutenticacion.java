package com.zalbetro.cb.agenteligero.persistencerest.controller;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.AutenticacionException;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientException;

/**
 * Clase que se conecta con los servicios rest para realizar la autenticacion
 * 
 * 
 */
public class ClienteAutenticacion {
	
	/**
	 * Servicio para obtener el token
	 * 
	 * @param url
	 * @param user
	 * @param password
	 * @param claveCliente
	 * @param tokenAutorizacion
	 * @param scopes
	 * @return
	 * @throws AutenticacionException
	 */
	public String obtenerToken(final String url, final String user, final String password, final String claveCliente, final String tokenAutorizacion, final List<String> scopes) throws AutenticacionException {
	    try {
	        // client_id and scope go in the query string. Scopes are joined with one space, so [a,
	        // b] becomes "a b" and an empty list sends an empty scope. A null list throws
	        // NullPointerException before the request.
	        WebClient webClient = WebClient.create(url+"?client_id="+claveCliente+"&scope="+String.join(" ", scopes));

	        ResponseEntity<String> response = webClient.get()
	                .header("usuarioLdap", user)
	                .header("passwordLdap", password)
	                .headers(h -> h.setBasicAuth(tokenAutorizacion))
	                .accept(MediaType.APPLICATION_JSON)
	                .retrieve()
	                .toEntity(String.class)
	                .block();
	        
	        HttpStatus code = response != null ? response.getStatusCode() : null;
	        // Only type and subtype are compared, so application/json;charset=UTF-8 matches; any
	        // other type goes to the generic error, as does a null response.
	        if(Objects.nonNull(response) && MediaType.APPLICATION_JSON.equalsTypeAndSubtype(response.getHeaders().getContentType())) {
		        if(code == HttpStatus.OK || code == HttpStatus.CREATED) {
		        	String cuerpo = response.getBody();
		        	// A null body becomes "", which JSONObject rejects with an unchecked
		        	// JSONException that is not wrapped here.
		        	JSONObject data = new JSONObject(cuerpo != null ? cuerpo : "");
		        	//debe verificarse el token o si llego el error
		        	String error = data.optString("error");
		        	// The token is read only when the error field is missing or empty.
		        	if(error.isEmpty()) {
		        		//debe verificarse el token 
			        	String token = data.optString("token");
			        	//Si el token está vacío se considera un error
			        	if(token.isBlank()) {
			        		throw new AutenticacionException("El servicio respondió con un token vacío");
			        	} else {
			        		return token;
			        	}
		        	} else {
		        		throw new AutenticacionException("El servicio respondió con error: "+error);
		        	}
		        } else if(code == HttpStatus.UNAUTHORIZED){
		        	throw new AutenticacionException("El usuario no tiene permisos para la autenticación");
		        } else {
		        	throw new AutenticacionException("El servicio respondió con estatus "+code+". "+(response != null ? response.getBody() : ""));
		        }
	        } else {	        	
	        	throw new AutenticacionException("Error al ejecutar el servicio");
	        }
	    } catch(HttpStatusCodeException ex){
	    	throw new AutenticacionException("Error al ejecutar el servicio: "+ ex.getStatusCode());
	    } catch(WebClientException ex){
	    	throw new AutenticacionException("Error al ejecutar el servicio: "+ ex.getMessage());
	    }
	}

}
