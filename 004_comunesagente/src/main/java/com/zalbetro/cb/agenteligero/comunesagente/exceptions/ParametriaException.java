/*
 * Checked BusinessException subtype holding just a message; thrown by ConfiguracionGlobal's
 * parameter lookups.
 */
package com.zalbetro.cb.agenteligero.comunesagente.exceptions;

/**
 * ParametriaException
 */
public class ParametriaException extends BusinessException {

    public ParametriaException(String msg) {
        super(msg);
    }
    

}
