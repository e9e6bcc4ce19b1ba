/*
 * Base response carrying a respuesta text and an error text, each stored raw by its setter and
 * read back through an Optional that is empty when the value is null or zero-length. Subclasses
 * add their own fields and inherit both accessors.
 */
package com.zalbetro.cb.agenteligero.persistencerest.models.responses;

import java.util.Objects;
import java.util.Optional;

public class GenericResponse {

    private String respuesta;
    private String error;

    public Optional<String> getOptRespuesta() {
        if (!Objects.isNull(getRespuesta()) && !getRespuesta().isEmpty()) {
            return Optional.of(getRespuesta());
        }
        return Optional.empty();
    }

    private String getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }

    public Optional<String> getOptError() {
        if (!Objects.isNull(getError()) && !getError().isEmpty()) {
            return Optional.of(getError());
        }
        return Optional.empty();
    }

    private String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
