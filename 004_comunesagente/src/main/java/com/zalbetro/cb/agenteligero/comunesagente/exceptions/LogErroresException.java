/*
 * Checked BusinessException subtype holding just a message, catchable alone or via parent.
 */
package com.zalbetro.cb.agenteligero.comunesagente.exceptions;

/**
 * LogErroresException
 */
public class LogErroresException extends BusinessException {

    public LogErroresException(String msg) {
        super(msg);
    }
    

}
