/*
 * Decrypts received files and checks each one's signature before its plaintext is kept, then
 * records the outcome in traceability. Both public entry points read the same paths, algorithm
 * names and passwords from ConfiguracionGlobal and pass them to desencriptado. That method splits
 * the file into its sections with getSecciones, recovers the symmetric key with the private key,
 * and hashes a first decrypting pass with crearHash. It checks the signature with verify and, only
 * if it holds, decrypts a second time over the input file. The instance fields hold the current
 * call's results and are reset or replaced on every call.
 */
package com.zalbetro.cb.agenteligero.comunesagente.services;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.DesencriptadoException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.ArchivoEncriptado;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.RutasArchivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EstatusArchivoEnum;
import com.zalbetro.cb.agenteligero.comunesagente.ports.DesencriptadoServicePort;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TrazabilidadService;
import com.zalbetro.cb.agenteligero.comunesagente.security.SecurityUtilities;
import com.zalbetro.cb.agenteligero.comunesagente.utils.CheckSumUtils;
import com.zalbetro.cb.agenteligero.comunesagente.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.ssl.OpenSSL;

//! Se aplica para Desencriptar los Archivos.
//! Se mantiene los estatus de DESENCRIPTADO en trazabilidad.
public class DesencriptadoServiceImpl implements DesencriptadoServicePort {

    /**
     * Module name passed as the first argument to every logger call in this class.
     */
    private static final String MODULO = "DesencriptadoServiceImpl";
    /**
     * Result of the most recent decryption: replaced for each list entry and returned directly by
     * descifrarArchivoEdc, so it is shared between calls on the same instance.
     */
    private RutasArchivo fileDecrypt;
    /**
     * Entries that decrypted and verified during the current descifrarListArchivos call; recreated
     * at the start of every call.
     */
    private List<RutasArchivo> archivosDesencriptados;
    /**
     * Original entries whose decryption or signature check failed in the current call; any entry
     * here makes the whole call end in DesencriptadoException.
     */
    private List<RutasArchivo> archivosFallidos;
    private final LogErroresService logErroresService;
    private final TrazabilidadService trazabilidadService;

    public DesencriptadoServiceImpl(LogErroresService logErroresService,
            TrazabilidadService trazabilidadService) {
        this.logErroresService = logErroresService;
        this.trazabilidadService = trazabilidadService;
    }

    /**
     * Decrypts every complete entry first, then handles outcomes as a batch: a single failure
     * throws after all failures are logged, traced and deleted, so successful entries in that
     * batch are neither traced nor returned. listaTiposArchivos needs at least three elements,
     * because indexes 0, 1 and 2 are read whenever there is an outcome to trace.
     */
    @Override
    public List<RutasArchivo> descifrarListArchivos(List<RutasArchivo> archivosEncriptados,
            String nombreZip, String tipoArchivoRespuesta, String[] listaTiposArchivos,
            ConfiguracionGlobal configuracionGlobal) throws BusinessException {

        logErroresService.getLoggerInfo(MODULO,
                "Inicio de desencriptado de lista de archivos",
                "I1-descifrarListArchivos");
        String conceptoEstatus = "";
        archivosDesencriptados = new ArrayList<>();
        archivosFallidos = new ArrayList<>();

        // An empty list is returned as received, with no traceability records and no exception.
        if (archivosEncriptados.isEmpty()) {
            logErroresService.getLoggerError(MODULO,
                    "La lista de archivos a desencriptar esta vacía",
                    "E1-descifrarListArchivos");
            return archivosEncriptados;
        }

        String claveEmpresaIV = configuracionGlobal.getPropertiesLocal().getClaveEmpresa();
        String rutaRespaldo = configuracionGlobal.getDirectorioPadre()
                .concat(File.separator)
                .concat(configuracionGlobal.getPropertiesconexion().getRespaldoArchivosRecibidos());

        // The key, certificate and password names below are concatenated onto this path without a
        // separator, so each configured name is joined directly to the security directory string.
        String rutaSecurity = configuracionGlobal.getDirectorioPadre().concat(File.separator)
                .concat(configuracionGlobal.getPropertiesconexion().getSecurity());
        String encriptionPass = configuracionGlobal.getPropertiesLocal().getSecurityEncriptionPass();

        String algoritmoAes = configuracionGlobal.getPropertiesconexion().getAlgoritmoEncriptadoSimetrico();
        String algoritmoRsa = configuracionGlobal.getPropertiesconexion().getAlgoritmoEncriptadoFirma();
        String algoritmoHash = configuracionGlobal.getPropertiesconexion().getAlgoritmoChecksum();
        String certificado = rutaSecurity
                .concat(configuracionGlobal.getPropertiesconexion().getLlavePublicaZalbetro());
        String contenedorLlave = rutaSecurity
                .concat(configuracionGlobal.getPropertiesconexion().getContenedorLlavePrivada());
        String contenedorPass = rutaSecurity
                .concat(configuracionGlobal.getPropertiesconexion().getPassContenedorLlavePrivada());

        for (RutasArchivo archivoEncriptado : archivosEncriptados) {

            // Entries missing the file, the name or the UUID are only logged; they go into neither
            // result list and get no traceability record.
            if (!(Objects.isNull(archivoEncriptado.getArchivo())
                    || Objects.isNull(archivoEncriptado.getNombreArchivo())
                    || Objects.isNull(archivoEncriptado.getUUID()))) {

                logErroresService.getLoggerInfo(MODULO,
                        "Inicia el desencriptado del archivo: "
                                + archivoEncriptado.getNombreArchivo(),
                        "I1-setArchivoDesencriptado");
                // A new RutasArchivo is created for each entry because the object is added to the
                // result list; reusing one would make every list element the same object.
                fileDecrypt = new RutasArchivo();

                fileDecrypt.setNombreArchivo(archivoEncriptado.getNombreArchivo());
                fileDecrypt.setUUID(archivoEncriptado.getUUID());
                fileDecrypt.setRutaArchivo(archivoEncriptado.getRutaArchivo());
                // desencriptado returns either the input File, now overwritten with plaintext, or
                // null on any failure, so null is the only failure signal here.
                fileDecrypt.setArchivo(desencriptado(archivoEncriptado.getArchivo(), certificado,
                        encriptionPass, claveEmpresaIV, algoritmoRsa, algoritmoAes, algoritmoHash,
                        contenedorLlave, contenedorPass));

                if (!Objects.isNull(fileDecrypt.getArchivo())) {
                    archivosDesencriptados.add(fileDecrypt);
                } else {
                    // The encrypted original is copied to the backup directory before it is listed
                    // as failed, since the failure loop below deletes it.
                    FileUtils.copyArchivo(archivoEncriptado, rutaRespaldo);
                    archivosFallidos.add(archivoEncriptado);
                }
            } else {
                logErroresService.getLoggerError(MODULO,
                        "El archivo a procesar no contiene la información completa o se encuentra vació",
                        "E1-descifrarArchivoEdc");
            }
        }

        if (!archivosFallidos.isEmpty()) {
            String strArchivosFallidos = "";
            for (RutasArchivo archivoFallido : archivosFallidos) {
                logErroresService.getLoggerError(MODULO,
                        "No se logró desencriptar o validar la firma del archivo: "
                                + archivoFallido.getNombreArchivo(),
                        "E2-descifrarListArchivos");
                // Builds the exception message as quoted names separated by spaces, e.g. two
                // failures "a" and "b" give "'a' 'b' ".
                strArchivosFallidos =
                        strArchivosFallidos + "\'" + archivoFallido.getNombreArchivo() + "\' ";
                //Hacemos las validaciones para Trazabilidad para estatus con error.
                conceptoEstatus = tipoArchivoRespuesta.equalsIgnoreCase(listaTiposArchivos[0])
                        ? EstatusArchivoEnum.RESPUESTARES_DESENCRIPTADA_CON_ERROR.name()
                        : conceptoEstatus;
                // The three comparisons run in sequence and each match overwrites the value, so
                // when several list entries equal the response type, the highest index wins.
                conceptoEstatus = tipoArchivoRespuesta.equalsIgnoreCase(listaTiposArchivos[1])
                        ? EstatusArchivoEnum.RESPUESTARTP_DESENCRIPTADA_CON_ERROR.name()
                        : conceptoEstatus;
                conceptoEstatus = tipoArchivoRespuesta.equalsIgnoreCase(listaTiposArchivos[2])
                        ? EstatusArchivoEnum.RESPUESTAERR_DESENCRIPTADA_CON_ERROR.name()
                        : conceptoEstatus;

                //Lo registramos para saber si no se completo el proceso de desencriptado.
                logErroresService.getLoggerInfo(MODULO,
                        "Registrando en trazabilidad el estatus: " + conceptoEstatus,
                        "I2-descifrarListArchivos");
                // Records the error status key for the failed entry; the status name is turned
                // back into its enum constant through valueOf.
                trazabilidadService.envioTrazabilidad(archivoFallido,
                        archivoFallido.getNombreArchivo(), 1,
                        EstatusArchivoEnum.valueOf(conceptoEstatus).getClaveEstatuArchivo());

                //Eliminamos de directorios los archivos que tuvieron problemas.
                if (!Objects.isNull(archivoFallido.getArchivo())
                        && archivoFallido.getArchivo().exists()
                        && !archivoFallido.getArchivo().delete()) {
                    logErroresService.getLoggerError(MODULO,
                            "Error al eliminar archivo temporal del archivo fallido: "
                                    + archivoFallido.getNombreArchivo(),
                            "E3-descifrarListArchivos");
                }
            }
            // Thrown only after every failed entry has been logged, traced and removed, so callers
            // get one exception for the whole batch.
            throw new DesencriptadoException(
                    "Ocurrió algún problema en el proceso de desencriptar o validar la firma en: "
                            + strArchivosFallidos);
        }

        // Reached only when no entry failed; each decrypted entry gets the success status for the
        // response type.
        for (Archivo archivoDesencriptado : archivosDesencriptados) {
            logErroresService.getLoggerInfo(MODULO,
                    "Se desencriptaron los archivos: " + archivoDesencriptado.getNombreArchivo(),
                    "I3-descifrarListArchivos");
            //Establecemos el estatus para la trazabilidad.
            conceptoEstatus = tipoArchivoRespuesta.equalsIgnoreCase(listaTiposArchivos[0])
                    ? EstatusArchivoEnum.RESPUESTARES_DESENCRIPTADA_CON_EXITO.name()
                    : "";
            // Each iteration starts from the index 0 check with "" as its fallback, so no status
            // is carried over from the previous entry.
            conceptoEstatus = tipoArchivoRespuesta.equalsIgnoreCase(listaTiposArchivos[1])
                    ? EstatusArchivoEnum.RESPUESTARTP_DESENCRIPTADA_CON_EXITO.name()
                    : conceptoEstatus;
            conceptoEstatus = tipoArchivoRespuesta.equalsIgnoreCase(listaTiposArchivos[2])
                    ? EstatusArchivoEnum.RESPUESTAERR_DESENCRIPTADA_CON_EXITO.name()
                    : conceptoEstatus;

            //Registramos el proceso de desencriptado exitoso para el manejo en la Trazabilidad.
            logErroresService.getLoggerInfo(MODULO,
                    "Registrando en trazabilidad el estatus: " + conceptoEstatus,
                    "I4-descifrarListArchivos");
            trazabilidadService.envioTrazabilidad(archivoDesencriptado,
                    archivoDesencriptado.getNombreArchivo(), 1,
                    EstatusArchivoEnum.valueOf(conceptoEstatus).getClaveEstatuArchivo());
        }
        // Returns the instance list itself, holding the new RutasArchivo objects with the
        // decrypted files.
        return archivosDesencriptados;
    }

    /**
     * Single-file variant for the EDC ZIP: same configuration and decryption as the list method,
     * but the result carries only the name and the file, with no UUID or path, and no traceability
     * is recorded here.
     */
    @Override
    public Archivo descifrarArchivoEdc(Archivo archivoEncriptado, ConfiguracionGlobal configuracionGlobal)
            throws BusinessException {

        // A null input is not an error: it is logged and null is returned, and fileDecrypt is also
        // set to null.
        if (!Objects.isNull(archivoEncriptado)) {

            logErroresService.getLoggerInfo(MODULO,
                    "Inicio de desencriptado del ZIP de EDC " + archivoEncriptado.getNombreArchivo(),
                    "I1-descifrarArchivoEdc");
            String claveEmpresaIV = configuracionGlobal.getPropertiesLocal().getClaveEmpresa();
            String rutaRespaldo = configuracionGlobal.getDirectorioPadre()
                    .concat(File.separator)
                    .concat(configuracionGlobal.getPropertiesconexion().getRespaldoArchivosRecibidos());

            String rutaSecurity = configuracionGlobal.getDirectorioPadre().concat(File.separator)
                    .concat(configuracionGlobal.getPropertiesconexion().getSecurity());
            String encriptionPass = configuracionGlobal.getPropertiesLocal().getSecurityEncriptionPass();

            String algoritmoAes = configuracionGlobal.getPropertiesconexion().getAlgoritmoEncriptadoSimetrico();
            String algoritmoHash = configuracionGlobal.getPropertiesconexion().getAlgoritmoChecksum();
            String algoritmoRsa = configuracionGlobal.getPropertiesconexion().getAlgoritmoEncriptadoFirma();
            String rutaCertificadoBan = rutaSecurity
                    .concat(configuracionGlobal.getPropertiesconexion().getLlavePublicaZalbetro());
            String contenedorLlave = rutaSecurity
                    .concat(configuracionGlobal.getPropertiesconexion().getContenedorLlavePrivada());
            String contenedorPass = rutaSecurity
                    .concat(configuracionGlobal.getPropertiesconexion().getPassContenedorLlavePrivada());

            logErroresService.getLoggerInfo(MODULO,
                    "Inicia el desencriptado del archivo " + archivoEncriptado.getNombreArchivo(),
                    "I2-descifrarArchivoEdc");
            fileDecrypt = new RutasArchivo();
            fileDecrypt.setNombreArchivo(archivoEncriptado.getNombreArchivo());
            fileDecrypt.setArchivo(
                    desencriptado(archivoEncriptado.getArchivo(), rutaCertificadoBan, encriptionPass,
                            claveEmpresaIV, algoritmoRsa, algoritmoAes, algoritmoHash, contenedorLlave,
                            contenedorPass));

            if (Objects.isNull(fileDecrypt.getArchivo())) {
                // On failure the encrypted package is kept in the backup directory before the
                // exception ends the call.
                FileUtils.copyArchivo(archivoEncriptado, rutaRespaldo);
                logErroresService.getLoggerError(MODULO,
                        "No se logro desencriptar el paquete " + archivoEncriptado.getNombreArchivo(),
                        "E2-descifrarArchivoEdc");
                throw new DesencriptadoException(
                        "Desencriptado incorrecto del paquete ZIP " + archivoEncriptado.getNombreArchivo());
            }
            logErroresService.getLoggerInfo(MODULO,
                    "Se desencripto el archivo: " + archivoEncriptado.getNombreArchivo(),
                    "I3-descifrarArchivoEdc");
        } else {
            fileDecrypt = null;
            logErroresService.getLoggerError(MODULO,
                    "No se a encontrado contenido en el ZIP para desencriptar",
                    "E1-descifrarArchivoEdc");
        }
        // Returns the shared field, so a later call on the same instance replaces the object this
        // method stored.
        return fileDecrypt;

    }

    /**
     * Returns the input File, now overwritten with the decrypted content, only when the sections
     * parse, the key and content decrypt, and the signature is valid; every other outcome,
     * including caught exceptions, returns null. Whatever the outcome, the content file taken from
     * the parsed sections is deleted in finally.
     */
    public File desencriptado(File archivoADesencriptar, String rutaCertificadoBan,
            String encriptionPass, String claveEmpresaIV, String algoritmoRsa, String algoritmoAes,
            String algoritmoHash, String contenedorLlave, String contenedorPass) {
        File contenidoEncriptado = null;
        FileInputStream fisContEncriptado = null;
        FileOutputStream fosContDesencriptado = null;
        CipherInputStream contenidoDes = null;

        try {

            logErroresService.getLoggerInfo(MODULO, "Se lee el archivo encriptado",
                    "I1-desencriptado");
            ArchivoEncriptado archivoEncriptado = getSecciones(archivoADesencriptar);

            // Stops before any key work when the file lacks the parts verifyArchivoEncriptado
            // requires.
            if (!archivoEncriptado.verifyArchivoEncriptado()) {
                logErroresService.getLoggerError(MODULO,
                        "No se completo el procedimiento de desencriptado debido a que el archivo no contenía las partes necesarias",
                        "E1-desencriptado");
                return null;
            }
            logErroresService.getLoggerInfo(MODULO, "Se leen los bytes de la llaveSimétrica",
                    "I2-desencriptado");
            byte[] llaveEncriptada = archivoEncriptado.getLlaveEncriptada().getBytes();
            logErroresService.getLoggerInfo(MODULO, "Se lee los bytes del contenido",
                    "I3-desencriptado");
            contenidoEncriptado = archivoEncriptado.getContenidoEncriptado();
            logErroresService.getLoggerInfo(MODULO, "Se lee los bytes de la firma",
                    "I4-desencriptado");
            // The signature section is kept as text bytes here and Base64-decoded later inside
            // verify.
            byte[] firmaEncriptada = archivoEncriptado.getHashEncriptada().getBytes();
            logErroresService.getLoggerInfo(MODULO, "Obtenemos la llave privada",
                    "I5-desencriptado");
            // The private key is read from its container, and the AES algorithm name is passed
            // along with the passwords to open it.
            PrivateKey llavePrivada = SecurityUtilities.getPrivateKey(contenedorLlave,
                    contenedorPass, encriptionPass, algoritmoAes);
            logErroresService.getLoggerInfo(MODULO,
                    "Inicia el desencriptado de la llave simétrica", "I6-desencriptado");
            // The RSA-decrypted bytes become the AES key; the same encoded array is reused for
            // both decryption passes.
            Key llaveDesencriptada = new SecretKeySpec(
                    SecurityUtilities.asymmetricDecryption(algoritmoRsa, llaveEncriptada, llavePrivada),
                    "AES");
            logErroresService.getLoggerInfo(MODULO,
                    "Termina el desencriptado de la llave simétrica", "I7-desencriptado");
            logErroresService.getLoggerInfo(MODULO,
                    "Inicia el desencriptado del contenido del archivo", "I8-desencriptado");
            // The IV is the UTF-8 bytes of the configured key followed by ten '0' characters; both
            // passes use this same array.
            byte[] ivInicializado = claveEmpresaIV.concat("0000000000")
                    .getBytes(StandardCharsets.UTF_8);
            byte[] arregloLlaveSimetrica = llaveDesencriptada.getEncoded();
            fisContEncriptado = new FileInputStream(contenidoEncriptado);
            // CipherInputStream decrypts lazily, so no content is decrypted until crearHash reads
            // the stream.
            contenidoDes = (CipherInputStream) OpenSSL.decrypt("AES-256-CBC", arregloLlaveSimetrica,
                    ivInicializado, fisContEncriptado);
            logErroresService.getLoggerInfo(MODULO,
                    "Termina el desencriptado del contenido del archivo", "I9-desencriptado");
            logErroresService.getLoggerInfo(MODULO, "Obtenemos la llave publica",
                    "I10-desencriptado");
            PublicKey llavePublica = SecurityUtilities.getPublicKey(rutaCertificadoBan);
            logErroresService.getLoggerInfo(MODULO, "Inicia la validación de la firma",
                    "I11-desencriptado");
            // The checksum of the decrypted content is what gets signed, so verify checks the
            // signature over these hash bytes rather than over the content itself.
            byte[] hashDeArchivo = crearHash(contenidoDes, algoritmoHash);
            // The first-pass streams are closed here because the same variables are reassigned for
            // the second pass, and finally closes only the current ones.
            FileUtils.cerrarRecurso(contenidoDes, MODULO);
            FileUtils.cerrarRecurso(fisContEncriptado, MODULO);
            // The first pass has consumed its stream, so the plaintext is only written out after
            // this check succeeds; a bad signature leaves the input file untouched.
            boolean isSignatureValid = verify(hashDeArchivo, firmaEncriptada, llavePublica);
            logErroresService.getLoggerInfo(MODULO, "Verificamos la firma del archivo",
                    "I16-desencriptado");

            if (isSignatureValid) {
                logErroresService.getLoggerInfo(MODULO,
                        "Firma validada con éxito, guardando archivo", "I17-desencriptado");
                // Second decryption pass over the same content file, this time copied to disk.
                fisContEncriptado = new FileInputStream(contenidoEncriptado);
                contenidoDes = (CipherInputStream) OpenSSL.decrypt("AES-256-CBC",
                        arregloLlaveSimetrica, ivInicializado, fisContEncriptado);
                // Opening the output stream truncates the original input file, which then receives
                // the plaintext.
                fosContDesencriptado = new FileOutputStream(archivoADesencriptar);
                FileUtils.copy(contenidoDes, fosContDesencriptado);
                logErroresService.getLoggerInfo(MODULO, "Archivo guardado con éxito",
                        "I18-desencriptado");
                return archivoADesencriptar;
            }
            logErroresService.getLoggerError(MODULO, "La firma no es valida", "E2-desencriptado");
            return null;

        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            logErroresService.getLoggerError(MODULO,
                    "No se completo el procedimiento de desencriptado y/o validación de firma, debido a: "
                            + e.getMessage(),
                    "E3-desencriptado");
            return null;
        } finally {
            FileUtils.cerrarRecurso(contenidoDes, MODULO);
            FileUtils.cerrarRecurso(fisContEncriptado, MODULO);
            FileUtils.cerrarRecurso(fosContDesencriptado, MODULO);
            // The content file is removed on success and failure alike, once it was obtained and
            // still exists.
            if (!Objects.isNull(contenidoEncriptado) && contenidoEncriptado.exists()) {
                contenidoEncriptado.delete();
            }
        }
    }

    /**
     * Reads at most one buffer's worth and splits the decoded text on '.' with limit -1, so
     * trailing empty pieces are kept. At end of stream it returns an empty array. The whole buffer
     * is decoded with the platform default charset.
     */
    private String[] getSplitedStrFromIS(FileInputStream in, byte[] buffer) throws IOException {
        String[] strSplited = {};
        int bytesRead = in.read(buffer);
        if (bytesRead > -1) {
            String str = new String(buffer);
            strSplited = str.split("\\.", -1);
        }
        return strSplited;
    }

    /**
     * Scans the file in 2048-byte blocks, then reads the remainder into an array of exactly that
     * size. For a 5000-byte file: turns = 2, finalBuffer = 5000 - 4096 = 904, so it reads two full
     * blocks and one 904-byte block.
     */
    private ArchivoEncriptado getSecciones(File file) throws IOException {
        final int BLOCK_SIZE = 2048;
        byte[] buffer = new byte[BLOCK_SIZE];
        int pointsFound = 0;
        FileInputStream fileInput = null;
        try {
            fileInput = new FileInputStream(file);
            long size = Files.size(Paths.get(file.getPath()));

            long turns = Math.floorDiv(size, BLOCK_SIZE);
            int finalBuffer = (int) (size - turns * BLOCK_SIZE);
            ArchivoEncriptado secciones = new ArchivoEncriptado();
            for (int i = 0; i < turns; i++) {
                String[] strings = getSplitedStrFromIS(fileInput, buffer);
                // pointsFound carries the count of separators seen so far into the next block, so
                // verifyStrings can tell which section each piece belongs to.
                pointsFound = secciones.verifyStrings(strings, pointsFound);
            }

            if (finalBuffer > 0) {
                String[] strings = getSplitedStrFromIS(fileInput, new byte[finalBuffer]);
                // The count returned for the last partial block is not needed afterwards, so it is
                // not stored.
                secciones.verifyStrings(strings, pointsFound);
            }
            return secciones;
        } finally {
            // The input stream is closed even when reading or sizing the file throws.
            FileUtils.cerrarRecurso(fileInput, MODULO);
        }
    }

    /**
     * Delegates to CheckSumUtils with the configured checksum algorithm and reads the stream to
     * its end, which also drives the lazy decryption.
     */
    private byte[] crearHash(InputStream datosAResumir, String algoritmoChecksum)
            throws NoSuchAlgorithmException, IOException {
        logErroresService.getLoggerInfo(MODULO, "Se crea el HASH de los datos desencriptados",
                "I1-crearHash");
        return CheckSumUtils.createCheckSumWithIS(datosAResumir, algoritmoChecksum);
    }

    /**
     * Always uses SHA256withRSA, whatever RSA or hash algorithm the configuration names. firma is
     * Base64 text that is decoded before verification, and the first argument is the checksum
     * bytes to check the signature against.
     */
    public static boolean verify(byte[] archivoDesencriptado, byte[] firma, PublicKey key)
            throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        Signature publicSignature = Signature.getInstance("SHA256withRSA");
        publicSignature.initVerify(key);
        publicSignature.update(archivoDesencriptado);
        // Base64 decoding throws IllegalArgumentException on invalid input, which desencriptado
        // catches and turns into a null result.
        byte[] signatureBytes = Base64.getDecoder()
                .decode(firma);
        return publicSignature.verify(signatureBytes);
    }
}
