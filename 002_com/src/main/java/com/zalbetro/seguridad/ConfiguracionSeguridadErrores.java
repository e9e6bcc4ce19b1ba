package com.zalbetro.seguridad;

/**
 * Representa una configuración estándar para 
 * los mecanismos de seguridad del modulo
 */
public interface ConfiguracionSeguridadErrores {

}
