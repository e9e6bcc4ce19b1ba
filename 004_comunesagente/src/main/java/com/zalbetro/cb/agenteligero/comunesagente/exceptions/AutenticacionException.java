/*
 * Checked BusinessException subtype that carries only a message and adds nothing else.
 */
package com.zalbetro.cb.agenteligero.comunesagente.exceptions;

/**
 * AutenticacionException
 */
public class AutenticacionException extends BusinessException {

    public AutenticacionException(String msg) {
        super(msg);
    }
    

}
