/*
 * Helpers for RSA keys and certificates, built on Bouncy Castle's PEMReader and PEMWriter and on
 * commons-ssl. They read password-protected PEM private keys, PEM public keys, PEM certificates
 * and certificate files. They also generate RSA key pairs, derive a public key from a CRT private
 * key, and store a private key with its password. The constructor registers the BC provider, which
 * createKey requests by name.
 */
package com.zalbetro.cb.agenteligero.comunesagente.security;

import com.zalbetro.cb.agenteligero.comunesagente.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import org.apache.commons.ssl.OpenSSL;
import org.apache.commons.ssl.PKCS8Key;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.openssl.PEMWriter;

public class RSA {
    public static final String BC = "BC";
    public static final String CONST_RSA = "RSA";

    public RSA() {
        Security.addProvider(new BouncyCastleProvider());
    }

    public PrivateKey getPrivateKeyPEM(byte[] privKey, byte[] passBytes) throws IOException {
        // The password bytes become chars through the platform default charset, and the PEM must
        // hold a key pair because the result is cast to KeyPair.
        PEMReader reader = new PEMReader(new InputStreamReader(new ByteArrayInputStream(privKey)), new PasswordGenerator(new String(passBytes).toCharArray()));
        return ((KeyPair)reader.readObject()).getPrivate();
    }

    public PublicKey getPublicKeyFromCert(byte[] certBytes) throws IOException {
        // The bytes must be a PEM certificate, since the object read is cast to X509Certificate.
        PEMReader pem = new PEMReader(new InputStreamReader(new ByteArrayInputStream(certBytes)));
        X509Certificate cert = (X509Certificate) pem.readObject();
        return cert.getPublicKey();
    }

    public X509Certificate cargarCertificado(String certPath) throws CertificateException, IOException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        
        //Se lee el certificado del Banco.
        try (FileInputStream fis = new FileInputStream(certPath)) {
            // try-with-resources closes the file once the certificate is parsed or parsing fails.
            return (X509Certificate)cf.generateCertificate(fis);
        }
    }

    public KeyPair createKey(int keySize) throws GeneralSecurityException {
        // Works only after the BC provider is registered, which the constructor does.
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(CONST_RSA, BC);
        keyPairGenerator.initialize(keySize);
        return keyPairGenerator.genKeyPair();
    }

    public PublicKey getPublicKeyPEM(byte[] pubKey) throws IOException {
        PEMReader pem = new PEMReader(new InputStreamReader(new ByteArrayInputStream(pubKey)));
        return (PublicKey)pem.readObject();
    }

    public PrivateKey getPrivateKeyPKCS8DER(byte[] bytes, char[] pass) throws GeneralSecurityException {
        // PKCS8Key decrypts the password-protected PKCS#8 bytes with pass, and KeyFactory then
        // parses the plain PKCS#8 result.
        PKCS8Key pkcs8 = new PKCS8Key(bytes, pass);
        byte[] decrypted = pkcs8.getDecryptedBytes();
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(decrypted);
        return KeyFactory.getInstance(CONST_RSA).generatePrivate(spec);
    }

    public PublicKey getPublicKeyPKCS8DER(PrivateKey privateKey) throws GeneralSecurityException {
        KeyFactory keyFactory = KeyFactory.getInstance(CONST_RSA);
        // Only a CRT private key carries the public exponent; any other PrivateKey fails this cast
        // with ClassCastException.
        RSAPrivateCrtKey rsaPrivateKey = (RSAPrivateCrtKey)privateKey;
        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(rsaPrivateKey.getModulus(), rsaPrivateKey.getPublicExponent());
        return keyFactory.generatePublic(publicKeySpec);
    }

    /**
     * Writes the private key as a DESede-encrypted PEM file, then encrypts that PEM password with
     * algoritmoEncript under passSternContenedor into a separate file.
     * SecurityUtilities.getPrivateKey reverses both steps in the opposite order.
     */
    public void storeKey(PrivateKey privKey, String contenedorLlave, char[] passLlaveCecoban, String rutaPassContendorLlave, char[] passSternContenedor, String algoritmoEncript) throws IOException, GeneralSecurityException {
        PEMWriter writer = null;
        FileWriter fWriter = null;
        try {
            fWriter = new FileWriter(contenedorLlave);
            writer = new PEMWriter(fWriter);
            writer.writeObject(privKey, "DESede", passLlaveCecoban, new SecureRandom());
        } finally {
            // The PEMWriter is closed before the FileWriter it writes into, so its buffered PEM
            // text is flushed into the file first.
            FileUtils.cerrarRecurso(writer, CONST_RSA);
            FileUtils.cerrarRecurso(fWriter, CONST_RSA);
        }
        // The PEM password chars become bytes through the platform default charset before
        // encryption.
        byte[] passBytes = OpenSSL.encrypt(algoritmoEncript, passSternContenedor, (new String(passLlaveCecoban)).getBytes(), false, true);
        FileUtils.saveBytesToFile(rutaPassContendorLlave, passBytes);
        // Overwrites the in-memory encrypted password once it has been saved.
        Arrays.fill(passBytes, (byte)32);
    }    
}
