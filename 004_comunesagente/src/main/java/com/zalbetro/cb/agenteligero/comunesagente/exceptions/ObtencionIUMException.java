/*
 * Checked BusinessException subtype holding just a message, catchable alone or via parent.
 */
package com.zalbetro.cb.agenteligero.comunesagente.exceptions;

/**
 * ObtencionIUMException
 */
public class ObtencionIUMException extends BusinessException {

    public ObtencionIUMException(String msg) {
        super(msg);
    }
    

}
