/*
 * Typed view over the local Properties object, which is held by reference, so setters change the
 * caller's object. Every read goes through getProperty, which turns a missing key into "" and
 * trims spaces. Numeric and boolean entries are converted by Utils after that read.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.encriptado;

import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;

import java.util.Properties;

/**
 * POJO para las propiedades de local.
 *
 */
public class PropertiesLocal {

    private final Properties local;

    public PropertiesLocal(Properties local) {
        this.local = local;
    }
    
    /**
     * Public, so callers can read any key with the same default and trimming that the named
     * getters use.
     */
    public String getProperty(String key) {
        return local.getProperty(key, "").trim();
    }

    /**
     * Stores the value untrimmed; Properties rejects a null key or value.
     */
    public void setProperty(String key, String value) {
        local.setProperty(key, value);
    }

    public String getClaveEmpresa() {
        return getProperty("clave.empresa");
    }

    public String getUsuarioAutenticacion() {
        return getProperty("autenticacion.usuario");
    }

    public String getPassAutenticacion() {
        return getProperty("autenticacion.pass");
    }

    public String getTokenAutenticacion() {
        return getProperty("autenticacion.token");
    }

    public void setTokenAutenticacion(String token) {
        setProperty("autenticacion.token", token);
    }

    /**
     * Reads the "primera.instalacion" flag and converts it with Utils.getBoolean; a missing key is
     * passed in as "".
     */
    public boolean getRegistrarVersionAgente() {
        return Utils.getBoolean(getProperty("primera.instalacion"));
    }

    /**
     * Takes the flag as a String and stores it as-is, so it must be a text that Utils.getBoolean
     * accepts when it is read back.
     */
    public void setRegistrarVersionAgente(String primeraInstalacion) {
        setProperty("primera.instalacion", primeraInstalacion);
    }

    /**
     * The three frequency getters convert their text through Utils.getInt, and a missing key
     * reaches it as "".
     */
    public int getFrecuenciaEnvio() {
        return Utils.getInt(getProperty("configuracion.frecuencia.envio"));
    }

    public int getFrecuenciaRecepcion() {
        return Utils.getInt(getProperty("configuracion.frecuencia.recepcion"));
    }

    public int getFrecuenciaDepuracion() {
        return Utils.getInt(getProperty("configuracion.frecuencia.depuracion"));
    }

    /**
     * The last cleanup date is kept as plain text, and neither the getter nor the setter checks
     * its format.
     */
    public String getUltimaFechaDepuracion() {
        return getProperty("configuracion.ultima.fecha.depuracion");
    }

    public void setUltimaFechaDepuracion(String ultimaDepuracion) {
        setProperty("configuracion.ultima.fecha.depuracion", ultimaDepuracion);
    }

    public String getModoEjecucion() {
        return getProperty("configuracion.modo.ejecucion");
    }

    public String getSecurityEncriptionPass() {
        return getProperty("security.encription.password.files");
    }

    public String getVigenciaCertificadoCecoban() {
        return getProperty("vigencia.certificado.cecoban");
    }

    public String getLlavePrivadaCecoban() {
        return getProperty("conexion.security.private.cecoban.key");
    }
}
