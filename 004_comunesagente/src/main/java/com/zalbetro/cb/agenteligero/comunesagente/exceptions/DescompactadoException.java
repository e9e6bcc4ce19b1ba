/*
 * Checked BusinessException subtype holding just a message, catchable alone or via parent.
 */
package com.zalbetro.cb.agenteligero.comunesagente.exceptions;

/**
 * DescompactadoException
 */
public class DescompactadoException extends BusinessException {

    public DescompactadoException(String msg) {
        super(msg);
    }
    

}
