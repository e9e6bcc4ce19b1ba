/*
 * Message-only checked exception that every other type here except ExecutionException extends.
 */
package com.zalbetro.cb.agenteligero.comunesagente.exceptions;

/**
 * BusinessException
 */
public class BusinessException extends Exception {

    public BusinessException(String msg) {
        super(msg);
    }
    

}
