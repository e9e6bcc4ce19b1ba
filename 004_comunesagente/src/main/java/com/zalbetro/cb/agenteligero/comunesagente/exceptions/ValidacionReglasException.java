/*
 * Checked BusinessException subtype holding just a message, catchable alone or via parent.
 */
package com.zalbetro.cb.agenteligero.comunesagente.exceptions;

/**
 * ValidacionReglasException
 */
public class ValidacionReglasException extends BusinessException {

    public ValidacionReglasException(String msg) {
        super(msg);
    }
    

}
