/*
 * Checked BusinessException subtype holding just a message, catchable alone or via parent.
 */
package com.zalbetro.cb.agenteligero.comunesagente.exceptions;

/**
 * EnvioArchivoException
 */
public class EnvioArchivoException extends BusinessException {

    public EnvioArchivoException(String msg) {
        super(msg);
    }
    

}
