package com.zalbetro.cb.agenteligero.comunesagente.models.enums;

/**
 * SistemaOperativo enum representa los sistemas operativos en los que
 * se podria instalar el agente de recepcion - envio.
 */
public enum SistemaOperativo {

    /**
     * Prefixes precede the command string for the shell. A variable is wrapped as %VAR% on Windows
     * and $VAR on Linux. Windows quotes directories with ", while Linux adds nothing.
     */
    WINDOWS(new String[]{"cmd", "/c"}, "%", "%", "\""),
    LINUX(new String[]{"sh", "-c"}, "$", "", "");

    private String[] prefijos;
    private final String prefijoEnvironment;
    private final String sufijoEnvironment;
    private final String cerraduraDirectorios;



    SistemaOperativo(String[] prefijos, String prefijoEnvironment, String sufijoEnvironment,
            String cerraduraDirectorios){
        this.prefijos = prefijos;
        this.prefijoEnvironment = prefijoEnvironment;
        this.sufijoEnvironment = sufijoEnvironment;
        this.cerraduraDirectorios = cerraduraDirectorios;
    }

    /**
     * @return the prefijos
     */
    public String[] getPrefijos() {
        return prefijos;
    }

    /**
     * @param prefijos the prefijos to set
     */
    public void setPrefijos(String[] prefijos) {
        this.prefijos = prefijos;
    }

    /**
     * @return the prefijoEnvironment
     */
    public String getPrefijoEnvironment() {
        return prefijoEnvironment;
    }

    /**
     * @return the sufijoEnvironment
     */
    public String getSufijoEnvironment() {
        return sufijoEnvironment;
    }

    /**
     * @return the cerraduraDirectorios
     */
    public String getCerraduraDirectorios() {
        return cerraduraDirectorios;
    }

}
