/*
 * Records a traceability entry for a file movement by posting it as JSON to a remote service, then
 * checks the service's own verdict. guardaTrazabilidad copies the Trazabilidad fields into
 * snake_case keys and sends the request with a Bearer token, blocking for the reply. The response
 * file name is added only for the three "deposited in mailbox" statuses. Success needs a 200 or
 * 201 status and a body whose respuesta field matches one of two success phrases. Every other
 * outcome ends in TrazabilidadException.
 */
package com.zalbetro.cb.agenteligero.persistencerest.controller;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.TrazabilidadException;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EstatusArchivoEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.trazabilidad.Trazabilidad;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientException;

import reactor.core.publisher.Mono;

public class ClienteTrazabilidad {
	
	/**
	 * Método para consumir el servicio ACL de trazabilidad
	 * 
	 * Registra la trazabilidad en el ACL mediante un POST; el nombre del archivo
	 * de respuesta solo se envía cuando el estatus indica una respuesta depositada
	 * en el buzón
	 * 
	 * @param traza
	 * @param urlTrazabilidad
	 * @param token
	 * @return true si la operación fue exitosa
	 * @throws TrazabilidadException
	 */
	public boolean guardaTrazabilidad(Trazabilidad traza, String urlTrazabilidad, String token) throws TrazabilidadException{
		// The method only ever returns true, because every failure path throws instead of
		// returning false.
		boolean exito = true;
		// This line is read before the try, so a null traza raises a NullPointerException that the
		// catch blocks do not wrap.
		int estatusAgente = traza.getClaveEstatusArchivoAgente();

		try {
			WebClient webClient = WebClient.create(urlTrazabilidad);
			
			Map<String, Object> peticion = new HashMap<String, Object>();
			peticion.put("identificador_unico", traza.getIdentificadorUnicoDeMovimiento());
			peticion.put("clave_estatus_archivo_agente", estatusAgente);
			peticion.put("direccion_ip_origen", traza.getDireccionIpOrigen());
			peticion.put("usuario_solicita", traza.getUsuarioSolicita());
			peticion.put("fecha_hora_transmision", traza.getFechaHoraTransmision());
			peticion.put("numero_intentos", traza.getNumeroIntentos());
			peticion.put("ruta_buzon_archivo", traza.getRutaBuzonArchivo());
			// For example, a status equal to the key of RESPUESTARES_DEPOSITADA_EN_BUZON adds
			// nombre_archivo_respuesta. Any other status leaves the key out entirely instead of
			// sending it as null.
			if (estatusAgente == EstatusArchivoEnum.RESPUESTARES_DEPOSITADA_EN_BUZON.getClaveEstatuArchivo()
				|| estatusAgente == EstatusArchivoEnum.RESPUESTARTP_DEPOSITADA_EN_BUZON.getClaveEstatuArchivo() 
				|| estatusAgente == EstatusArchivoEnum.RESPUESTAERR_DEPOSITADA_EN_BUZON.getClaveEstatuArchivo()) {
				peticion.put("nombre_archivo_respuesta", traza.getNombreArchivoRespuesta());
			}
			
			// The map is serialized as the JSON body, and block() waits for the reply, which is
			// read as text.
			ResponseEntity<String> response = webClient.post().headers(h -> h.setBearerAuth(token))
					.contentType(MediaType.APPLICATION_JSON).accept(MediaType.TEXT_PLAIN)
					.body(Mono.just(peticion), Map.class).retrieve().toEntity(String.class).block();

			HttpStatus statusCode = response != null ? response.getStatusCode() : null;
			if (statusCode == HttpStatus.OK || statusCode == HttpStatus.CREATED) {
				// A body that is not a JSON object makes JSONObject throw JSONException, which is
				// caught below and reported with its message.
				JSONObject data = new JSONObject(response.getBody());
				// optString gives an empty string when respuesta is missing, so a 200 without that
				// field is rejected with an empty message. The check ignores case, so "REGISTRO
				// EXITOSO" also passes.
				if (data.optString("respuesta").equalsIgnoreCase("Registro exitoso")
						|| data.optString("respuesta").equalsIgnoreCase("Ejecución exitosa")) {
					return exito;
				} else {
					throw new TrazabilidadException(
							"El servicio respondió: " + data.optString("respuesta"));
				}
			} else {
				if (statusCode == HttpStatus.UNAUTHORIZED) {
					throw new TrazabilidadException(
							"El usuario no tiene permisos o el token ha expirado para registrar la trazabilidad");
				}
				// A null response leaves statusCode null and reaches this message with "null" as
				// the status and an empty body.
				throw new TrazabilidadException("El servicio respondió con estatus " + statusCode + ". "
						+ (response != null ? response.getBody() : ""));
			}

		} catch (HttpStatusCodeException ex) {
			throw new TrazabilidadException("Error HttpStatus en el servicio: " + ex.getStatusCode());
		} catch (WebClientException | JSONException ex) {
			// This catch covers transport failures, error statuses raised by retrieve(), and
			// malformed JSON bodies.
			throw new TrazabilidadException("Error WebClient en el servicio: " + ex.getMessage());
		}
	}
}
