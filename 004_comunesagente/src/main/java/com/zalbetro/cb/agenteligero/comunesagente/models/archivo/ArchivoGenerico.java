/*
 * Pairs a name with a File on disk. It is a plain mutable holder with no checks, so either field
 * may be null. The name need not equal the File's own name.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.archivo;

import java.io.File;

/**
 * Contiene el nombre de un archivo y el archivo en disco.
 *
 */
public class ArchivoGenerico {

    private String nombreArchivo;

    private File archivo;

    public ArchivoGenerico() {
    }

    public ArchivoGenerico(String nombreArchivo, File archivo) {
        this.nombreArchivo = nombreArchivo;
        this.archivo = archivo;
    }

    public String getNombreArchivo() {
        return nombreArchivo;
    }

    public void setNombreArchivo(String nombreArchivo) {
        this.nombreArchivo = nombreArchivo;
    }

    public File getArchivo() {
        return archivo;
    }

    public void setArchivo(File archivo) {
        this.archivo = archivo;
    }
}
