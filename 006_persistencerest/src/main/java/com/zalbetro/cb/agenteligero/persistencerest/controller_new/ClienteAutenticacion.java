package com.zalbetro.cb.agenteligero.persistencerest.controller_new;

import com.zalbetro.cb.agenteligero.persistencerest.commons.ClienteHttp;
import com.zalbetro.cb.agenteligero.persistencerest.commons.ClienteHttpURIBuilder;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.RepositoryException;
import com.zalbetro.cb.agenteligero.persistencerest.models.responses.AutenticacionResponse;

import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.reactive.function.client.WebClient;

/**
 * Client that obtains an authentication token through a GET request with query parameters and
 * custom headers.
 */
public class ClienteAutenticacion {

	/**
	 * Obtiene un token de autenticacion válido desde un servicio externo implementando un método HTTP GET
	 * 
	 * @param url -> url para completar la petición GET
	 * @param user -> usuario de autenticación
	 * @param password -> contraseña de autenticación
	 * @param claveCliente -> Clave cliente
	 * @param tokenAutorizacion -> token de autorización para consumir el servicio
	 * @param scopes -> scopes con la que se solicita el token de autenticación
	 * 
	 * @return token de autenticación válido creado por el servicio externo. De Otro modo dispara una RepositoryException
	 */
	public String obtenerToken(String url, String user, String password, String claveCliente, String tokenAutorizacion, List<String> scopes) {
		try {
			// Se añaden los parámetros de consulta a la URL
			ClienteHttpURIBuilder uriBuilder = new ClienteHttpURIBuilder(url);
			uriBuilder.appendQueryParam("client_id", claveCliente);
			// Scopes are sent as one space-separated value; for example, ["read","write"] becomes
			// "read write". An empty list sends an empty scope.
			uriBuilder.appendQueryParam("scope", String.join(" ", scopes));
			
			// Se añaden los headers de la petición
			HttpHeaders httpHeaders = new HttpHeaders();
			// The LDAP credentials travel as custom headers, separate from the Authorization
			// header.
			httpHeaders.add("usuarioLdap", user);
			httpHeaders.add("passwordLdap", password);
			// The one-argument setBasicAuth takes already-encoded credentials and writes them
			// after "Basic " unchanged.
			httpHeaders.setBasicAuth(tokenAutorizacion);
						
			// Se genera una petición
			ClienteHttp clienteHttp = new ClienteHttp(uriBuilder.build(), MediaType.TEXT_PLAIN, MediaType.APPLICATION_JSON, httpHeaders);
			
			// Se preparan el request
			WebClient.ResponseSpec response = clienteHttp.prepareGet();
			
			// Se ejecuta la petición y se maneja la respuesta
			AutenticacionResponse respuesta = clienteHttp.handleJSONResponse(response, AutenticacionResponse.class);
	
			// A present token is returned even if an error is also set. A reply with neither
			// counts as empty.
			if (respuesta.getOptToken().isPresent()) {
				return respuesta.getOptToken().get();
			} else if (respuesta.getOptError().isPresent()) {
				throw new RepositoryException("Ha ocurrido un error al intentar obtener el token: " + respuesta.getOptError().get());
			}
			
			throw new RepositoryException("El servicio DP ha regresado una respuesta vacía");
			
		} catch(RuntimeException e) {
			throw new RepositoryException("Ha ocurrido un error al guardar trazabilidad en el servidor: " + e.getMessage());
		}
	}
}
