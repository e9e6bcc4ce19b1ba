/*
 * Generic, immutable description of one multipart request part. It holds the field name, the
 * content, its media type, and whether the part is a file.
 */
package com.zalbetro.cb.agenteligero.persistencerest.models.http;

import org.springframework.http.MediaType;

public abstract class ClienteHttpPartBody<T> {

    private final String campo;

    private final T contenido;

    private final MediaType mediaType;

    /**
     * The two subclasses set this flag: ClienteAttachementHttpPartBody sets it to true and
     * ClienteJSONHttpPartBody to false.
     */
    private final boolean is_file;

    public ClienteHttpPartBody(String campo,
                               T contenido,
                               MediaType mediaType,
                               boolean is_file) {
        this.campo = campo;
        this.contenido = contenido;
        this.mediaType = mediaType;
        this.is_file = is_file;
    }

    public boolean is_file() {
        return this.is_file;
    }

    public String getCampo() {
        return this.campo;
    }

    public T getContenido() {
        return this.contenido;
    }

    public MediaType getMediaType() {
        return this.mediaType;
    }
}
