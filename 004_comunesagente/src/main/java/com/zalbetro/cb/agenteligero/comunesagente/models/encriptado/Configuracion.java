/*
 * Pairs a connection Properties object with a local one and returns them unchanged.
 * getStringEmpresa reads the company key from the local set.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.encriptado;

import java.util.Properties;

/**
 * POJO para adaptador propiedades de local y conexion.
 *
 */
public class Configuracion {

    private Properties conexion;

    private Properties local;

    public Configuracion(Properties conexion, Properties local) {
        this.conexion = conexion;
        this.local = local;
    }

    /**
     * Returns "" when "clave.empresa" is absent, and surrounding spaces are removed, so "  X  "
     * gives "X".
     */
    public String getStringEmpresa() {
        return local.getProperty("clave.empresa","").trim();
    }

    public Properties getPropertiesConexion() {
        return conexion;
    }

    public Properties getPropertiesLocal() {
        return local;
    }
}
