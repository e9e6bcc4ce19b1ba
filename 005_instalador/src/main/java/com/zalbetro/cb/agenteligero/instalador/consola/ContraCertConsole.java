/*
 * Console step that asks for a private key file, a certificate file and the key's password, then
 * checks them. inicio allows three attempts. Each attempt asks for both paths, stores them in con,
 * reads the password, and passes everything to verificacionCecoban, which returns -1 on success or
 * the attempt count minus one on failure. Only a -1 result starts ProcesoInstalacionConsole; after
 * three failures inicio returns with nothing more done. The password array is filled with blanks
 * after every attempt.
 */
package com.zalbetro.cb.agenteligero.instalador.consola;

import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;
import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;
import com.zalbetro.principal.ValidacionZalbetro;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

public final class ContraCertConsole extends ConstanteConsole {

    private static final String MODULO = "ContraCertConsole";

    public void inicio(ConfiguracionInstalador conf) {
        imprimir(CABECERA);
        callLog.getLoggerInfo(MODULO, "Inicio del proceso de selecci\u00f3n de llave privada y certificado de CECOBAN",
                "I1-inicio");
        con = conf;
        // Counts down 3, 2, 1, 0 on failures. A success sets it to -1, which both ends the loop
        // and selects the next step below.
        int intentos = 3;
        while (intentos > 0) {
            String rutaLlavePriv = obtenerDirectorioArchivoCECOBAN("Ingrese la ruta de la llave privada de CECOBAN:",
                    1);
            con.setDirectorioArchivoCECOBAN(rutaLlavePriv);
            String rutaCertificado = obtenerDirectorioArchivoCECOBAN("Ingrese la ruta del certificado de CECOBAN:", 2);
            con.setDirectorioCertificadoCECOBAN(rutaCertificado);
            char[] pass = validadorPass();
            intentos = verificacionCecoban(rutaCertificado, rutaLlavePriv, pass, intentos);
            Arrays.fill(pass, ' ');
        }

        // Zero means all three attempts failed, so the installation step is not started.
        if (intentos < 0) {
            callLog.getLoggerInfo(MODULO, "Fin de la captura de la contrase\u00f1a del certificado", "I2-inicio");
            new ProcesoInstalacionConsole().inicio(con);
        }
    }

    /**
     * Prompts until the path passes Utils.validarExistenciaDirectorio and its lowercased text ends
     * in "key" (tipoArchivo 1) or "cer" (any other value). The test has no dot, so
     * "/tmp/Llave.KEY" passes and so would any path ending in those letters.
     */
    private String obtenerDirectorioArchivoCECOBAN(String msgAMostrar, int tipoArchivo) {
        boolean directorioValido = false;
        String directorioArchivo;
        do {
            imprimir(msgAMostrar);
            directorioArchivo = readNextLine();
            if (Utils.validarExistenciaDirectorio(directorioArchivo)
                    && directorioArchivo.toLowerCase().endsWith(tipoArchivo == 1 ? "key" : "cer")) {
                directorioValido = true;
            } else {
                imprimir("El archivo especificado no existe o no es v\u00e1lido");
            }
        } while (!directorioValido);

        imprimir(CABECERA);
        return directorioArchivo;
    }

    private int verificacionCecoban(String rutaCertCecoban, String rutaLlaveCecoban, char[] passLlaveCecoban,
                                    int intentos) {
        callLog.getLoggerInfo(MODULO, "Inicio de verificaci\u00f3n de contrase\u00f1a", "I1-verificacionCecoban");
        // inicio sets this path just before the call, so in that flow this test passes.
        if (con.getDirectorioArchivoCECOBAN() != null && !con.getDirectorioArchivoCECOBAN().isEmpty()) {
            String contenedorLlave;
            String rutaPassContendorLlave;
            // With an installation directory the container paths include the agent directory below
            // it; without one they sit directly under the zip directory. In both cases the
            // security value and the file name are joined with no separator between them.
            if (con.getDirectorioInstalacion() != null) {
                contenedorLlave = con.getDirectorioInstalacion().concat("/")
                        .concat(con.getPropertiesconexion().getDirectorioAgente()).concat("/")
                        .concat(con.getPropertiesconexion().getSecurity())
                        .concat(con.getPropertiesconexion().getContenedorLlavePrivada());
                rutaPassContendorLlave = con.getDirectorioInstalacion().concat("/")
                        .concat(con.getPropertiesconexion().getDirectorioAgente()).concat("/")
                        .concat(con.getPropertiesconexion().getSecurity())
                        .concat(con.getPropertiesconexion().getPassContenedorLlavePrivada());
            } else {
                contenedorLlave = con.getDirectorioZipInstalador().concat("/")
                        .concat(con.getPropertiesconexion().getSecurity())
                        .concat(con.getPropertiesconexion().getContenedorLlavePrivada());
                rutaPassContendorLlave = con.getDirectorioZipInstalador().concat("/")
                        .concat(con.getPropertiesconexion().getSecurity())
                        .concat(con.getPropertiesconexion().getPassContenedorLlavePrivada());
            }
            // The container password comes from the local properties, not from the user, and is
            // converted to a char array so it can be blanked after use.
            char[] passSternContenedor = con.getPropertiesLocal().getSecurityEncriptionPass().toCharArray();
            String algoritmo = con.getPropertiesconexion().getAlgoritmoEncriptadoSimetrico();
            Path pathLlavePriv = Paths.get(ValidacionZalbetro.obtenerValidador().validarPath(rutaLlaveCecoban));
            // Only the file names are stored in con; the full validated paths are used just for
            // the migration call.
            con.setLlaveCecoban(pathLlavePriv.getFileName().toString());
            Path pathCert = Paths.get(ValidacionZalbetro.obtenerValidador().validarPath(rutaCertCecoban));
            con.setCertificadoCecoban(pathCert.getFileName().toString());

            // Skipped when intentos is zero or less, so such a call returns the count unchanged
            // without migrating.
            if (intentos > 0) {
                String fechaVemcimiento = utilerias.migracion(pathCert.toString(), pathLlavePriv.toString(),
                        contenedorLlave, passLlaveCecoban, rutaPassContendorLlave, passSternContenedor, algoritmo);
                // utilerias.migracion reports success through a non-blank expiry date; a blank
                // result counts as a wrong password.
                if (!fechaVemcimiento.isBlank()) {
                    con.setVigenciaCertificado(fechaVemcimiento);
                    Arrays.fill(passLlaveCecoban, ' ');
                    Arrays.fill(passSternContenedor, ' ');
                    // In installation mode 2 the certificate is moved, the new properties are
                    // encrypted, and Utils.cierreAgente is called, instead of leaving the next
                    // step to the full installation process.
                    if (con.getModoInstalacion() == 2) {
                        utilerias.moverCertificado(con);
                        utilerias.cifrarNuevasPropiedades(con);
                        callLog.getLoggerInfo(MODULO,
                                "Finaliza el proceso de actualizaci\u00f3n de la llave privada de CECOBAN",
                                "I2-verificacionCecoban");
                        Utils.cierreAgente(2, 1);
                    }
                    // -1 is the success signal read by inicio: it ends the retry loop and starts
                    // ProcesoInstalacionConsole.
                    intentos = -1;
                } else {
                    callLog.getLoggerError(MODULO, "Error en la contrase\u00f1a , n\u00famero de intentos: " + intentos,
                            "E1-verificacionCecoban");
                    // For example, a first failure turns 3 into 2, so inicio asks for both paths
                    // and the password again.
                    intentos--;
                }
                return intentos;
            }
        }
        callLog.getLoggerInfo(MODULO, "Fin de la verificaci\u00f3n de la contrase\u00f1a", "I2-verificacionCecoban");
        return intentos;
    }

}
