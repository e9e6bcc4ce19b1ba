/*
 * Checked BusinessException subtype holding just a message, catchable alone or via parent.
 */
package com.zalbetro.cb.agenteligero.comunesagente.exceptions;

/**
 * RecepcionArchivoException
 */
public class RecepcionArchivoException extends BusinessException {

    public RecepcionArchivoException(String msg) {
        super(msg);
    }
    

}
