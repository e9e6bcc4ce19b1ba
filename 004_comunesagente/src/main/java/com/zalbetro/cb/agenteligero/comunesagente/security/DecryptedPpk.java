/*
 * Decrypts an encrypted key file into a temporary file and returns that file's absolute path.
 * getDecryptedAccessKey reads the encrypted bytes through getSecciones and loads the AES key from
 * a PKCS12 keystore through getKey. It then decrypts with AES-256-CBC through commons-ssl and
 * writes the result as text. Any IO or security failure is rethrown as DesencriptadoException.
 */
package com.zalbetro.cb.agenteligero.comunesagente.security;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.DesencriptadoException;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.ArchivoEncriptado;
import com.zalbetro.principal.ValidacionZalbetro;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Base64;

import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;

import org.apache.commons.ssl.OpenSSL;

public class DecryptedPpk {

    public String getDecryptedAccessKey(String rutaSecurity, String nombreLlaveSftp, String nombreJksLlaveSftp, String passJks) throws DesencriptadoException {
        try {
            // Paths are joined by plain concatenation, so rutaSecurity must end with a separator;
            // the key-file path goes through validarPath before it is opened.
            ArchivoEncriptado archivoEncriptado = getSecciones(new File(ValidacionZalbetro.obtenerValidador().validarPath(rutaSecurity+nombreLlaveSftp)));
            File contenidoEncriptado = archivoEncriptado.getContenidoEncriptado();
            Key llaveDesencriptada = getKey(rutaSecurity.concat(nombreJksLlaveSftp), passJks);

            // The IV is fixed, so decryption succeeds only for content encrypted with this same
            // 16-byte IV.
            byte[] ivInicializado = "0000000000000000".getBytes("UTF-8");
            byte[] arregloLlaveSimetrica = llaveDesencriptada.getEncoded();

            FileInputStream fisContEncriptado = new FileInputStream(contenidoEncriptado);
            // The result is cast to CipherInputStream, and only the IO and security exceptions
            // caught below are turned into DesencriptadoException.
            CipherInputStream contenidoDes = (CipherInputStream) OpenSSL.decrypt("AES-256-CBC", arregloLlaveSimetrica, ivInicializado, fisContEncriptado);

            // The temporary file gets a unique name in the default temp directory and is not
            // deleted here, so the caller owns its cleanup.
            Path tempDecrypPpk = Files.createTempFile("ppkDcryptd", ".dat");

            // Files.writeString encodes the decrypted text as UTF-8.
            Files.writeString(tempDecrypPpk, cipherInputStreamToString(contenidoDes));
            contenidoDes.close();
            return tempDecrypPpk.toAbsolutePath().toString();
        } catch (IOException | GeneralSecurityException e) {
            throw new DesencriptadoException("Se ha producido un problema al tratar de desencriptar el archivo para conexión SSH, debido a: "+e);
        }
    }

    /**
     * The Base64-decoded passJks serves both as the keystore password and as the password of the
     * entry under alias KeyAesPpk. That entry must be a secret-key entry for the cast below.
     */
    public SecretKey getKey(String rutaJksLlave, String passJks) throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableEntryException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        String pass;
        try (FileInputStream fis = new FileInputStream(rutaJksLlave)) {
            // new String without a charset decodes the password bytes with the platform default
            // charset.
            pass = new String(Base64.getDecoder().decode(passJks));
            keyStore.load(fis, pass.toCharArray());
        }
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry("KeyAesPpk",
                new KeyStore.PasswordProtection(pass.toCharArray()));
        return secretKeyEntry.getSecretKey();
    }

    /**
     * Reads in 1024-byte chunks until -1, then decodes all the bytes at once as UTF-8, so a
     * multibyte character split across chunks is still decoded whole.
     */
    private static String cipherInputStreamToString(CipherInputStream cipherInputStream) throws IOException {

        ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;

        while ((bytesRead = cipherInputStream.read(buffer)) != -1) {
            byteArrayOutput.write(buffer, 0, bytesRead);
        }

        return byteArrayOutput.toString(StandardCharsets.UTF_8);
    }

    /**
     * Reads the file in full 2048-byte blocks plus one remainder block. For example, a 5000-byte
     * file gives turns 2 and finalBuffer 904. Each block goes through an ISO-8859-1 string and
     * back before it is appended to the ArchivoEncriptado.
     */
    private static ArchivoEncriptado getSecciones(File file) throws IOException {
        final int BLOCK_SIZE = 2048;
        byte[] buffer = new byte[BLOCK_SIZE];
        FileInputStream fileInput = null;
        try {
            fileInput = new FileInputStream(file);
            long size = Files.size(Paths.get(file.getPath()));
            long turns = Math.floorDiv(size, BLOCK_SIZE); //Obtiene el número de secciones completas de 2048
            // The remainder is always below 2048, so the cast to int cannot overflow.
            int finalBuffer = (int) (size - (turns * BLOCK_SIZE)); //Obtiene la sección restante después de las secciones completas
            ArchivoEncriptado secciones = new ArchivoEncriptado();
            String bloque;
            for(int i=0; i<turns; i++) {
                bloque = getStrFromIS(fileInput, buffer);
                secciones.concatContenidoEncriptado(bloque.getBytes(StandardCharsets.ISO_8859_1));
            }
            if(finalBuffer > 0) {
                // An exactly sized buffer is used for the remainder, so no bytes left from the
                // previous 2048-byte block are appended.
                bloque = getStrFromIS(fileInput, new byte[finalBuffer]);
                secciones.concatContenidoEncriptado(bloque.getBytes(StandardCharsets.ISO_8859_1));
            }
            return secciones;

        } finally {
            if (fileInput != null) {
                fileInput.close();
            }
        }
    }

    /**
     * Does a single read into the buffer and returns an empty string when the stream is already at
     * end (-1).
     */
    private static String getStrFromIS(FileInputStream in, byte[] buffer) throws IOException {
        int bytesRead = in.read(buffer);
        String str = "";
        if (bytesRead > -1) {
            // ISO-8859-1 maps each byte to one char and back, so binary content survives.
            str = new String(buffer, StandardCharsets.ISO_8859_1);
        }
        return str;
    }
}
