package com.zalbetro.cb.agenteligero.comunesagente.models.enums;

/**
 * DirectoriosEnum enum representa los nombres de las propiedades de los
 * directorios usados por el agente de recepcion - envio.
 */
public enum DirectoriosEnum {

    /**
     * Each key is "directorio." followed by a suffix, e.g. AGENTE yields "directorio.agente". The
     * suffix does not follow from the constant name.
     */
    AGENTE("directorio.".concat("agente")),
    RESPALDO_ARCHIVOS_RECIBIDOS("directorio.".concat("rspldArchRecibidos")),
    RESPALDO_ARCHIVOS("directorio.".concat("rspldArch")),
    RESPALDO_COMPONENTES("directorio.".concat("rspldCompnts")),
    MIGRACION("directorio.".concat("rutaMigracion")),
    RECEPCION("directorio.".concat("recepcion")),
    RECEPCION_DESENCRIPTA("directorio.".concat("rcpcnDesencrp")),
    RECEPCION_DESCOMPACTA("directorio.".concat("rcpcnDescompct")),
    ENVIO("directorio.".concat("envio")),
    ENVIO_HISTORICOS("directorio.".concat("envioHistoricos")),
    ENVIO_ENCRIPTA("directorio.".concat("envEncript")),
    ENVIO_COMPACTA("directorio.".concat("envCompact")),
    SECURITY("directorio.".concat("rutaSecurity")),
    LOGS("directorio.".concat("rutaLogs")),
    CONFIGURACION("directorio.".concat("rutaConf")),
    BIN_UPDATE("directorio.".concat("rutaBinUpdate")),
    BIN_LIB("directorio.".concat("rutaBinLib"));

    public final String nombrePropiedad;

    private static final String DIRECTORIOS = "directorio.";

    private DirectoriosEnum(String nombrePropiedad){
        this.nombrePropiedad = nombrePropiedad;
    }

    private String getNombrePropiedad() {
        return nombrePropiedad;
    }

    /**
     * @param label Obtiene el nombre de la propiedad dependiendo del directorio solicitado
     * @return Regresa el nombre de la propiedad
     */
    public static String valueOfLabel(String label){
        for (DirectoriosEnum dir : DirectoriosEnum.values()){
            if (dir.name().equals(label)){
                return dir.getNombrePropiedad();
            }
        }
        return "";
    }
    
}
