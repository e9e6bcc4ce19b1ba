/*
 * Unchecked message-only exception; its simple name also exists in java.util.concurrent, so import
 * carefully.
 */
package com.zalbetro.cb.agenteligero.comunesagente.exceptions;

/**
 * ExecutionException
 */
public class ExecutionException extends RuntimeException {

    public ExecutionException(String mensaje) {
        super(mensaje);
    }
    

}
