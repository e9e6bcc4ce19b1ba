/*
 * Rebuilds an encrypted file that has three sections, a key, a content and a hash, which arrive as
 * text pieces split at a separator. verifyStrings numbers the pieces by how many separators have
 * been seen so far and sends each one to its section. Key and hash pieces are joined in memory,
 * while content pieces are appended to a temp file that is created lazily. The content can instead
 * be supplied as an InputStream, which the save methods prefer over the temp file.
 * verifyArchivoEncriptado must pass before saveContenidoEncriptado writes the parts back out,
 * joined by a separator.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.archivo;

import com.zalbetro.cb.agenteligero.comunesagente.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Objects;

public class ArchivoEncriptado {

    /**
     * Key text built piece by piece; it stays null until the first section-0 piece arrives.
     */
    private String llaveEncriptada;

    private String hashEncriptada;

    /**
     * Temp file holding the content section; concatContenidoEncriptado creates it on first use or
     * when it no longer exists.
     */
    private File contenidoEncriptado;

    /**
     * Alternative source for the content; when it is non-null, both save methods read from it
     * instead of the temp file.
     */
    private InputStream contenidoEncriptadoIS;

    public String getLlaveEncriptada() {
        return llaveEncriptada;
    }

    public void setLlaveEncriptada(String llaveEncriptada) {
        this.llaveEncriptada = llaveEncriptada;
    }

    /**
     * Treats a null key as an empty start: null plus "ab" gives "ab", and a later "cd" gives
     * "abcd".
     */
    public void concatLlaveEncriptada(String llaveEncriptada) {
        this.llaveEncriptada = Objects.isNull(this.llaveEncriptada)
                ? llaveEncriptada : this.llaveEncriptada.concat(llaveEncriptada);
    }

    public String getHashEncriptada() {
        return hashEncriptada;
    }

    public void setHashEncriptada(String hashEncriptada) {
        this.hashEncriptada = hashEncriptada;
    }

    /**
     * Joins hash pieces the same way as the key: null is the start, and each piece is appended to
     * the end.
     */
    public void concatHashEncriptada(String hashEncriptada) {
        this.hashEncriptada = Objects.isNull(this.hashEncriptada)
                ? hashEncriptada : this.hashEncriptada.concat(hashEncriptada);
    }

    public File getContenidoEncriptado() {
        return contenidoEncriptado;
    }

    public void setContenidoEncriptado(File contenidoEncriptado) {
        this.contenidoEncriptado = contenidoEncriptado;
    }


    public InputStream getContenidoEncriptadoIS() {
        return contenidoEncriptadoIS;
    }

    public void setContenidoEncriptadoIS(InputStream contenidoEncriptadoIS) {
        this.contenidoEncriptadoIS = contenidoEncriptadoIS;
    }

    /**
     * Creates a fresh temp file marked for deletion at JVM exit when none is set or the old one is
     * gone, then appends the bytes (append flag true). It returns FileUtils' success flag.
     */
    public boolean concatContenidoEncriptado(byte[] contenido) throws IOException {
        if (Objects.isNull(contenidoEncriptado) || !contenidoEncriptado.exists()){
            contenidoEncriptado = Files
                    .createTempFile("agenteWorkflow", ".tmp")
                    .toFile();
            contenidoEncriptado.deleteOnExit();
        }
        return FileUtils.saveBytesToFile(contenidoEncriptado, contenido, true);
    }

    /**
     * Because && binds tighter than ||, the content check passes when either the temp file is set
     * and exists or a stream is set; a key and a hash are needed in both cases.
     */
    public boolean verifyArchivoEncriptado(){
        return !Objects.isNull(llaveEncriptada)
                && !Objects.isNull(hashEncriptada)
                && (!Objects.isNull(contenidoEncriptado) && contenidoEncriptado.exists()
                || !Objects.isNull(contenidoEncriptadoIS));
    }

    /**
     * Sends strings[i] to section pointsFound + i and returns the index of the last section
     * written. For example, pointsFound 0 with {"k", "c"} puts "k" in the key, puts "c" in the
     * content and returns 1. A later call given 1 therefore appends its first piece to the
     * content. A null or empty array returns pointsFound unchanged.
     */
    public int verifyStrings(String[] strings, int pointsFound) throws IOException {
        if (Objects.isNull(strings) || strings.length < 1) {
            return pointsFound;
        }
        for (int i = 0; i < strings.length; i++) {
            fillSectionByPoint(strings[i], pointsFound);
            pointsFound++;
        }
        return --pointsFound;
    }

    /**
     * Section 0 is the key, 1 is the content, 2 is the hash, and any higher index means a third
     * separator, which is rejected.
     */
    private void fillSectionByPoint(String parte, int pointsFound) throws IOException {
        if (pointsFound == 0) {
            this.concatLlaveEncriptada(parte);
        } else if (pointsFound == 1) {
            // String.getBytes() uses the platform default charset, so the content bytes depend on
            // the JVM's encoding. A false return from the append stops the process with an
            // IOException.
            if (!concatContenidoEncriptado(parte.getBytes()))
                throw new IOException("Error en el guardado del archivo encriptado. No se puede continuar con el proceso");
        } else if (pointsFound == 2) {
            this.concatHashEncriptada(parte);
        } else {
            throw new IOException("Error en el formato del archivo encriptado. Más de dos puntos encontrados en el archivo");
        }
    }

    /**
     * Output layout is key, separator, content, separator, hash. The content is taken from
     * contenidoEncriptadoIS, or from the temp file when no stream is set.
     */
    public void saveContenidoEncriptado(File outFile, String separator) throws IOException {
        // Refuses to write unless the key, the hash and a content source are all present, so
        // outFile is not created when the check fails.
        if (!this.verifyArchivoEncriptado()){
            throw new IOException("Error en el formato del archivo encriptado. No se encontraron las partes necesarias para la creación.");
        }
        FileOutputStream outputStream = null;
        FileInputStream contenidoArchivo = null;
        String modulo = "ArchivoEncriptado";

        try {
            outputStream = new FileOutputStream(outFile);
            // The temp file is opened only when no stream is set, and this stream is the only one
            // that this method closes.
            contenidoArchivo = Objects.isNull(contenidoEncriptadoIS) ? new FileInputStream(contenidoEncriptado) : null;
            FileUtils.copy(llaveEncriptada, outputStream);
            FileUtils.copy(separator, outputStream);
            FileUtils.copy(Objects.isNull(contenidoArchivo) ? contenidoEncriptadoIS : contenidoArchivo, outputStream, true);
            FileUtils.copy(separator, outputStream);
            FileUtils.copy(hashEncriptada, outputStream);
            } finally {
                // Closed in finally so the streams are released even when a copy throws.
                FileUtils.cerrarRecurso(outputStream, modulo);
                // contenidoArchivo is null when the content came from the stream.
                FileUtils.cerrarRecurso(contenidoArchivo, modulo);
            }
    }

    /**
     * Overwrites outFile with the content only, from the stream or, when no stream is set, from
     * the temp file. Key and hash are not written and no verification is made.
     */
    public void saveLlaveContenido(File outFile) throws IOException {
        FileOutputStream outputStream = null;
        FileInputStream contenidoArchivo = null;

        try {
            // FileOutputStream truncates outFile, so any earlier content is replaced.
            outputStream = new FileOutputStream(outFile);
            contenidoArchivo = Objects.isNull(contenidoEncriptadoIS) ? new FileInputStream(contenidoEncriptado) : null;
            FileUtils.copy(Objects.isNull(contenidoArchivo) ? contenidoEncriptadoIS : contenidoArchivo, outputStream,true);
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            FileUtils.cerrarRecurso(contenidoArchivo, "ArchivoEncriptado");
        }
    }
}
