/*
 * Sends one error log entry, with a zip attachment as raw bytes, to the given URL with a token
 * supplied by the caller.
 */
package com.zalbetro.cb.agenteligero.comunesagente.ports;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.LogErroresException;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.LogModel;

public interface LogErroresPersistence {

	public boolean envioLogError(LogModel logModel,String url, String token, byte[] archivoZip) throws LogErroresException;
}
