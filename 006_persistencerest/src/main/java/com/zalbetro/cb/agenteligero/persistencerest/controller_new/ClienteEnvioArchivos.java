package com.zalbetro.cb.agenteligero.persistencerest.controller_new;

import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Respuesta;
import com.zalbetro.cb.agenteligero.persistencerest.commons.ClienteHttp;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.RepositoryException;
import com.zalbetro.cb.agenteligero.persistencerest.models.http.ClienteAttachementHttpPartBody;
import com.zalbetro.cb.agenteligero.persistencerest.models.http.ClienteJSONHttpPartBody;
import com.zalbetro.cb.agenteligero.persistencerest.models.responses.GenericResponse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;
import org.springframework.http.MediaType;

/**
 * Client for file sending: it first obtains the unique movement identifier, then uploads the file
 * under it.
 */
public class ClienteEnvioArchivos {

	/**
	 * Obtiene un Identificador único de movimiento desde un servicio externo implementando un método HTTP POST para envíos
	 * 
	 * @param claveEmpresa -> Clave de la empresa asociada al envío
	 * @param nombreArchivo -> Nombre del archivo a enviar
	 * @param clave_operacion -> Clave de la operación
	 * @param claveEmisora -> Clave de la emisora asociada a la operación
	 * @param consecutivo -> Consecutivo del envío
	 * @param urlIUM -> Url del método de obtención del IUM
	 * @param token -> Token de autenticación a usar para consumir el servicio de obtención del IUM
	 * 
	 * @return Identificador único de movimiento, creado por el servicio externo. De otro modo dispara una RepositoryException
	 */
	public Respuesta getIdentificadorUnicoDeMovimiento(String claveEmpresa, String nombreArchivo, String clave_operacion, String claveEmisora, String consecutivo, String urlIUM, String token) {
		
		try {
			ClienteHttp clienteHttp = new ClienteHttp(urlIUM, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON, token);
			clienteHttp.setIgnoreHttpStatusCode300(true);
			Map<String, Object> map = new HashMap<>();
			map.put("clave_empresa", claveEmpresa);
			map.put("nombre_archivo", nombreArchivo);
			map.put("clave_operacion", clave_operacion);
			map.put("consecutivo", consecutivo);
			// The emisora key is sent only when there is a non-empty value; null or "" leaves it
			// out of the JSON.
			if (claveEmisora!=null && !claveEmisora.isEmpty()) {
				map.put("emisora", claveEmisora);
			}
			Respuesta response = clienteHttp.postJSONReceiveJSON(map, Respuesta.class);
			// A null reply, or a "respuesta" that is null or blank, is treated as empty.
			if (Objects.isNull(response) || Objects.isNull(response.getRespuesta()) || response.getRespuesta().isBlank()) {
				throw new RepositoryException("El servicio ha regresado una respuesta vacía");
			}
			return response;
		} catch(RuntimeException e) {
			// El mensaje de error puede contener el JSON de respuesta del servicio
			if (String.valueOf(e.getMessage()).contains("\"respuesta\"")) {
				// Such a message is parsed as JSON and returned as a normal Respuesta, so the
				// caller gets the service's reply instead of an exception.
				return new Respuesta(new JSONObject(e.getMessage()));
			} else {
				throw new RepositoryException("Ha ocurrido un error inesperado en ClienteHttp al tratar de obtener el identificador único debido a: " + e.getMessage());
			}
			
		}
	}
	
	/**
	 * Envía un archivo hacia un servicio
	 * 
	 * @param archivo -> Objeto del tipo archivo que será enviado al servicio
	 * @param urlEnvio -> Url del servicio de envío de archivos
	 * @param token -> Token de autenticacion válido para consumir el servicio de envío
	 * 
	 * @return Respuesta de la ejecución del servicio
	 */
	public String enviarArchivo(Archivo archivo, String urlEnvio, String token) {
		
		try {
			// The request is multipart/mixed and the reply is expected as JSON.
			ClienteHttp clienteHttp = new ClienteHttp(urlEnvio, MediaType.MULTIPART_MIXED, MediaType.APPLICATION_JSON, token);
			Map<String, Object> map = new HashMap<>();
			map.put("identificador_unico", archivo.getUUID());

			GenericResponse response = null;
			try {
				// The whole file is read into memory. It is sent as part "archivo_fisico" next to
				// a JSON part "metadata" that holds only the unique identifier.
				response = clienteHttp.postMultipartReceiveJSON(GenericResponse.class,
						new ClienteAttachementHttpPartBody(
								"archivo_fisico",
								Files.readAllBytes(Paths.get(archivo.getArchivo().getPath())),
								MediaType.APPLICATION_OCTET_STREAM,
								archivo.getNombreArchivo()),
								
						new ClienteJSONHttpPartBody(
								"metadata", 
								map));
			} catch(IOException e) {
				// A read failure is rethrown unchecked, and the outer catch wraps it once more
				// with its own prefix.
				throw new RepositoryException("Ocurrió un error al leer el archivo a enviar: " + archivo.getNombreArchivo());
			}
			
			// A present respuesta is returned even if an error is also set. A reply with neither
			// counts as empty.
			if (response.getOptRespuesta().isPresent()) {
				return response.getOptRespuesta().get();
			} else if (response.getOptError().isPresent()) {
				throw new RepositoryException("Ha ocurrido un error al intentar enviar el archivo: " + archivo.getNombreArchivo() + ". " + response.getOptError().get());
			}
			
			throw new RepositoryException("El servicio ha regresado una respuesta vacía");
			
		} catch(RuntimeException e) {
			throw new RepositoryException("Ha ocurrido un error inesperado en ClienteHttp al tratar de enviar el archivo debido a: " + e.getMessage());
		}
	}
}
