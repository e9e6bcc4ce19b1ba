package com.zalbetro.cb.agenteligero.agente.exceptions;

/**
 * Exception para indicar que hay más de una instancia activa del agente ligero para la misma empresa
 */
public class MoreThanOneAppException extends RuntimeException {
    /**
     * Unchecked, so callers need no throws clause. The message is fixed and no cause is attached.
     */
    public MoreThanOneAppException() {
        super("No se puede tener más de una instancia activa del agente ligero para la misma empresa");
    }
}
