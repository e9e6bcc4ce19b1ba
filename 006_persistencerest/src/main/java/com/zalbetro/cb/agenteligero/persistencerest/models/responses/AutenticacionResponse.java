/*
 * Holds a token text and an error text and exposes each only through an Optional accessor, so
 * callers test presence instead of checking for null. Setters store values unchanged; the
 * null-or-empty check runs on every read.
 */
package com.zalbetro.cb.agenteligero.persistencerest.models.responses;

import java.util.Objects;
import java.util.Optional;

public final class AutenticacionResponse {

    private String token;
    private String error;

    /**
     * A null token and a zero-length token both give an empty Optional, so a present Optional
     * always holds at least one character.
     */
    public Optional<String> getOptToken() {
        if (!Objects.isNull(getToken()) && !getToken().isEmpty()) {
            return Optional.of(getToken());
        }
        return Optional.empty();
    }
    private String getToken() {
        return token;
    }

    private String getError() {
        return error;
    }

    public Optional<String> getOptError() {
        if (!Objects.isNull(getError()) && !getError().isEmpty()) {
            return Optional.of(getError());
        }
        return Optional.empty();
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
