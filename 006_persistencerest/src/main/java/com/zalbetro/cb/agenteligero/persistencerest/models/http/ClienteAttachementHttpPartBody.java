/*
 * A byte-array multipart part that always marks itself as a file.
 */
package com.zalbetro.cb.agenteligero.persistencerest.models.http;

import org.springframework.http.MediaType;

public class ClienteAttachementHttpPartBody extends ClienteHttpPartBody<byte[]>{

    /**
     * The file name is kept apart from the generic part fields.
     */
    private final String file_name;

    public ClienteAttachementHttpPartBody(String campo,
                                          byte[] contenido,
                                          MediaType mediaType,
                                          String file_name) {
        super(campo, contenido, mediaType, true);
        this.file_name = file_name;
    }

    public String getFile_name() {
        return this.file_name;
    }
}
