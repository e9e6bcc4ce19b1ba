/*
 * Abstract base type for multipart response bodies, with no state.
 */
package com.zalbetro.cb.agenteligero.persistencerest.models.http;

public abstract class HttpMultiPartBodyResponse {
    public HttpMultiPartBodyResponse() {
    }
}
