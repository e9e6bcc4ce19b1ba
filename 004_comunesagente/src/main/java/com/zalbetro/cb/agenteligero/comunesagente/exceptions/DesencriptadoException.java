/*
 * Checked BusinessException subtype holding just a message, catchable alone or via parent.
 */
package com.zalbetro.cb.agenteligero.comunesagente.exceptions;

/**
 * DesencriptadoException
 */
public class DesencriptadoException extends BusinessException {

    public DesencriptadoException(String msg) {
        super(msg);
    }
    

}
