/*
 * Checked exception holding a user message and a separate log message; each public constructor
 * logs the new exception at SEVERE when built, even if never thrown.
 */
package com.zalbetro.excepcion;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ValidadorException extends Exception {
	protected static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger("ValidadorException");
	
	protected String logMessage = null;

	/**
	 * Unlike the public constructors, logs nothing and leaves logMessage null.
	 */
	protected  ValidadorException() {}

	public  ValidadorException(String userMessage, String logMessage) {
		super(userMessage);
		this.logMessage = logMessage;
		addException(this);
	}

	public  ValidadorException(String userMessage, String logMessage,Throwable cause) {
		super(userMessage, cause);
		this.logMessage = logMessage;
		addException(this);
	}

	public String getUserMessage() {
		return getMessage();
	}

	public String getLogMessage() {
		return logMessage;
	}

	public final void addException(Exception e) {
		if(e instanceof ValidadorException){
			logger.log(Level.SEVERE, ((ValidadorException)e).getLogMessage(), e);
		}else{
			logger.log(Level.SEVERE, "Exception validador:_ {0}", e);
		}
	}
}
