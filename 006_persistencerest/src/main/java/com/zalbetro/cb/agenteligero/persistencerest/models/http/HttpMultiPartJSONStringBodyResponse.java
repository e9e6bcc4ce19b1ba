/*
 * A multipart response body that holds a single string, set once in the constructor.
 */
package com.zalbetro.cb.agenteligero.persistencerest.models.http;

public final class HttpMultiPartJSONStringBodyResponse extends HttpMultiPartBodyResponse {

    private final String contenido;

    public HttpMultiPartJSONStringBodyResponse(String contenido) {
        this.contenido = contenido;
    }

    public String getContenido() {
        return contenido;
    }
}
