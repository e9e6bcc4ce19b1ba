package com.zalbetro.cb.agenteligero.comunesagente.models.enums;

public enum MedioConexionEnum {

    /**
     * The key equals the constant name, e.g. VPN gives "VPN".
     */
    INTERNET("INTERNET"),
    VPN("VPN");

    //variables
    private final String clave;
    /**
     * Metodo contructor de la clase MedioConexionEnum.java
     */
    MedioConexionEnum(String medioConexion) {
        this.clave = medioConexion;
    }
    /**
     * @return the Clave
     */
    public String getClave() {
        return clave;
    }
}
