/*
 * Talks to a file-reception service. One call posts a company key and a file-status key and
 * returns the JSON list of files as a raw string. The other posts a file's unique identifier and
 * name and returns the downloaded content as an HttpMultiPartFileResponse. Runtime errors in
 * either call are re-thrown as RepositoryException with a step-specific prefix.
 */
package com.zalbetro.cb.agenteligero.persistencerest.controller_new;

import com.zalbetro.cb.agenteligero.persistencerest.commons.ClienteHttp;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.RepositoryException;
import com.zalbetro.cb.agenteligero.persistencerest.models.http.HttpMultiPartFileResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.http.MediaType;

public class ClienteRecepcionArchivos {
    public String consultarArchivosEstatus(int claveEmpresa,
                                           int claveEstatusArchivo,
                                           String urlConsulta,
                                           String token) {
        try {
            ClienteHttp clienteHttp = new ClienteHttp(
                    urlConsulta,
                    MediaType.APPLICATION_JSON,
                    MediaType.APPLICATION_JSON,
                    token);
            Map<String, Object> map = new HashMap<>();
            // The int arguments are autoboxed into the map as Integer values.
            map.put("clave_empresa", claveEmpresa);
            map.put("clave_estatus_archivo", claveEstatusArchivo);

            String response = clienteHttp.postJSONReceiveJSON(map, String.class);

            // Null and whitespace-only answers are both rejected as empty.
            if (Objects.isNull(response) || response.isBlank()) {
                throw new RepositoryException("El servicio ha regresado una respuesta vacía");
            }
            return response;
        } catch (RuntimeException e) {
            // The empty-answer exception thrown above is also caught here, so its message appears
            // after this prefix.
            throw new RepositoryException("Ha ocurrido un error inesperado en ClienteHttp al consultar la lista de archivos disponibles debido a: " + e.getMessage());
        }
    }
    public HttpMultiPartFileResponse recibirArchivo(String uuid,String nombreArchivo ,String urlRecibir,String token) {

        try {

            // The request body is sent as JSON, while the reply is expected as octet-stream bytes.
            ClienteHttp clienteHttp = new ClienteHttp(
                    urlRecibir,
                    MediaType.APPLICATION_JSON,
                    MediaType.APPLICATION_OCTET_STREAM,
                    token);

            Map<String, Object> map = new HashMap<>();

            map.put("identificador_unico", uuid);
            map.put("nombre_archivo", nombreArchivo);

            // The key name "nombre_archivo" is passed again as the second argument. The result is
            // returned as it is, with no emptiness check like the one in consultarArchivosEstatus.
            return clienteHttp.postJSONAndReceiveOctectStream(map, "nombre_archivo");

        }catch (RuntimeException e){
            throw new RepositoryException("Ha ocurrido un error inesperado en ClienteHttp al descargar el archivo debido a: "+e.getMessage());
        }


    }
}
