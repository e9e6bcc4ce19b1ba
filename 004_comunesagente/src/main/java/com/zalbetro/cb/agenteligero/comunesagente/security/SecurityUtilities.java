/*
 * Static helpers for keys and encryption. They generate an AES-256 key, load a public key from a
 * certificate file, and recover a private key from its PEM file and encrypted password file. They
 * also decrypt with a password through commons-ssl and run cipher operations whose ciphertext is
 * Base64-encoded. asymmetricEncryption Base64-encodes its output and decrypt Base64-decodes its
 * input, so the two pair up.
 */
package com.zalbetro.cb.agenteligero.comunesagente.security;

import com.zalbetro.cb.agenteligero.comunesagente.utils.FileUtils;
import com.zalbetro.principal.ValidacionZalbetro;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.ssl.OpenSSL;

public class SecurityUtilities {
    public static Key generarLlaveSimetrica() throws NoSuchAlgorithmException {
        KeyGenerator aesKeyGenerator = KeyGenerator.getInstance("AES"); //Cifrado con clave simétrica
        aesKeyGenerator.init(256);
        return aesKeyGenerator.generateKey();
    }

    public static PublicKey getPublicKey(String rutaCertificadoZalbetro) throws IOException {
        // The path is checked through validarPath before reading, and the file must hold a PEM
        // certificate because RSA.getPublicKeyFromCert parses PEM.
        File certificateFile = new File(ValidacionZalbetro.obtenerValidador().validarPath(rutaCertificadoZalbetro));
        byte[] publicKeyBytes = FileUtils.getBytesFromFile(certificateFile);
        return (new RSA()).getPublicKeyFromCert(publicKeyBytes);
    }

    /**
     * Reverses RSA.storeKey: contenedorPass holds the PEM password encrypted under passEncriptado,
     * which is decrypted first and then used to open the PEM in contenedorLlave.
     */
    public static PrivateKey getPrivateKey(String contenedorLlave, String contenedorPass, String passEncriptado, String algoritmoAes) throws IOException, GeneralSecurityException {
        byte[] privKeyEncrypted = FileUtils.getBytesFromFile(contenedorLlave);
        byte[] privKeyPassword = FileUtils.getBytesFromFile(contenedorPass);
        byte[] passBytes = desencriptar(algoritmoAes, passEncriptado, privKeyPassword);
        return (new RSA()).getPrivateKeyPEM(privKeyEncrypted, passBytes);
    }

    public static byte[] desencriptar(String algorithm, String key, byte[] contentBytes) throws GeneralSecurityException, IOException {
        // Password-based decryption through commons-ssl; the key string is used as the password,
        // not as raw key bytes.
        return OpenSSL.decrypt(algorithm, key.toCharArray(), contentBytes);
    }

    public static byte[] asymmetricEncryption(String algoritmoRsa, PublicKey llavePublica, byte[] toEncrypt) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance(algoritmoRsa);
        cipher.init(Cipher.ENCRYPT_MODE, llavePublica);
        byte[] encrypted = cipher.doFinal(toEncrypt);
        // Returns Base64 bytes rather than raw ciphertext, the form that decrypt expects as input.
        return Base64.getEncoder().encode(encrypted);
    }

    public static byte[] asymmetricDecryption(String algorithm, byte[] contentBytes, PrivateKey key) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // This method and asymmetricDecryptionWithPubKey both delegate to decrypt; they differ
        // only in the declared key type.
        return decrypt(algorithm, contentBytes, key);
    }

    public static byte[] asymmetricDecryptionWithPubKey(String algorithm, byte[] contentBytes, Key key) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return decrypt(algorithm, contentBytes, key);
    }

    public static byte[] decrypt(String algorithm, byte[] contentBytes, Key key) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // contentBytes must be valid Base64; invalid input makes the decoder throw
        // IllegalArgumentException before any decryption.
        return cipher.doFinal(Base64.getDecoder().decode(contentBytes));
    }
}
