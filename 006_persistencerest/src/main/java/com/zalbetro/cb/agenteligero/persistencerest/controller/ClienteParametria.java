/*
 * Calls the parametria service over HTTP with Spring's WebClient and blocks until each response
 * arrives. consultaServicio posts the company key and the fixed application key "AGEN" as JSON,
 * then returns the raw text body. consultarPing sends a GET and reports whether the service
 * answers OK. Both methods build a new client from the given URL on every call and send the token
 * as a Bearer header. Both turn failures into ParametriaException, and no state is kept between
 * calls.
 */
package com.zalbetro.cb.agenteligero.persistencerest.controller;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.ParametriaException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientException;

import reactor.core.publisher.Mono;

public class ClienteParametria {
	/**
	 * Metodo para consumir el servicio ACL de parametria
	 * @param urlParametria
	 * @param claveEmpresa
	 * @param token
	 * @return String que contiene en formato JSON la lista de la parametria
	 * @throws BusinessException
	 */
	public String consultaServicio(String urlParametria,String claveEmpresa, String token) throws BusinessException {
		try {
			// The client is based on urlParametria, so the POST below goes to that exact URL with
			// no extra path.
			WebClient webClient = WebClient.create(urlParametria);
			Map<String, Object> peticionParametria = new HashMap<String, Object>();
			peticionParametria.put("clave_empresa", claveEmpresa);
			peticionParametria.put("clave_aplicativo", "AGEN");
			// The map is serialized as the JSON body. The reply is read as text, and block() waits
			// for it so the method can return a plain String.
			ResponseEntity<String> response = webClient.post().headers(h -> h.setBearerAuth(token))
					.contentType(MediaType.APPLICATION_JSON).accept(MediaType.TEXT_PLAIN)
					.body(Mono.just(peticionParametria), Map.class).retrieve().toEntity(String.class).block();

			// An empty response leaves statusCode null. That case falls through to the generic
			// error, with "null" as the status and an empty body.
			HttpStatus statusCode = response != null ? response.getStatusCode() : null;
			// Only 200 counts as success here, so even a 201 is reported as an error.
			if (statusCode == HttpStatus.OK) {
				return response.getBody();
			} else {
				if (statusCode == HttpStatus.UNAUTHORIZED) {
					throw new ParametriaException(
							"El usuario no tiene permisos o el token ha expirado para obtener la parametria.");
				}
				// For a 500, for example, the message reads "El servicio respondió con estatus 500
				// INTERNAL_SERVER_ERROR. " followed by the body.
				throw new ParametriaException("El servicio respondió con estatus " + statusCode + ". "
						+ (response != null ? response.getBody() : ""));
			}
		} catch (HttpStatusCodeException ex) {
			throw new ParametriaException("Error al ejecutar el servicio: " + ex.getStatusCode());
		} catch (WebClientException ex) {
			// Transport failures and error statuses raised by retrieve() arrive here as
			// WebClientException, and only their message is kept.
			throw new ParametriaException("Error al ejecutar el servicio: " + ex.getMessage());
		}
	}
	
	/**
	 * Metodo para consumir el servicio ACL de parametria.
	 * Ping al servicio REST para validar que se encuentra operativo.
	 * 
	 * @param urlPing
	 * @param token
	 * @return true si el servicio respondió con estatus OK
	 * @throws BusinessException
	 */
	public boolean consultarPing(String urlPing, String token) throws BusinessException {
		try {
			// The flag stays false for a null response and for any status other than 200 or 401,
			// so the caller gets false rather than an exception.
			boolean respuesta = false;
			WebClient webClient = WebClient.create(urlPing);
			ResponseEntity<String> response = webClient.get().headers(h -> {
				h.setBearerAuth(token);
				h.setContentType(MediaType.TEXT_PLAIN);
				h.setAccept(Collections.singletonList(MediaType.TEXT_PLAIN));
			}).retrieve().toEntity(String.class).block();

			HttpStatus statusCode = response != null ? response.getStatusCode() : null;
			if (statusCode == HttpStatus.OK) {
				respuesta = true;
			} else if (statusCode == HttpStatus.UNAUTHORIZED) {
				throw new ParametriaException(
						"El usuario no tiene permisos o el token ha expirado para la validación del servicio.");
			}
			return respuesta;
		} catch (HttpStatusCodeException ex) {
			throw new ParametriaException("Error al ejecutar el servicio: " + ex.getStatusCode());
		} catch (WebClientException ex) {
			throw new ParametriaException("Error al ejecutar el servicio: " + ex.getMessage());
		}
	}
}
