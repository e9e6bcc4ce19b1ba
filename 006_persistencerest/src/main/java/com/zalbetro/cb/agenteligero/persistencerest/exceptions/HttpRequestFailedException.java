/*
 * Unchecked exception that carries only a message string.
 */
package com.zalbetro.cb.agenteligero.persistencerest.exceptions;

public final class HttpRequestFailedException extends RuntimeException{

    public HttpRequestFailedException(String msg) {
        super(msg);
    }

}
