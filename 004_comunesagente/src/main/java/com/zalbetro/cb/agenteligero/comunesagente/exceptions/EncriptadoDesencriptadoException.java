/*
 * Checked BusinessException subtype holding only a message string, catchable alone or via parent.
 */
package com.zalbetro.cb.agenteligero.comunesagente.exceptions;

/**
 * EncriptadoDesencriptadoException
 */
public class EncriptadoDesencriptadoException extends BusinessException {

    public EncriptadoDesencriptadoException(String msg) {
        super(msg);
    }
    

}
