package com.zalbetro.cb.agenteligero.persistencerest.controller;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.RecepcionArchivoException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.codec.ClientCodecConfigurer;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientException;

import reactor.core.publisher.Mono;

/**
 * Blocking clients for the ACL file-reception services: one lists files by status, the other
 * downloads a single file.
 */
public class ClienteRecepcionArchivos {
	/**
	 * Buffer limit for a downloaded file: 100 * 1024 * 1024 = 104,857,600 bytes (100 MiB). A
	 * response body larger than this exceeds the codec limit and is not delivered.
	 */
	private final int MAX_MEMORY_SIZE = 100 * 1024 * 1024;

	/**
	 * Método que realiza el consumo del servicio ACL de consulta de archivos por estatus
	 * 
	 * @param claveEmpresa       -> Cve. de la empresa registrada en el CB
	 * @param claveEstatusArchivo-> Clave del estatus del archivo con el cual se
	 *                           filtrará la búsqueda
	 * @param urlConsulta        -> Url del método para consultar archivos
	 *                           por estatus
	 * @param token              -> Token de autenticación para el servicio
	 * @return Json tipo cadena con el listado de archivos identificados
	 * @throws RecepcionArchivoException
	 */
	public String consultarArchivosEstatus(int claveEmpresa, int claveEstatusArchivo, String urlConsulta, String token) throws RecepcionArchivoException {
		try {
			WebClient webClient = WebClient.create(urlConsulta);
			Map<String, Object> peticion = new HashMap<String, Object>();
			peticion.put("clave_empresa", claveEmpresa);
			peticion.put("clave_estatus_archivo", claveEstatusArchivo);

			ResponseEntity<String> response = webClient.post().headers(h -> h.setBearerAuth(token))
					.contentType(MediaType.APPLICATION_JSON).accept(MediaType.TEXT_PLAIN)
					.body(Mono.just(peticion), Map.class).retrieve().toEntity(String.class).block();

			HttpStatus statusCode = response != null ? response.getStatusCode() : null;
			// Both 200 and 201 are accepted. The body is returned as received, which may be null.
			if (statusCode == HttpStatus.OK || statusCode == HttpStatus.CREATED) {
				return response.getBody();
			}else {
				if (statusCode == HttpStatus.UNAUTHORIZED) {
					throw new RecepcionArchivoException(
							"El usuario no tiene permisos o el token ha expirado consultar los archivos para descarga.");
				}
				throw new RecepcionArchivoException("El servicio respondió con estatus " + statusCode + ". "
						+ (response != null ? response.getBody() : ""));
			}

		} catch (HttpStatusCodeException ex) {
			throw new RecepcionArchivoException("Error al ejecutar el servicio: " + ex.getStatusCode());
		} catch (WebClientException | JSONException ex) {
			throw new RecepcionArchivoException("Error al ejecutar el servicio: " + ex.getMessage());
		}
	}

	/**
	 * Método que realiza el consumo del servicio ACL de recepción de archivos.
	 * Este método sirve para la descarga de archivos de recepción identificado por su IUD.
	 * 
	 * @param uuid          -> Identificador único de movimiento
	 * @param nombreArchivo -> Nombre del archivo
	 * @param urlRecibir
	 * @param token         -> Token de autenticación
	 * 
	 * @return Bytes del contenido de un archivo de recepción
	 * @throws RecepcionArchivoException
	 */
	public byte[] recibirArchivo(String uuid, String nombreArchivo, String urlRecibir, String token)
			throws RecepcionArchivoException {
		try {
			WebClient webClient = WebClient.create(urlRecibir);
			Map<String, Object> peticion = new HashMap<String, Object>();
			peticion.put("identificador_unico", uuid);
			peticion.put("nombre_archivo", nombreArchivo);
			// mutate() derives a new client, so the raised limit applies only to this request.
			// Without it, the default in-memory limit of 256 KB applies to the file bytes.
			ResponseEntity<byte[]> response = webClient.mutate().codecs(this::configurarCodecs) // Configurando el tamaño máximo que puede tener un archivo
					.build()
					.post().headers(h -> h.setBearerAuth(token)).contentType(MediaType.APPLICATION_JSON)
					.accept(MediaType.TEXT_PLAIN, MediaType.APPLICATION_OCTET_STREAM)
					.body(Mono.just(peticion), Map.class).retrieve().toEntity(byte[].class).block();
			HttpStatus statusCode = response != null ? response.getStatusCode() : null;
			if (statusCode == HttpStatus.OK || statusCode == HttpStatus.CREATED) {
				return response.getBody();
			}else {
				if (statusCode == HttpStatus.UNAUTHORIZED) {
					throw new RecepcionArchivoException(
							"El usuario no tiene permisos o el token ha expirado para recibir el archivo " + nombreArchivo);
				}
				throw new RecepcionArchivoException("El servicio respondió con estatus " + statusCode + ". "
						+ (response != null ? response.getBody() : ""));
			}

		} catch (HttpStatusCodeException ex) {
			throw new RecepcionArchivoException("Error al ejecutar el servicio: " + ex.getStatusCode());
		} catch (WebClientException | JSONException ex) {
			throw new RecepcionArchivoException("Error al ejecutar el servicio: " + ex.getMessage());
		}
	}

	// Método para configurar el codec de la respuesta Mono Http
	private void configurarCodecs(ClientCodecConfigurer configurer) {
		// This limit applies to every default decoder of the client, not only to the byte-array
		// one.
		configurer.defaultCodecs().maxInMemorySize(MAX_MEMORY_SIZE);
	}
}
