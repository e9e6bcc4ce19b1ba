/*
 * Checked BusinessException subtype holding just a message, catchable alone or via parent.
 */
package com.zalbetro.cb.agenteligero.comunesagente.exceptions;

/**
 * EncriptadoException
 */
public class EncriptadoException extends BusinessException {

    public EncriptadoException(String msg) {
        super(msg);
    }
    

}
