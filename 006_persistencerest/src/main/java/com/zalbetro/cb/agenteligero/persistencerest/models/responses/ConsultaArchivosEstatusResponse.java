/*
 * Extends GenericResponse with one more text field, lista_archivos_respuesta, so one object
 * carries respuesta, error and that list text together.
 */
package com.zalbetro.cb.agenteligero.persistencerest.models.responses;

import java.util.Objects;
import java.util.Optional;

public class ConsultaArchivosEstatusResponse extends GenericResponse{

    private String lista_archivos_respuesta;

    /**
     * Reads lista_archivos_respuesta; null or empty gives an empty Optional.
     * Respuesta and error come from GenericResponse.
     */
    public Optional<String> getOptListaArchivosRespuesta() {
        if (!Objects.isNull(getLista_archivos_respuesta()) && !getLista_archivos_respuesta().isEmpty()) {
            return Optional.of(getLista_archivos_respuesta());
        }
        return Optional.empty();
    }

    private String getLista_archivos_respuesta() {
        return lista_archivos_respuesta;
    }

    /**
     * Stores the value as given, including null or empty; treating it as absent happens only when
     * it is read back through the Optional accessor.
     */
    public void setLista_archivos_respuesta(String lista_archivos_respuesta) {
        this.lista_archivos_respuesta = lista_archivos_respuesta;
    }
}
