package com.zalbetro.cb.agenteligero.persistencerest.models.http;

import java.nio.file.Path;

/**
 * A response part downloaded to a file on disk, kept with the file name the server gave it.
 */
public final class HttpMultiPartFileResponse extends HttpMultiPartBodyResponse {

    private final String filename;

    private final Path file;

    public HttpMultiPartFileResponse(String filename, Path file) {
        this.filename = filename;
        this.file = file;
    }

    public String getFilename() {
        return filename;
    }

    public Path getFile() {
        return file;
    }
}
