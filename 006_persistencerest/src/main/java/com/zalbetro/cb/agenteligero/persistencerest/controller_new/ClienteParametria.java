/*
 * Queries remote endpoints with the given token. One call posts a JSON request for a company's
 * parameters and returns the raw response string. The other sends a plain-text GET and reports
 * whether it answered 200 OK.
 */
package com.zalbetro.cb.agenteligero.persistencerest.controller_new;

import com.zalbetro.cb.agenteligero.persistencerest.commons.ClienteHttp;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.RepositoryException;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

public class ClienteParametria {

    public String consultaServicio(String urlParametria,
                                          String claveEmpresa,
                                          String token){

        try {
            ClienteHttp clienteHttp = new ClienteHttp(
                    urlParametria,
                    MediaType.APPLICATION_JSON,
                    MediaType.APPLICATION_JSON,
                    token);

            Map<String, Object> map = new HashMap<>();
            map.put("clave_empresa", claveEmpresa);
            // The application key is a fixed literal, so every query from this class sends the
            // same value.
            map.put("clave_aplicativo", "AGEN");

            String response = clienteHttp.postJSONReceiveJSON(map, String.class);

            // A null answer and a whitespace-only answer are both treated as empty.
            if (Objects.isNull(response) || response.isBlank()) {
                throw new RepositoryException("El servicio ha regresado una respuesta vacía");
            }

            return response;
        }catch (RuntimeException e){
            // The empty-answer exception above is also caught here and re-thrown with this prefix.
            throw new RepositoryException("Ha ocurrido un error inesperado en ClienteHttp al tratar de obtener los parámetros debido a: "+e.getMessage());
        }
    }

    public boolean consultarPing(String urlPing,String token)
    {
        ClienteHttp clienteHttp = new ClienteHttp(
                urlPing,
                MediaType.TEXT_PLAIN,
                MediaType.TEXT_PLAIN,
                token);

        // There is no catch here, so exceptions from ClienteHttp reach the caller unwrapped. Only
        // HttpStatus.OK gives true; any other status gives false.
        HttpStatus httpStatus = clienteHttp.handleHttpStatus(clienteHttp.prepareGet(),String.class);
        return httpStatus == HttpStatus.OK;
    }
}
