/*
 * Unchecked exception used by the HTTP clients to report failures.
 */
package com.zalbetro.cb.agenteligero.persistencerest.exceptions;

public final class RepositoryException extends RuntimeException{
    public RepositoryException(String msg) {
        super(msg);
    }
}
