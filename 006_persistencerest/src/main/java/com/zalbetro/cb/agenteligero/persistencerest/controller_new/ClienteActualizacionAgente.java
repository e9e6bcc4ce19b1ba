package com.zalbetro.cb.agenteligero.persistencerest.controller_new;

import com.zalbetro.cb.agenteligero.comunesagente.models.VersionAgente;
import com.zalbetro.cb.agenteligero.persistencerest.commons.ClienteHttp;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.RepositoryException;
import com.zalbetro.cb.agenteligero.persistencerest.models.http.HttpMultiPartFileResponse;
import com.zalbetro.cb.agenteligero.persistencerest.models.responses.GenericResponse;
import com.zalbetro.cb.agenteligero.persistencerest.models.responses.ValidacionVersionResponse;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.http.MediaType;

/**
 * Client for the agent update services. It is built on ClienteHttp and sends JSON requests.
 */
public class ClienteActualizacionAgente {

	/**
	 * Valida que la última versión del agente esté registrada en el servidor remoto
	 * 
	 * @param mapHashes  -> mapa con las parejas nombreComponente, ContenidoHASH
	 * @param urlVersion -> Url de validación de la última versión de actualización
	 * @param claveEmpresa -> Cve. de la empresa vigente
	 * @param sistemaOperativo -> Sistema operativo
	 * @param token      -> Token de autorización del servicio
	 * 
	 * @return Objeto de la clase ValidacionVersionResponse, que mapea el response
	 *         HTTP 
	 */
	public ValidacionVersionResponse validarVersionAgente(Map<String, String> mapHashes, String urlVersion, int claveEmpresa, String sistemaOperativo, String token) {
		try {
			ClienteHttp clienteHttp = new ClienteHttp(urlVersion, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON, token);
			Map<String, Object> map = new HashMap<>(); // Mapa que mapeará el JSON de entrada del servicio remoto
			map.put("clave_empresa", claveEmpresa);
			map.put("sistema_operativo", sistemaOperativo);

			// Each map entry becomes one object in the list. For example, {"a.jar" → "h1"} becomes
			// [{"nombre_componente":"a.jar","hash_componente":"h1"}]. An empty map sends an empty
			// list.
			List<Map<String, String>> newMapHashes = new ArrayList<Map<String, String>>();
			for (Iterator<Map.Entry<String, String>> iterator = mapHashes.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, String> entry = iterator.next();
				// A null key is sent as an empty name, while a null hash is sent as it is.
				String componente = entry.getKey() != null ? entry.getKey() : "";
				String hashComponente = entry.getValue();
				Map<String, String> newEntry = new HashMap<String, String>();
				newEntry.put("nombre_componente", componente);
				newEntry.put("hash_componente", hashComponente);
				newMapHashes.add(newEntry);
			}
			map.put("lista_componente_hash", newMapHashes);
			ValidacionVersionResponse validacionVersionRespuesta = clienteHttp.postJSONReceiveJSON(map,
					ValidacionVersionResponse.class);
			
			// A present list is returned even when an error field is also set. The error is
			// checked only when the list is absent.
			if (validacionVersionRespuesta.getOptListaNombreComponentesActualizar().isPresent()) {
				return validacionVersionRespuesta;
			} else if (validacionVersionRespuesta.getOptError().isPresent()) {
				throw new RepositoryException("Ha ocurrido un error al validar las versiones: " + validacionVersionRespuesta.getOptError().get());
			}
			
			// A reply with neither a list nor an error counts as a failure.
			throw new RepositoryException("El servicio ha regresado una respuesta vacía");
			
		} catch (RuntimeException e) {
			throw new RepositoryException("Ha ocurrido un error inesperado en ClienteHttp al comprobar las actualizaciones debido a: " + e.getMessage());
		}
	}

	/**
	 * Método que consume el servicio REST para registrar la versión, fecha de
	 * actualización y vigencia del certificado del último paquete de actualización.
	 * 
	 * @param versionAgente -> Un registro de la tabla de base de datos agenteversion
	 * @param urlVersion	-> Url de registro
	 * @param token 		-> Token de autorizacion de consumo
	 * @return respuesta del servicio en caso de éxito
	 * @throws RepositoryException en caso de algún fallo en la ejecución del servicio REST remoto
	 */
	public String registroVersionAgente(VersionAgente versionAgente, String urlVersion, String token) {
		try {
			ClienteHttp clienteHttp = new ClienteHttp(urlVersion, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON, token);
			Map<String, Object> map = new HashMap<>(); // Mapa que mapeará el JSON de entrada del servicio remoto
			map.put("clave_empresa", versionAgente.getClaveEmpresa());
			map.put("version", versionAgente.getVersion());
			map.put("sistema_operativo", versionAgente.getSistemaOperativo());
			// The format is day/month/year, a literal '+', then hour-minute-second on a 24-hour
			// clock. A null date fails here and is reported through the catch below.
			map.put("vigencia_certificado", versionAgente.getVigenciaCertificado().format(DateTimeFormatter.ofPattern("dd/MM/yyyy+HH-mm-ss")));
			map.put("fecha_actualizacion", versionAgente.getFechaActualizacion().format(DateTimeFormatter.ofPattern("dd/MM/yyyy+HH-mm-ss")));
			
			GenericResponse genericResponse = clienteHttp.postJSONReceiveJSON(map, GenericResponse.class);
			
			if (genericResponse.getOptRespuesta().isPresent()) {
				return genericResponse.getOptRespuesta().get();
			} else if (genericResponse.getOptError().isPresent()) {
				throw new RepositoryException("Ha ocurrido un error al registrar la versión: " + genericResponse.getOptError().get());
			}
			
			// A reply with neither respuesta nor error counts as a failure.
			throw new RepositoryException("El servicio ha regresado una respuesta vacía");

		} catch (RuntimeException e) {
			throw new RepositoryException("Ha ocurrido un error inesperado en ClienteHttp al registrar la versión del agente debido a: " + e.getMessage());
		}
	}

	/**
	 * Realiza el consumo del servicio remoto que descarga el componente solicitado
	 * envía un Json con el nombre del componente del agente a descargar en su última versión.
	 * 
	 * @param claveEmpresa     -> Cve. de la empresa vigente
	 * @param nombreComponente -> Nombre del componente a descargar con su extensión
	 * @param urlComponente    -> URL donde se encuentra el servicio para la descarga
	 * @param sistemaOperativo -> Sistema operativo
	 * @param token            -> Token de autorización para el servicio
	 * 
	 * @return Respuesta con el archivo del componente recibido
	 */
	public HttpMultiPartFileResponse descargarComponente(int claveEmpresa, String nombreComponente, String urlComponente, String sistemaOperativo, String token) {
		try {
			// Accept is set to octet-stream because the reply is the component file itself, not
			// JSON.
			ClienteHttp clienteHttp = new ClienteHttp(urlComponente, MediaType.APPLICATION_JSON, MediaType.APPLICATION_OCTET_STREAM, token);
			Map<String, Object> map = new HashMap<>();
			map.put("clave_empresa", claveEmpresa);
			map.put("sistema_operativo", sistemaOperativo);
			map.put("nombre_componente", nombreComponente); 		
					
			return clienteHttp.postJSONAndReceiveOctectStream(map, "nombre_componente");

		} catch (RuntimeException e) {
			throw new RepositoryException("Ha ocurrido un error inesperado en ClienteHttp al descargar el " + "componente debido a: " + e.getMessage());
		}
	}
}
