package com.zalbetro.seguridad;

/**
 * Interfaz para definir la entidad de seguridad para el acceso a los datos o
 * campos sensibles.
 */
public interface ConfiguracionSeguridadValidacion {
}
