package com.zalbetro.cb.agenteligero.comunesagente.services;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.EncriptadoDesencriptadoException;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.Configuracion;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.ports.EncriptadoDesencriptadoService;
import com.zalbetro.cb.agenteligero.comunesagente.security.AESCTREncryption;
import com.zalbetro.cb.agenteligero.comunesagente.security.RSA;
import com.zalbetro.cb.agenteligero.comunesagente.utils.FileUtils;
import com.zalbetro.principal.ValidacionZalbetro;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.Properties;

import org.bouncycastle.openssl.PEMWriter;

/**
 * Clase que se encarga de cifrar y descifrar los archivos .properties la cual
 * se devuelve un array de byte[] con la información de los archivos.
 *
 **/
public class EncriptadoDesencriptadoServiceImpl implements 
EncriptadoDesencriptadoService {

    private KeyPair kPair;
    private String archivoLlavePublica;
    private static final String MODULO = "EncriptadoDesencriptadoServiceImpl";
    private final CallLog callLog = new CallLog();

    /**
     * Método para descifrar los archivos de propiedades del cliente. Si hay un error en la ruta original, intenta descifrar desde la ruta alternativa.
     *
     * @param directorio Ruta base para el descifrado
     * @return Objeto Configuracion con las propiedades descifradas
     * @throws EncriptadoDesencriptadoException Si hay errores en el proceso de descifrado
     */
    @Override
    public Configuracion descifradoIdentidadProperties(String directorio) throws EncriptadoDesencriptadoException {

        callLog.getLoggerInfo(MODULO,
                "Inicia el proceso de descifrado de los archivos de propiedades del cliente",
                "I1-descifradoIdentidadProperties");

        if (directorio == null || directorio.isEmpty()) {
            throw new IllegalArgumentException("El directorio no puede ser nulo o vacío.");
        }

        Configuracion configuracion;

        try {
            // Descifrar los archivos de propiedades desde la ruta original
            configuracion = descifrarProperties(
                    directorio + "/conf/conexion.properties",
                    directorio + "/conf/local.properties",
                    directorio + "/security/ky.key"
            );
        } catch (EncriptadoDesencriptadoException e) {
            // Registrar el error en la ruta original
            callLog.getLoggerError(MODULO,
                    "Error al descifrar desde la ruta original: " + e.getMessage(),
                    "E1-descifradoIdentidadProperties");

            // Reintentar: Usar ruta alternativa para /respaldoComponentes/
            callLog.getLoggerInfo(MODULO,
                    "Reintentando descifrar los archivos desde la ruta alternativa /respaldoComponentes/",
                    "I2-descifradoIdentidadProperties");

            try {
                // Tratar de descifrar nuevamente desde la ruta /respaldoComponentes/
                configuracion = descifrarProperties(
                        directorio + "/respaldoComponentes/conexion.properties",
                        directorio + "/respaldoComponentes/local.properties",
                        directorio + "/respaldoComponentes/ky.key"
                );

                // Se reemplazan los archivos originales por los del respaldo
                remplazaOriginalPorRespaldo(directorio);

            } catch (EncriptadoDesencriptadoException ex) {
                // Si también falla, lanzar la excepción correspondiente.
                callLog.getLoggerError(MODULO,
                        "Error al descifrar desde la ruta alternativa: " + ex.getMessage(),
                        "E3-descifradoIdentidadProperties");

                throw new EncriptadoDesencriptadoException("Error en el descifrado de los archivos de propiedades desde ambas rutas: "
                        + ex.getMessage());
            }
        }

        callLog.getLoggerInfo(MODULO,
                "Archivos descifrados correctamente: conexion.properties y local.properties desde la ruta: " + directorio,
                "I4-descifradoIdentidadProperties");

        return configuracion;
    }

    /**
     * Método privado para realizar el descifrado de los archivos de propiedades.
     *
     * @param conexionPath Ruta al archivo conexion.properties
     * @param localPath Ruta al archivo local.properties
     * @param keyPath Ruta a la llave de descifrado
     * @return Objeto Configuracion con las propiedades descifradas
     * @throws EncriptadoDesencriptadoException Si hay errores en el proceso de descifrado
     */
    private Configuracion descifrarProperties(String conexionPath, String localPath, String keyPath)
            throws EncriptadoDesencriptadoException {

        try {
            // Descifrar archivo conexion.properties

            callLog.getLoggerInfo(MODULO,
                    "Se descifra el archivo 'conexion.properties' desde la ruta: " + conexionPath,
                    "I5-descifradoIdentidadProperties");

            byte[] conexion = desencriptarByte(new File(ValidacionZalbetro.obtenerValidador().validarPath(conexionPath)),
                    new File(ValidacionZalbetro.obtenerValidador().validarPath(keyPath)));

            // Descifrar archivo local.properties
            callLog.getLoggerInfo(MODULO,
                    "Se descifra el archivo 'local.properties' desde la ruta: " + localPath,
                    "I6-descifradoIdentidadProperties");

            byte[] local = desencriptarByte(new File(ValidacionZalbetro.obtenerValidador().validarPath(localPath)),
                    new File(ValidacionZalbetro.obtenerValidador().validarPath(keyPath)));

            // Verificar si los datos descifrados están vacíos o corruptos
            if (conexion.length == 0 || local.length == 0) {
                throw new EncriptadoDesencriptadoException("Los archivos descifrados están vacíos o corruptos.");
            }

            // Conversión de bytes a propiedades
            ByteArrayInputStream baisConexion = new ByteArrayInputStream(conexion);
            Properties propertiesConexion = new Properties();
            propertiesConexion.load(baisConexion);

            ByteArrayInputStream baisLocal = new ByteArrayInputStream(local);
            Properties propertiesLocal = new Properties();
            propertiesLocal.load(baisLocal);

            // Verificar si las propiedades están vacías o no contienen datos válidos
            if (propertiesConexion.isEmpty() || propertiesLocal.isEmpty()) {
                throw new EncriptadoDesencriptadoException("Las propiedades descifradas están vacías o no contienen datos válidos.");
            }

            // Crear y retornar el objeto Configuracion
            return new Configuracion(propertiesConexion, propertiesLocal);

        } catch (IOException | GeneralSecurityException | NullPointerException e) {
            throw new EncriptadoDesencriptadoException("Error en el descifrado de los archivos: " + e.getMessage());
        }
    }

    /**
     * Cifra los archivos de propiedades del cliente con una nueva llave
     * criptográfica, verifica su descifrado y actualiza el respaldo.
     *
     * @param directorio Ruta base de los archivos
     * @param propertiesLocalDatos Contenido de local.properties
     * @param propertiesConexionDatos Contenido de conexion.properties
     * @throws EncriptadoDesencriptadoException Si hay errores en el proceso de cifrado
     */
    @Override
    public void cifradoIdentidadProperties(String directorio, byte[] propertiesLocalDatos, byte[] propertiesConexionDatos)
            throws EncriptadoDesencriptadoException {

        // Validación inicial de parámetros
        if (directorio == null || directorio.isEmpty()) {
            throw new IllegalArgumentException("El directorio no puede ser nulo o vacío.");
        }
        if (propertiesLocalDatos == null || propertiesConexionDatos == null) {
            throw new IllegalArgumentException("Los datos de propiedades no pueden ser nulos.");
        }

        int intentosCifrado = 0;

        //Se hace respaldo de la anterior llave y los archivos.properties por si ocurre un error en el cifrado
        respaldarLlaveProperties(directorio);

        // Se realiza un único intento de cifrado; cualquier error lanza la excepción.
        if (intentosCifrado < 3) {
            try {
                intentosCifrado++;

                callLog.getLoggerInfo(MODULO,
                        "Inicia el cifrado de los archivos de propiedades del cliente, intento no: " + intentosCifrado,
                        "I1-cifradoIdentidadProperties");

                // Generación de rutas de archivos
                Path kyKeyPath = Paths.get(directorio, "security", "ky.key");
                Path conexionPath = Paths.get(directorio, "conf", "conexion.properties");
                Path localPath = Paths.get(directorio, "conf", "local.properties");

                // Paso 1: Crear llave criptográfica y guardar la llave pública
                crearLlaveCriptografica(kyKeyPath.toString());
                savePublicKey();

                // Paso 2: Cifrado de archivo conexion.properties
                callLog.getLoggerInfo(MODULO,
                        "Se cifra el archivo conexion.properties",
                        "I2-cifradoIdentidadProperties");
                encriptar(propertiesConexionDatos, conexionPath.toString());

                // Paso 3: Cifrado de archivo local.properties
                callLog.getLoggerInfo(MODULO,
                        "Se cifra el archivo local.properties",
                        "I3-cifradoIdentidadProperties");
                encriptar(propertiesLocalDatos, localPath.toString());

                // Paso 4: Verificación de descifrado
                descifrarProperties(conexionPath.toString(), localPath.toString(), kyKeyPath.toString());

                // Paso 5: Respaldo final de la llave y propiedades después de un cifrado exitoso
                respaldarLlaveProperties(directorio);

                callLog.getLoggerInfo(MODULO,
                        "Termina el cifrado de los archivos de propiedades de forma correcta",
                        "I4-cifradoIdentidadProperties");

            } catch (BusinessException ex) {
                throw new EncriptadoDesencriptadoException("Se alcanzó el límite de intentos de cifrado debido a: " + ex.getMessage());

            } catch (IOException | GeneralSecurityException e) {
                // Captura cualquier error relacionado con IO o seguridad y lanza la excepción con detalles
                callLog.getLoggerError(MODULO,
                        "Error crítico en el cifrado: " + e.getMessage(),
                        "E1-cifradoIdentidadProperties");
                throw new EncriptadoDesencriptadoException("Error en el cifrado de las propiedades debido a: " + e.getMessage());
            }
        }

        if (intentosCifrado < 3) {
            // Se copian los archivos del respaldo sobre los originales
            try {
                remplazaOriginalPorRespaldo(directorio);
            } catch (Exception e) {
                // Se captura cualquier error que ocurra al intentar reemplazar los archivos originales por los de respaldo
                callLog.getLoggerError(MODULO,
                        "Error al reemplazar los archivos originales por el respaldo: " + e.getMessage(),
                        "E2-cifradoIdentidadProperties");
                throw new EncriptadoDesencriptadoException("Error al reemplazar los archivos originales por el respaldo: " + e.getMessage());
            }
        }
    }

    /**
     * Crear llave criptografica
     *
     * @param archivoLlavePublica Ruta del archivo donde se guardará la llave pública
     */
    private void crearLlaveCriptografica(String archivoLlavePublica) {

        callLog.getLoggerInfo(MODULO,
                "Se generará una nueva llave criptográfica para el cifrado de los archivos de propiedades",
                "I1-crearLLavecriptografica");

        this.archivoLlavePublica = archivoLlavePublica;

        File keyFile = new File(ValidacionZalbetro.obtenerValidador()
                .validarPath(archivoLlavePublica));

        if (!keyFile.getParentFile().exists() && !keyFile.getParentFile().mkdirs()) {

            callLog.getLoggerError(MODULO,
                    "No se pudo crear el directorio",
                    "E1-crearLLavecriptografica");
        }

        try {
            int tamanioLlave = 2048;

            kPair = new RSA().createKey(tamanioLlave);

        } catch (GeneralSecurityException e) {
            callLog.getLoggerError(MODULO,
                    "Error en la creación de la llave criptográfica " + e.getMessage(),
                    "E2-crearLLavecriptografica");
        }
    }

    /**
     * Save public key to file in PEM
     */
    private void savePublicKey() throws IOException {

        callLog.getLoggerInfo(MODULO,
                "Se guarda la llave pública de la llave criptográfica generada",
                "I1-savePublicKey");

        PEMWriter writer = null;
        FileWriter fw = null;

        try {
            fw = new FileWriter(archivoLlavePublica);

            writer = new PEMWriter(fw);

            writer.writeObject(kPair.getPublic());

        } catch (IOException e) {
            callLog.getLoggerError(MODULO,
                    "Error en la creación y/o guardado de la llave publica " + e.getMessage(),
                    "E1-savePublicKey");
            throw e;
        } finally {
            FileUtils.cerrarRecurso(writer, "Cifrado de propiedades");
            FileUtils.cerrarRecurso(fw, "Cifrado de propiedades");
        }
    }

    /**
     * Cifra la información con la llave privada generada y la guarda en la ruta indicada.
     *
     * @param informacion Contenido a cifrar
     * @param ruta Ruta del archivo de salida
     * @throws IOException
     * @throws GeneralSecurityException
     */
    private void encriptar(byte[] informacion, String ruta) throws IOException, GeneralSecurityException {

        byte[] configBytes = new AESCTREncryption().encrypt(kPair.getPrivate(), informacion);

        FileUtils.saveBytesToFile(ruta, configBytes);
    }

    /**
     * Decrypt data using aes-ctr
     *
     * @param archivoencriptado
     * @param llaveFile
     * @return an array of bytes with the contents of the file to decrypt
     */
    private byte[] desencriptarByte(File archivoencriptado, File llaveFile) throws IOException,
            GeneralSecurityException {

        callLog.getLoggerInfo(MODULO,
                "Comenzando a desencriptar el archivo de propiedades",
                "I1-desencriptarByte");

        byte[] pubBytes = FileUtils.getBytesFromFile(llaveFile);
        PublicKey pubKey = new RSA().getPublicKeyPEM(pubBytes);
        byte[] confBytes = FileUtils.getBytesFromFile(archivoencriptado);
        return new AESCTREncryption().decrypt(pubKey, confBytes);
    }

    private void respaldarLlaveProperties(String directorio) {

        callLog.getLoggerInfo(MODULO,
                "Comenzando a respaldar los properties y la llave",
                "I1-respaldarLlaveProperties");

        Path kyKeyPath = Paths.get(directorio, "security", "ky.key");
        Path kyKeyBkpPath = Paths.get(directorio, "respaldoComponentes", "ky.key");
        Path conexionPath = Paths.get(directorio, "conf", "conexion.properties");
        Path conexionBkpPath = Paths.get(directorio, "respaldoComponentes", "conexion.properties");
        Path localPath = Paths.get(directorio, "conf", "local.properties");
        Path localBkpPath = Paths.get(directorio, "respaldoComponentes", "local.properties");

        // Respaldo de la llave
        FileUtils.copiarArchivo(kyKeyPath, kyKeyBkpPath);

        // Respaldo de los archivos de propiedades
        FileUtils.copiarArchivo(conexionPath, conexionBkpPath);

        FileUtils.copiarArchivo(localPath, localBkpPath);

        callLog.getLoggerInfo(MODULO,
                "Los archivos fueron respaldados correctamente.",
                "I1-respaldarLlaveProperties");
    }

    /**
     * Copia la llave y los archivos de propiedades del respaldo sobre los originales.
     *
     * @param directorio Ruta base de los archivos
     */
    private void remplazaOriginalPorRespaldo(String directorio) {

        callLog.getLoggerInfo(MODULO,
                "Comenzando a reemplazar los archivos originales por los respaldados.",
                "I1-remplazaOriginalPorRespaldo");

        Path kyKeyPath = Paths.get(directorio, "security", "ky.key");
        Path kyKeyBkpPath = Paths.get(directorio, "respaldoComponentes", "ky.key");
        Path conexionPath = Paths.get(directorio, "conf", "conexion.properties");
        Path conexionBkpPath = Paths.get(directorio, "respaldoComponentes", "conexion.properties");
        Path localPath = Paths.get(directorio, "conf", "local.properties");
        Path localBkpPath = Paths.get(directorio, "respaldoComponentes", "local.properties");

        // Reemplazo de los archivos originales por los respaldados
        FileUtils.copiarArchivo(kyKeyBkpPath, kyKeyPath);
        FileUtils.copiarArchivo(conexionBkpPath, conexionPath);
        FileUtils.copiarArchivo(localBkpPath, localPath);

        callLog.getLoggerInfo(MODULO,
                "Los archivos originales fueron reemplazados por el respaldo correctamente.",
                "I1-cifradoIdentidadProperties");
    }
}
