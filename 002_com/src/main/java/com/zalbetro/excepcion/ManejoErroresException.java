/*
 * Checked exception that carries two texts: the user-facing message is stored as the standard
 * exception message and read back through getUserMessage, while a separate log message is kept in
 * its own field.
 */
package com.zalbetro.excepcion;

import java.util.logging.Logger;

/**
 * Excepción propia para el modulo
 * ManejoErroresException
 */

public class ManejoErroresException extends Exception {
	
	protected static final long serialVersionUID = 1L;
	
	protected static final transient Logger logger = Logger.getLogger( "ManejoErroresException" );

	/**
	 * Stays null when the no-argument constructor is used.
	 */
	protected String logMessage = null;
    
	protected ManejoErroresException() {
		super();
	}

    public ManejoErroresException(String userMessage, String logMessage) {
        super(userMessage);
        this.logMessage = logMessage;
    }

    public ManejoErroresException(String userMessage, String logMessage, Throwable cause) {
        super(userMessage, cause);
        this.logMessage = logMessage;
    }

    public String getUserMessage() {
        return getMessage();
    }

    public String getLogMessage() {
        return logMessage;
    }
    
}
