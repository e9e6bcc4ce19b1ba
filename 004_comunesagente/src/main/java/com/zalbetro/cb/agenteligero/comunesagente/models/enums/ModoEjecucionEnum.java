package com.zalbetro.cb.agenteligero.comunesagente.models.enums;

public enum ModoEjecucionEnum {

    /**
     * The mode text equals the constant name, e.g. MANUAL gives "MANUAL".
     */
    AUTOMATICA("AUTOMATICA"),
    MANUAL("MANUAL");

    //variables
    private final String modo;
    /**
     * Metodo contructor de la clase ModoEjecucionEnum.java
     */
    ModoEjecucionEnum(String modo) {
        this.modo = modo;
    }
    /**
     * @return the modo
     */
    public String getModo() {
        return modo;
    }

}
