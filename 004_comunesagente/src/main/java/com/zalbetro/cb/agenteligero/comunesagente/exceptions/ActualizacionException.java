/*
 * Checked BusinessException subtype that carries only a message and adds no behaviour of its own.
 */
package com.zalbetro.cb.agenteligero.comunesagente.exceptions;

/**
 * ActualizacionException
 */
public class ActualizacionException extends BusinessException {

    public ActualizacionException(String msg) {
        super(msg);
    }
    

}
