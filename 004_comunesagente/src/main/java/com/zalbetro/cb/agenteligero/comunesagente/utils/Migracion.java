package com.zalbetro.cb.agenteligero.comunesagente.utils;

import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.security.RSA;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

/**
 * Librería de actualización de certificados
 */
public class Migracion {
    private static final String MODULO = "Migración";
    private final CallLog callLog;

    /**
     * Constructor de la clase.
     */
    public Migracion() {
        callLog = new CallLog();
    }

    /**
     * Método actualiza certificado de acuerdo a datos recibidos.
     *
     * @param rutaCertificado La ruta del certificado a cargar.
     * @param rutaLlaveCecoban La ruta de la llave privada.
     * @param contenedorLlave La ruta donde se almacenará el contenedor de la
     * llave.
     * @param passLlaveCecoban Contraseña para desencriptar la llave privada.
     * @param rutaPassContendorLlave Ruta de la contraseña del contenedor de
     * la llave.
     * @param passSternContenedor Contraseña del contenedor.
     * @param algoritmoEncript Algoritmo de encriptación.
     * @return La fecha de vencimiento del certificado en formato String, o
     * cadena vacía si ocurre un error.
     */
    public String actualizaCertificado(final String rutaCertificado, final String rutaLlaveCecoban,
            final String contenedorLlave, final char[] passLlaveCecoban, final String rutaPassContendorLlave,
            final char[] passSternContenedor, final String algoritmoEncript) {
        try {
            callLog.getLoggerInfo(MODULO, "Comienza el almacenamiento de la llave privada", "I1-actualizaCertificado");
            RSA rsa = new RSA();

            // A missing or unreadable key file comes back from this call as null, not as an
            // exception.
            final byte[] privKeyPKCS8 = FileUtils.getBytesFromFile(rutaLlaveCecoban);
            PrivateKey privKey = rsa.getPrivateKeyPKCS8DER(privKeyPKCS8, passLlaveCecoban);
            PublicKey pubKeyPriv = rsa.getPublicKeyPKCS8DER(privKey);

            X509Certificate certificado = rsa.cargarCertificado(rutaCertificado);
            PublicKey publicKey = certificado.getPublicKey();

            // The certificate's public key must equal the one derived from the private key.
            // Otherwise nothing is stored and "" is returned.
            if (!publicKey.equals(pubKeyPriv)) {
                callLog.getLoggerError(MODULO, "La información del certificado no coincide con la llave privada", "E1-actualizaCertificado");
                return "";
            }

            // The key is stored only after the match check passes, so a mismatched key never
            // reaches the container.
            rsa.storeKey(privKey, contenedorLlave, passLlaveCecoban, rutaPassContendorLlave, passSternContenedor, algoritmoEncript);

            final SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
            // Returns the certificate's expiry (notAfter) as dd/MM/yyyy in the JVM default time
            // zone. An empty string always marks failure.
            return formato.format(certificado.getNotAfter());

        } catch (GeneralSecurityException ex) {
            callLog.getLoggerError(MODULO, "Archivo y/o contraseña incorrecta: " + ex.getMessage(), "E2-actualizaCertificado");
        } catch (IllegalArgumentException ex) {
            callLog.getLoggerError(MODULO, "Error al integrar archivo " + ex.getMessage(), "E3-actualizaCertificado");
        } catch (FileNotFoundException ex) {
            // FileNotFoundException is a subclass of IOException, so its handler must stay before
            // the IOException one.
            callLog.getLoggerError(MODULO, "Error al integrar archivo, invalido " + ex.getMessage(), "E4-actualizaCertificado");
        } catch (IOException ex) {
            callLog.getLoggerError(MODULO, "Error al integrar archivo, puede que este dañado " + ex.getMessage(), "E5-actualizaCertificado");
        }
        return "";
    }
}
