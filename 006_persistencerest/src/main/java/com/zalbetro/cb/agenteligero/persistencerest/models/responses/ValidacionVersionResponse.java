/*
 * Extends GenericResponse with a list of Componente objects, bound through @JsonProperty to the
 * JSON key lista_nombre_componentes_actualizar, alongside the inherited respuesta and error.
 */
package com.zalbetro.cb.agenteligero.persistencerest.models.responses;

import com.zalbetro.cb.agenteligero.comunesagente.models.actualizacion.Componente;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class ValidacionVersionResponse extends GenericResponse {

    @JsonProperty(value = "lista_nombre_componentes_actualizar")
    private List<Componente> listaNombreComponentesActualizar;

    public Optional<List<Componente>> getOptListaNombreComponentesActualizar() {
        // A null list and a list with no elements both give an empty Optional, so a present
        // Optional always holds at least one Componente. The Optional wraps the stored list
        // itself, not a copy.
        if (!Objects.isNull(getListaNombreComponentesActualizar()) && !getListaNombreComponentesActualizar().isEmpty()) {
            return Optional.of(getListaNombreComponentesActualizar());
        }
        return Optional.empty();
    }

    private List<Componente> getListaNombreComponentesActualizar() {
        return listaNombreComponentesActualizar;
    }

    public void setListaNombreComponentesActualizar(List<Componente> listaNombreComponentesActualizar) {
        this.listaNombreComponentesActualizar = listaNombreComponentesActualizar;
    }

}
