/*
 * A multipart part whose content is a map, fixed to media type APPLICATION_JSON and marked as not
 * a file.
 */
package com.zalbetro.cb.agenteligero.persistencerest.models.http;

import java.util.Map;

import org.springframework.http.MediaType;

public class ClienteJSONHttpPartBody extends ClienteHttpPartBody<Map<String, Object>> {
    public ClienteJSONHttpPartBody(String campo,
                                   Map<String, Object> contenido) {
        super(campo, contenido, MediaType.APPLICATION_JSON, false);
    }
}
