/*
 * Builds an encrypted SFTP key file and a PKCS12 store holding its AES key. It then checks that
 * DecryptedPpk writes out a file whose text equals the plain key. OpenSSL.encrypt is called with
 * its Base64 flag false, so the key file holds raw bytes.
 */
package com.zalbetro.cb.agenteligero.comunesagente.security;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.ssl.OpenSSL;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DecryptedPpkTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * The SFTP key file may hold the ciphertext as raw bytes (OpenSSL without Base64), and it is
     * decrypted unchanged.
     */
    @Test
    public void laLlaveCifradaEnBinarioSeDescifraIntacta() throws Exception {
        String llave = "PuTTY-User-Key-File-2: ssh-rsa\nEncryption: none\nPublic-Lines: 1\nAAAAB3NzaC1yc2E=\n";
        // A fresh symmetric key; its raw bytes both encrypt the file and go into the store.
        byte[] aes = SecurityUtilities.generarLlaveSimetrica().getEncoded();
        Path security = carpeta.getRoot().toPath();
        // The last argument false leaves the ciphertext as binary rather than Base64 text.
        Files.write(security.resolve("llave.ppk"), OpenSSL.encrypt("AES-256-CBC", aes,
                "0000000000000000".getBytes(StandardCharsets.UTF_8), llave.getBytes(StandardCharsets.UTF_8), false));
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        almacen.load(null, null);
        // Alias KeyAesPpk, with the same password for the entry and for the store.
        almacen.setEntry("KeyAesPpk", new KeyStore.SecretKeyEntry(new SecretKeySpec(aes, "AES")),
                new KeyStore.PasswordProtection("secreto".toCharArray()));
        try (OutputStream salida = Files.newOutputStream(security.resolve("llave.p12"))) {
            almacen.store(salida, "secreto".toCharArray());
        }

        // The folder goes in with a trailing separator, and the store password is passed
        // Base64-encoded.
        Path descifrada = Paths.get(new DecryptedPpk().getDecryptedAccessKey(security + File.separator, "llave.ppk",
                "llave.p12", Base64.getEncoder().encodeToString("secreto".getBytes(StandardCharsets.UTF_8))));

        try {
            assertEquals(llave, Files.readString(descifrada));
        } finally {
            // Deleted in finally, so the decrypted key is removed even when the assertion fails.
            Files.delete(descifrada);
        }
    }
}
