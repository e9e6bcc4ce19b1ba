/*
 * Lists the keys of the agent's system parameters, one constant per setting, such as retry count,
 * server names and ports for internet and VPN connections, SFTP access details and history purge
 * frequency; getClave returns the key string.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.enums;

public enum ParametroSistemaEnum {

    NUMERO_INTENTOS("numero_intentos"),
    CORREO_ELECTRONICO_NEGOCIO("correo_electronico_negocio"),
    HORARIO_OPERACION("horario_operacion"),
    FRECUENCIA_ACTUALIZACION("frecuencia_actualizacion"),
    NOMBRE_SERVIDOR_INTERNET("nombre_servidor_internet"),
    PUERTO_SERVIDOR_AUTH_INTERNET("puerto_servidor_autenticacion_internet"),
    PUERTO_SERVIDOR_SERVICIOS_INTERNET("puerto_servidor_servicios_internet"),
    NOMBRE_SERVIDOR_VPN("nombre_servidor_vpn"),
    PUERTO_SERVIDOR_AUTH_VPN("puerto_servidor_autenticacion_vpn"),
    PUERTO_SERVIDOR_SERVICIOS_VPN("puerto_servidor_servicios_vpn"),
    CLAVE_CLIENTE_AUTENTICACION("clave_cliente_autenticacion"),
    TOKEN_BASICO_AUTENTICACION("token_basico_autenticacion"),
    USUARIO_SFTP("usuario_sftp"),
    /**
     * IP_SERVIDOR_SFTP maps to the key nombre_servidor_sftp, so the key text, not the constant
     * name, is what matches the stored parameter.
     */
    IP_SERVIDOR_SFTP("nombre_servidor_sftp"),
    PUERTO_SERVIDOR_SFTP("puerto_servidor_sftp"),
    DIRECTORIO_ENTRADA_SFTP("directorio_entrada_sftp"),
    EXPRESION_REGULAR_SFTP("expresion_regular_sftp"),
    STRICT_HOST_KEY_CHECKING_SFTP("strict_host_key_checking_sftp"),
    NOMBRE_LLAVE_ACCESO_SFTP("nombre_llave_acceso_sftp"),
    NOMBRE_JKS_ACCESO_LLAVE_SFTP("nombre_jks_acceso_llave_sftp"),
    PASS_ARCHIVO_JKS("pass_archivo_jks"),
    FRECUENCIA_DEPURACION_HISTORICOS("frecuencia_depuracion_historicos"),
    CLAVE_OPERACION_INVALIDOS("clave_operacion_invalidos");

    private final String clave;

    /**
     * The constructor argument is kept as clave, which getClave returns unchanged.
     */
    ParametroSistemaEnum(String nombreParametro){
        this.clave = nombreParametro;
    }

    /**
     * @return the Clave
     */
    public String getClave() {
        return clave;
    }
}
