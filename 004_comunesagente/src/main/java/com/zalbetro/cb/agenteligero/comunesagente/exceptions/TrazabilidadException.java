/*
 * Checked BusinessException subtype holding just a message, catchable alone or via parent.
 */
package com.zalbetro.cb.agenteligero.comunesagente.exceptions;

/**
 * TrazabilidadException
 */
public class TrazabilidadException extends BusinessException {

    public TrazabilidadException(String msg) {
        super(msg);
    }
    

}
