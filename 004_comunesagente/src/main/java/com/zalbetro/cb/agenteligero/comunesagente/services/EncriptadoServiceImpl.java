package com.zalbetro.cb.agenteligero.comunesagente.services;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.EncriptadoException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.ArchivoEncriptado;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EstatusArchivoEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.ports.EncriptadoServicePort;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TrazabilidadService;
import com.zalbetro.cb.agenteligero.comunesagente.security.SecurityUtilities;
import com.zalbetro.cb.agenteligero.comunesagente.utils.CheckSumUtils;
import com.zalbetro.cb.agenteligero.comunesagente.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Base64;

import org.apache.commons.ssl.Base64InputStream;
import org.apache.commons.ssl.OpenSSL;

/**
 *
 * Clase que se encarga de encriptar un archivo y crear un nuevo archivo
 * para su envio La clase ArchivoEncriptado tiene como propósito generar el
 * contenido del archivo encriptado.
 *
 */
public class EncriptadoServiceImpl implements EncriptadoServicePort {

    private static final String ERROR_ENCRYPTION = "Error en la encriptación del archivo debido a: ";
    private static final String MODULO = "EncriptadoServiceImpl";
    private final LogErroresService logErroresService;
    private final TrazabilidadService trazabilidadService;
    private CallLog callLog = new CallLog();

    /**
     * Constructor
     *
     * @param logErroresService Servicio Loggeos
     * @param trazabilidadService Servicio de trazabilidad
     */
    public EncriptadoServiceImpl(LogErroresService logErroresService, TrazabilidadService trazabilidadService) {
        this.logErroresService = logErroresService;
        this.trazabilidadService = trazabilidadService;
    }

    /**
     * Método encargado de encriptar el contenido de un archivo, este contenido
     * encriptado es almacenado en la instancia de ArchivoEncriptado y a su vez
     * inicia la creación del correspondiente archivo encriptado final.
     *
     * @param archivoAEncriptar Clase Archivo que contiene los datos del archivo final
     * a enviar
     * @param configuracionGlobal El objeto `ConfiguracionGlobal` que contiene las propiedades
     * de configuración
     *
     * @return Archivo, los datos del archivo encriptado
     * @throws com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException Excepción en caso de error durante la encriptación
     */
    @Override
    public Archivo encriptarArchivo(Archivo archivoAEncriptar, ConfiguracionGlobal configuracionGlobal) throws BusinessException {
        try {
            if (archivoAEncriptar != null) {
                //Obtenemos las propiedades:
                //Directorio de las llaves.
                String directorioLlaves = configuracionGlobal.getDirectorioPadre().concat(File.separator).concat(configuracionGlobal.getPropertiesconexion().getSecurity());
                //Path de la llave publica del banco.
                String rutaCerZalbetro = directorioLlaves.concat(configuracionGlobal.getPropertiesconexion().getLlavePublicaZalbetro());
                //Pass de encriptación para la llave privada.
                String encriptionPass = configuracionGlobal.getPropertiesLocal().getSecurityEncriptionPass();
                //Vector de inicialización para AES.
                String claveEmpresaIV = configuracionGlobal.getPropertiesLocal().getClaveEmpresa();
                //Algoritmo de encriptación asimétrica para la llave simétrica.
                String algoritmoRSA = configuracionGlobal.getPropertiesconexion().getAlgoritmoEncriptadoFirma();
                //Algoritmo utilizado para obtener la llave privada del contenedor.
                String algoritmoAES = configuracionGlobal.getPropertiesconexion().getAlgoritmoEncriptadoSimetrico();
                //Algoritmo para la creación del hash.
                String algoritmoHash = configuracionGlobal.getPropertiesconexion().getAlgoritmoChecksum();
                //Path del p12 y de su pass.
                String contenedorLlave = directorioLlaves.concat(configuracionGlobal.getPropertiesconexion().getContenedorLlavePrivada());
                String contenedorPass = directorioLlaves.concat(configuracionGlobal.getPropertiesconexion().getPassContenedorLlavePrivada());

                callLog.getLoggerInfo(MODULO, "Inicia encriptación del archivo "
                        + archivoAEncriptar.getNombreArchivo(), "I1-encriptarArchivo");

                archivoAEncriptar.setArchivo(encriptado(archivoAEncriptar.getArchivo(), rutaCerZalbetro, encriptionPass, claveEmpresaIV, algoritmoRSA,
                        algoritmoAES, algoritmoHash,
                        contenedorLlave, contenedorPass));

                callLog.getLoggerInfo(MODULO, "Termina la encriptación de forma exitosa", "I2-encriptarArchivo");

                callLog.getLoggerInfo(MODULO, "Registrando en trazabilidad el estatus: "
                        + EstatusArchivoEnum.ENCRIPTADO_CON_EXITO, "I3-encriptarArchivo");

                trazabilidadService.envioTrazabilidad(archivoAEncriptar,
                        archivoAEncriptar.getNombreArchivo(),
                        1, EstatusArchivoEnum.ENCRIPTADO_CON_EXITO.getClaveEstatuArchivo());

                return archivoAEncriptar;
            } else {
                callLog.getLoggerError(MODULO, "Archivo a encriptar nulo o inexistente", "E1-encriptarArchivo");
                throw new EncriptadoException(ERROR_ENCRYPTION);
            }
        } catch (IOException | GeneralSecurityException e) {
            logErroresService.getLoggerError(MODULO, "No se a podido encriptar el archivo debido a: "
                    + e.getMessage(), "E3-encriptarArchivo");

            callLog.getLoggerInfo(MODULO, "Registrando en trazabilidad el estatus: "
                    + EstatusArchivoEnum.ENCRIPTADO_CON_ERROR, "I4-encriptarArchivo");

            trazabilidadService.envioTrazabilidad(archivoAEncriptar,
                    archivoAEncriptar.getNombreArchivo(),
                    1, EstatusArchivoEnum.ENCRIPTADO_CON_ERROR.getClaveEstatuArchivo());

            throw new EncriptadoException(ERROR_ENCRYPTION + e.getMessage());
        }
    }

    /**
     * Método encargado de encriptar el contenido de un archivo, este contenido
     * encriptado es almacenado en la instancia de ArchivoEncriptado y a su vez
     * inicia la creación del correspondiente archivo encriptado final.
     *
     * @param archivoAEncriptar Archivo con el contenido a encriptar
     * @param directorioCerBan Ubicación del certificado .cer de la llave
     * pública del banco
     * @param passEncrypt Password del p12, es decir la llave privada cliente
     * @param claveEmpresaIV Vector de inicialización para el encriptado
     * simétrico perteneciente al cliente.
     * @param algoritmoRsa Algoritmo para el encriptado de la llave simétrica.
     * @param algoritmoAes Algoritmo utilizado para obtener la llave privada
     * del contenedor.
     * @param algoritmoHash Algoritmo para la creación del hash del
     * documento.
     * @param contenedorLlave Archivo .p12 del cliente
     * @param contenedorPass Contraseña del archivo .p12 del cliente
     * @return Archivo temporal con el contenido encriptado
     * @throws IOException
     * @throws GeneralSecurityException
     */
    public File encriptado(File archivoAEncriptar, String directorioCerBan, String passEncrypt, String claveEmpresaIV, String algoritmoRsa, String algoritmoAes,
            String algoritmoHash, String contenedorLlave, String contenedorPass)
            throws IOException, GeneralSecurityException {

        ArchivoEncriptado archivoEncriptado = new ArchivoEncriptado();
        Base64InputStream contenidoEncriptado = null;
        FileInputStream contenidoArchivo = null;

        try {
            //Generamos una llave simétrica aleatoria para realizar la encriptación del contenido del archivo.
            callLog.getLoggerInfo(MODULO, "Se genera una llave simétrica aleatoria", "I1-encriptado");

            Key llaveSimetrica = SecurityUtilities.generarLlaveSimetrica();

            //Generamos el vector de inicialización para el cifrado simétrico.
            byte[] ivInicializado = claveEmpresaIV.concat("0000000000").getBytes("UTF-8");
            //Obtenemos la llave pública del banco para el encriptado de la llave simétrica aleatoria.
            callLog.getLoggerInfo(MODULO, "Se obtiene la llave publica", "I2-encriptado");

            PublicKey llavePublica = SecurityUtilities.getPublicKey(directorioCerBan);
            //Encriptamos la llave simétrica generada con la llave pública y el algoritmo especificado y se agrega a la clase ArchivoEncriptado

            callLog.getLoggerInfo(MODULO, "Se encripta la llave simétrica aleatoria", "I3-encriptado");

            byte[] llaveSimetricaEncriptada = SecurityUtilities.asymmetricEncryption(algoritmoRsa, llavePublica, llaveSimetrica.getEncoded());
            archivoEncriptado.setLlaveEncriptada(new String(llaveSimetricaEncriptada));

            callLog.getLoggerInfo(MODULO, "Se termina de encriptar la llave simétrica aleatoria", "I4-encriptado");
            callLog.getLoggerInfo(MODULO, "Se lee el contenido del archivo", "I5-encriptado");
            callLog.getLoggerInfo(MODULO, "Se inicia el encriptado del contenido", "I6-encriptado");

            //Encriptamos el contenido del archivo con la llave simétrica y se almacena en una variable.
            byte[] arregloLlaveSimetrica = llaveSimetrica.getEncoded();

            contenidoArchivo = new FileInputStream(archivoAEncriptar);
            contenidoEncriptado = (Base64InputStream) OpenSSL.encrypt("AES-256-CBC",
                    arregloLlaveSimetrica, ivInicializado, contenidoArchivo);
            archivoEncriptado.setContenidoEncriptadoIS(contenidoEncriptado);
            callLog.getLoggerInfo(MODULO, "Se termina el encriptado del contenido", "I7-encriptado");
            callLog.getLoggerInfo(MODULO, "Se obtiene la llave privada", "I8-encriptado");

            //Obtenemos la llave privada del contenedor.
            PrivateKey llavePrivadaCliente = SecurityUtilities.getPrivateKey(contenedorLlave, contenedorPass, passEncrypt, algoritmoAes);

            callLog.getLoggerInfo(MODULO, "Se crea hash y firma con el contenido del archivo", "I9-encriptado");
            //Creamos el hash para la firma digital con el algoritmo indicado como parámetro.
            byte[] hashDeArchivo = crearHash(archivoAEncriptar, algoritmoHash);
            byte[] firmaDeArchivo = sign(hashDeArchivo, llavePrivadaCliente);
            archivoEncriptado.setHashEncriptada(new String(firmaDeArchivo));

            callLog.getLoggerInfo(MODULO, "Se inicia la creación del archivo final", "I10-encriptado");

            File archivoTemp = File.createTempFile("agenteWorkflow", ".tmp");
            archivoTemp.deleteOnExit();

            archivoEncriptado.saveContenidoEncriptado(archivoTemp, ".");

            callLog.getLoggerInfo(MODULO, "Archivo final encriptado", "I13-encriptado");

            return archivoTemp;
        } finally {
            FileUtils.cerrarRecurso(contenidoEncriptado, MODULO);
            FileUtils.cerrarRecurso(contenidoArchivo, MODULO);
        }
    }

    /**
     * Método que se encarga crear el hash del archivo a encriptar, con el
     * algoritmo especificado como parámetro.
     *
     * @param archivoAResumir Archivo con el contenido del cual se creará el
     * hash
     * @param algoritmoChecksum Algoritmo utilizado para la creación del hash
     * @return byte[] del hash creado
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    private byte[] crearHash(File archivoAResumir, String algoritmoChecksum
    ) throws NoSuchAlgorithmException, IOException {

        callLog.getLoggerInfo(MODULO, "Se crea el hash del archivo", "I1-crearHash");
        return CheckSumUtils.createChecksumWithFile(archivoAResumir, algoritmoChecksum);
    }

    /**
     * Método que se encarga de firmar el hash del archivo a encriptar, para su
     * posterior envío.
     *
     * @param archivoAFirmarPlainData Archivo a firmar, en este caso el hash del
     * archivo a encriptar.
     * @param llavePrivada Llave privada del cliente.
     * @return byte[] firma codificada en Base64.
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws SignatureException
     */
    public byte[] sign(byte[] archivoAFirmarPlainData, PrivateKey llavePrivada
    ) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {

        Signature privateSignature = Signature.getInstance("SHA256withRSA");
        privateSignature.initSign(llavePrivada);
        privateSignature.update(archivoAFirmarPlainData);

        byte[] signature = privateSignature.sign();

        return Base64.getEncoder().encode(signature);
    }
}
