/*
 * Typed view over the connection Properties object, which is kept by reference, so every setter
 * changes the caller's object too. Reads go through getProperty, which returns "" for a missing
 * key and trims spaces. Directory keys are resolved through DirectoriosEnum.valueOfLabel,
 * parameter keys through ParametriaEnum.getNombreParametro, and the remaining keys are literal
 * strings. Only the agent directory is captured at construction; every other getter reads the
 * current value on each call.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.encriptado;

import com.zalbetro.cb.agenteligero.comunesagente.models.enums.DirectoriosEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.ParametriaEnum;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;

import java.util.Properties;

/**
 * POJO para las propiedades de conexion.
 *
 */
public final class PropertiesConexion {

    /**
     * Not copied: changes made here and changes made by whoever else holds this object are visible
     * to both.
     */
    private final Properties conexion;

    /**
     * Each of these fields is reassigned by its getter just before being returned, so it reflects
     * the value at that getter's last call.
     */
    private String binLib;
    private String binUpdate;
    private String logs;
    private String security;
    private String configuracion;
    private String migracion;
    private String respaldoComponentes;
    private String respaldoArchivos;
    private String respaldoArchivosRecibidos;
    private String terminosCondiciones;

    /**
     * Fixed at construction; later changes to the agent directory key do not change
     * getDirectorioAgente.
     */
    private final String directorioAgente;

    public PropertiesConexion(Properties conexion) {
        this.conexion = conexion;
        // Runs in the constructor, so the conexion field must already be set, which the line
        // before guarantees.
        this.directorioAgente = getProperty(DirectoriosEnum.valueOfLabel(DirectoriosEnum.AGENTE.name()));
    }

    /**
     * A missing key gives "" rather than null, and " abc " becomes "abc", so callers can test
     * emptiness without a null check.
     */
    private String getProperty(String key) {
        return conexion.getProperty(key, "").trim();
    }

    /**
     * Stores the value untrimmed; Properties rejects a null key or value with
     * NullPointerException.
     */
    private void setProperty(String key, String value) {
        this.conexion.setProperty(key, value);
    }

    /**
     * The key comes from the enum constant's name passed through DirectoriosEnum.valueOfLabel, and
     * the result is cached in binLib before it is returned; the directory getters below follow the
     * same pattern.
     */
    public String getBinLib() {
        this.binLib = getProperty(DirectoriosEnum.valueOfLabel(DirectoriosEnum.BIN_LIB.name()));
        return binLib;
    }

    public String getBinUpdate() {
        this.binUpdate = getProperty(DirectoriosEnum.valueOfLabel(DirectoriosEnum.BIN_UPDATE.name()));
        return binUpdate;
    }

    public String getLogs() {
        this.logs = getProperty(DirectoriosEnum.valueOfLabel(DirectoriosEnum.LOGS.name()));
        return logs;
    }

    public String getSecurity() {
        this.security = getProperty(DirectoriosEnum.valueOfLabel(DirectoriosEnum.SECURITY.name()));
        return security;
    }

    public String getConfiguracion() {
        this.configuracion = getProperty(DirectoriosEnum.valueOfLabel(DirectoriosEnum.CONFIGURACION.name()));
        return configuracion;
    }

    public String getMigracion() {
        this.migracion = getProperty(DirectoriosEnum.valueOfLabel(DirectoriosEnum.MIGRACION.name()));
        return migracion;
    }

    public String getRespaldoComponentes() {
        this.respaldoComponentes = getProperty(DirectoriosEnum.valueOfLabel(DirectoriosEnum.RESPALDO_COMPONENTES.name()));
        return respaldoComponentes;
    }

    public String getRespaldoArchivos() {
        this.respaldoArchivos = getProperty(DirectoriosEnum.valueOfLabel(DirectoriosEnum.RESPALDO_ARCHIVOS.name()));
        return respaldoArchivos;
    }

    public String getRespaldoArchivosRecibidos() {
        this.respaldoArchivosRecibidos = getProperty(DirectoriosEnum.valueOfLabel(DirectoriosEnum.RESPALDO_ARCHIVOS_RECIBIDOS.name()));
        return respaldoArchivosRecibidos;
    }

    public String getTerminosCondiciones() {
        // Uses a literal key rather than an enum label, and setTerminosCondiciones writes to the
        // same key.
        this.terminosCondiciones = getProperty("instalador.terminos");
        return terminosCondiciones;
    }

    /**
     * Writes two keys in one call, the terms value and "Se", so the two stay in step.
     */
    public void setTerminosCondiciones(String terminos, String valorSe) {
        setProperty("instalador.terminos", terminos);
        setProperty("Se", valorSe);
    }

    public String getDirectorioAgente() {
        return directorioAgente;
    }

    /**
     * A missing key reaches Utils.getInt as "".
     */
    public int getFrecuencia() {
        return Utils.getInt(getProperty("frecuencia.envio"));
    }

    /**
     * Unlike the getters above, these three directory getters return the value without caching it
     * in a field.
     */
    public String getEnvio() {
        return getProperty(DirectoriosEnum.valueOfLabel(DirectoriosEnum.ENVIO.name()));
    }
    public String getEnvioHistoricos() {
        return getProperty(DirectoriosEnum.valueOfLabel(DirectoriosEnum.ENVIO_HISTORICOS.name()));
    }
    public String getRecepcion() {
        return getProperty(DirectoriosEnum.valueOfLabel(DirectoriosEnum.RECEPCION.name()));

    }

    /**
     * Read through Utils.getBoolean; the matching setter stores String.valueOf, that is "true" or
     * "false".
     */
    public boolean getInstalaAgente() {
        return Utils.getBoolean(getProperty(ParametriaEnum.INSTALA_AGENTE.getNombreParametro()));
    }

    public void setInstalaAgente(boolean instalaAgente) {
        setProperty(ParametriaEnum.INSTALA_AGENTE.getNombreParametro(), String.valueOf(instalaAgente));
    }

    public boolean getActualizacionAutomatica() {
        return Utils.getBoolean(getProperty(ParametriaEnum.ACTUALIZACION_AUTOMATICA.getNombreParametro()));
    }

    public void setActualizacionAutomatica(boolean actualizacionAutomatica) {
        setProperty(ParametriaEnum.ACTUALIZACION_AUTOMATICA.getNombreParametro(), String.valueOf(actualizacionAutomatica));
    }

    /**
     * The parameter getters and setters from here on share a key through
     * ParametriaEnum.getNombreParametro, so a value set is read back by its paired getter.
     */
    public String getCorreoEmpresa() {
        return getProperty(ParametriaEnum.CORREO_EMPRESA.getNombreParametro());
    }

    public void setCorreoEmpresa(String correoEmpresa) {
        setProperty(ParametriaEnum.CORREO_EMPRESA.getNombreParametro(), correoEmpresa);
    }

    public String getParametrosSistema() {
        return getProperty(ParametriaEnum.PARAMETROS_SISTEMA.getNombreParametro());
    }

    public void setParametrosSistema(String parametrosSistema) {
        setProperty(ParametriaEnum.PARAMETROS_SISTEMA.getNombreParametro(), parametrosSistema);
    }

    public String getServiciosContratados() {
        return getProperty(ParametriaEnum.SERVICIOS_CONTRATADOS.getNombreParametro());
    }

    public void setServiciosContratados(String serviciosContratados) {
        setProperty(ParametriaEnum.SERVICIOS_CONTRATADOS.getNombreParametro(), serviciosContratados);
    }

    public String getSubserviciosContratados() {
        return getProperty(ParametriaEnum.SUBSERVICIOS_CONTRATADOS.getNombreParametro());
    }

    public void setSubserviciosContratados(String subserviciosContratados) {
        setProperty(ParametriaEnum.SUBSERVICIOS_CONTRATADOS.getNombreParametro(), subserviciosContratados);
    }

    public String getNomenclaturasArchivo() {
        return getProperty(ParametriaEnum.NOMENCLATURA_ARCHIVOS.getNombreParametro());
    }

    public void setNomenclaturasArchivo(String nomenclaturasArchivo) {
        setProperty(ParametriaEnum.NOMENCLATURA_ARCHIVOS.getNombreParametro(), nomenclaturasArchivo);
    }

    public String getClaveEncriptado() {
        return getProperty(ParametriaEnum.CLAVE_ENCRIPTADO.getNombreParametro());
    }

    public void setClaveEncriptado(String claveEncriptado) {
        setProperty(ParametriaEnum.CLAVE_ENCRIPTADO.getNombreParametro(), claveEncriptado);
    }

    public String getEstatusSubservicios() {
        return getProperty(ParametriaEnum.ESTATUS_SUBSERVICIOS.getNombreParametro());
    }

    public void setEstatusSubservicios(String estatusSubservicios) {
        setProperty(ParametriaEnum.ESTATUS_SUBSERVICIOS.getNombreParametro(), estatusSubservicios);
    }

    public String getEstatusServicios() {
        return getProperty(ParametriaEnum.ESTATUS_SERVICIOS.getNombreParametro());
    }

    public void setEstatusServicios(String estatusServicios) {
        setProperty(ParametriaEnum.ESTATUS_SERVICIOS.getNombreParametro(), estatusServicios);
    }

    public String getHorarioServicios() {
        return getProperty(ParametriaEnum.HORARIO_SERVICIOS.getNombreParametro());
    }

    public void setHorarioServicios(String horarioServicios) {
        setProperty(ParametriaEnum.HORARIO_SERVICIOS.getNombreParametro(), horarioServicios);
    }

    public String getRutaDirectorios() {
        return getProperty(ParametriaEnum.RUTA_DIRECTORIOS.getNombreParametro());
    }

    public void setRutaDirectorios(String rutaDirectorios) {
        setProperty(ParametriaEnum.RUTA_DIRECTORIOS.getNombreParametro(), rutaDirectorios);
    }

    public String getClaveCompactado() {
        return getProperty(ParametriaEnum.CLAVE_COMPACTADO.getNombreParametro());
    }

    public void setClaveCompactado(String claveCompactado) {
        setProperty(ParametriaEnum.CLAVE_COMPACTADO.getNombreParametro(), claveCompactado);
    }

    public String getClaveTransmision() {
        return getProperty(ParametriaEnum.CLAVE_TRANSMISION.getNombreParametro());
    }

    public void setClaveTransmision(String claveTransmision) {
        setProperty(ParametriaEnum.CLAVE_TRANSMISION.getNombreParametro(), claveTransmision);
    }

    public String getEstatusEmpresa() {
        return getProperty(ParametriaEnum.ESTATUS_EMPRESA.getNombreParametro());
    }

    public void setEstatusEmpresa(String estatusEmpresa) {
        setProperty(ParametriaEnum.ESTATUS_EMPRESA.getNombreParametro(), estatusEmpresa);
    }

    /**
     * The installation directory and agent version use literal keys shared by each getter and
     * setter pair.
     */
    public String getDirectorioInstalacion() {
        return getProperty("directorio.instalacion");
    }

    public void setDirectorioInstalacion(String directorioInstalacion) {
        setProperty("directorio.instalacion", directorioInstalacion);
    }

    public String getVersionAgente() {
        return getProperty("agente.version");
    }

    public void setVersionAgente(String versionAgente) {
        setProperty("agente.version", versionAgente);
    }

    /**
     * The security entries from here to the end are read-only; this class offers no setter for
     * them.
     */
    public String getLlavePrivadaSFTP() {
        return getProperty("conexion.sftp.llave.privada");
    }

    public String getContenedorLlavePrivada() {
        return getProperty("conexion.contenedor.llave");
    }

    public String getPassContenedorLlavePrivada() {
        return getProperty("conexion.contenedor.detclav.llave");
    }

    public String getLlavePublicaZalbetro() {
        return getProperty("conexion.security.public.zalbetro.key");
    }

    public String getAlgoritmoChecksum() {
        return getProperty("security.checksum.algorithm");
    }

    public String getAlgoritmoEncriptadoFirma() {
        return getProperty("security.algoritmo.encriptado.firma");
    }

    public String getAlgoritmoEncriptadoSimetrico() {
        return getProperty("security.algoritmo.encriptado.simetrico");
    }
}
