/*
 * Holds the installer's settings as a mutable bean layered on ConfiguracionGlobal. The constructor
 * hands the Configuracion to the parent, and the remaining fields start as null or 0 until setters
 * fill them. No setter validates or converts its input, so each getter returns exactly what was
 * last stored. The window icon path is the only value fixed at construction and cannot be changed.
 */
package com.zalbetro.cb.agenteligero.instalador.models;

import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.Configuracion;
import com.zalbetro.cb.agenteligero.comunesagente.ports.EncriptadoDesencriptadoService;

public final class ConfiguracionInstalador extends ConfiguracionGlobal {
    /**
     * Fixed icon path returned by getIconoVentana. It is an instance field rather than static, so
     * each object carries its own copy of the same constant.
     */
    private final String ICONO_VENTANA = "/img/icono-zalbetro.png";
    private String directorioJRE;
    private String directorioJDK;
    private String versionJRE;
    private String directorioInstalacion;
    /**
     * The three frequencies are plain ints with no unit or range enforced here, and they stay 0
     * until their setters run.
     */
    private int frecuenciaEnvio;
    private int frecuenciaRecepcion;
    private int frecuenciaDepuracion;
    /**
     * Installation mode is stored as an int, while modoEjecucion below is a String, so callers
     * must keep to each field's own encoding.
     */
    private int modoInstalacion;
    private String modoEjecucion;
    private String directorioArchivoCECOBAN;
    private String directorioCertificadoCECOBAN;
    private String directorioZipInstalador;
    private String llaveCecoban;
    private String certificadoCecoban;
    private String vigenciaCertificado;
    /**
     * Public and mutable, with no accessor. The constructor leaves it null, so it holds a service
     * only after other code assigns it directly.
     */
    public EncriptadoDesencriptadoService encriptadoDesencriptado;

    /**
     * Only the shared Configuracion goes to ConfiguracionGlobal. Every installer-specific field
     * needs its own setter call after construction.
     */
    public ConfiguracionInstalador(Configuracion configuracion) {
        super(configuracion);
    }

    public String getLlaveCecoban() {
        return llaveCecoban;
    }

    public void setLlaveCecoban(String llaveCecoban) {
        this.llaveCecoban = llaveCecoban;
    }

    public void setCertificadoCecoban(String certificadoCecoban) {
        this.certificadoCecoban = certificadoCecoban;
    }

    public String getVigenciaCertificado() {
        return vigenciaCertificado;
    }

    public void setVigenciaCertificado(String vigenciaCertificado) {
        this.vigenciaCertificado = vigenciaCertificado;
    }

    public String getDirectorioInstalacion() {
        return directorioInstalacion;
    }

    public void setDirectorioInstalacion(String directorioInstalacion) {
        this.directorioInstalacion = directorioInstalacion;
    }

    public String getDirectorioJRE() {
        return directorioJRE;
    }

    public void setDirectorioJRE(String directorioJRE) {
        this.directorioJRE = directorioJRE;
    }

    public String getVersionJRE() {
        return versionJRE;
    }

    public void setVersionJRE(String versionJRE) {
        this.versionJRE = versionJRE;
    }

    public int getFrecuenciaEnvio() {
        return frecuenciaEnvio;
    }

    public void setFrecuenciaEnvio(int frecuenciaEnvio) {
        this.frecuenciaEnvio = frecuenciaEnvio;
    }

    public int getFrecuenciaDepuracion() {
        return frecuenciaDepuracion;
    }

    public void setFrecuenciaDepuracion(int frecuenciaDepuracion) {
        this.frecuenciaDepuracion = frecuenciaDepuracion;
    }

    public String getDirectorioJDK() {
        return directorioJDK;
    }

    public void setDirectorioJDK(String directorioJDK) {
        this.directorioJDK = directorioJDK;
    }

    public int getModoInstalacion() {
        return modoInstalacion;
    }

    public void setModoInstalacion(int modoInstalacion) {
        this.modoInstalacion = modoInstalacion;
    }

    public String getModoEjecucion() {
        return modoEjecucion;
    }

    public void setModoEjecucion(String modoEjecucion) {
        this.modoEjecucion = modoEjecucion;
    }

    public String getDirectorioArchivoCECOBAN() {
        return directorioArchivoCECOBAN;
    }

    public void setDirectorioArchivoCECOBAN(String directorioArchivoCECOBAN) {
        this.directorioArchivoCECOBAN = directorioArchivoCECOBAN;
    }

    public String getDirectorioCertificadoCECOBAN() {
        return directorioCertificadoCECOBAN;
    }

    public void setDirectorioCertificadoCECOBAN(String directorioCertificadoCECOBAN) {
        this.directorioCertificadoCECOBAN = directorioCertificadoCECOBAN;
    }

    public int getFrecuenciaRecepcion() {
        return frecuenciaRecepcion;
    }

    public void setFrecuenciaRecepcion(int frecuenciaRecepcion) {
        this.frecuenciaRecepcion = frecuenciaRecepcion;
    }

    public String getDirectorioZipInstalador() {
        return directorioZipInstalador;
    }

    public void setDirectorioZipInstalador(String directorioZipInstalador) {
        this.directorioZipInstalador = directorioZipInstalador;
    }

    public String getIconoVentana() {
        return ICONO_VENTANA;
    }

}
