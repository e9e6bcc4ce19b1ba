/*
 * Checked BusinessException subtype holding just a message, catchable alone or via parent.
 */
package com.zalbetro.cb.agenteligero.comunesagente.exceptions;

/**
 * CompactadoException
 */
public class CompactadoException extends BusinessException {

    public CompactadoException(String msg) {
        super(msg);
    }
    

}
