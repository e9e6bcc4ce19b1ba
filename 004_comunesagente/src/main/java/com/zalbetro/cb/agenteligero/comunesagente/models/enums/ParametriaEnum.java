/*
 * Holds the full property names of the agent's parametria settings, each built by prefixing
 * "parametria." to a dotted suffix, so INSTALA_AGENTE yields "parametria.instala.agente". Callers
 * read the full name through getNombreParametro.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.enums;

/**
 * ParametriaEnum enum representa los nombres de las propiedades de parametría
 * requeridos por el agente.
 */
public enum ParametriaEnum {

    /**
     * Each concatenation runs once when the enum class initializes, so the stored name is already
     * complete when read.
     */
    INSTALA_AGENTE("parametria.".concat("instala.agente")),
    ACTUALIZACION_AUTOMATICA("parametria.".concat("actualizacion.automatica")),
    CORREO_EMPRESA("parametria.".concat("correo.empresa")),
    PARAMETROS_SISTEMA("parametria.".concat("parametros.sistema")),
    SERVICIOS_CONTRATADOS("parametria.".concat("servicios.contratados")),
    SUBSERVICIOS_CONTRATADOS("parametria.".concat("subservicios.contratados")),
    NOMENCLATURA_ARCHIVOS("parametria.".concat("nomenclatura.archivos")),
    CLAVE_ENCRIPTADO("parametria.".concat("clave.encriptado")),
    ESTATUS_SERVICIOS("parametria.".concat("estatus.servicios")),
    ESTATUS_SUBSERVICIOS("parametria.".concat("estatus.subservicios")),
    HORARIO_SERVICIOS("parametria.".concat("horario.servicios")),
    RUTA_DIRECTORIOS("parametria.".concat("ruta.directorios")),
    CLAVE_COMPACTADO("parametria.".concat("clave.compactado")),
    CLAVE_TRANSMISION("parametria.".concat("clave.transmision")),
    ESTATUS_EMPRESA("parametria.".concat("estatus.empresa"));

    private final String nombreParametro;

    /**
     * PARAMETRIA repeats the prefix that every constant above spells out literally, so changing
     * the prefix means editing each constant as well as this field.
     */
    private static final String PARAMETRIA = "parametria.";

    private ParametriaEnum(String nombreParametro){
        this.nombreParametro = nombreParametro;
    }

    public String getNombreParametro() {
        return nombreParametro;
    }
}
