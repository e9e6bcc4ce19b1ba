package com.zalbetro.cb.agenteligero.agente.utils;

import com.zalbetro.cb.agenteligero.agente.models.ConfiguracionAgente;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.services.EncriptadoDesencriptadoServiceImpl;
import com.zalbetro.cb.agenteligero.comunesagente.utils.FileUtils;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Migracion;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;
import com.zalbetro.principal.ValidacionZalbetro;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

/**
 * Clase Util para el agente ligero, ofrece métodos útiles para la validación de las carpetas del agente y
 * la actualización del certificado del CECOBAN.
 */
public class Util {

    /**
     * Corresponde al modulo con el que se imprimira la información correspondiente al agente.
     */
    private static final String MODULO = "AgenteUtil";

    /**
     * Replaced with a new instance on every encryption call. It holds no state between calls.
     */
    private EncriptadoDesencriptadoServiceImpl encriptadoDes;

    private static final CallLog callLog = new CallLog();


    /**
     * Método general de finalización del agente.
     * @param mensaje Mensaje con el que se finalizará el agente ligero
     */
    public static void finalizarEjecucion(String mensaje) {
        callLog.loggerSeparadorProcesos(mensaje, false);
        Utils.cierreAgente(30, 0);
    }

    /**
     * Hace el llamado del método que se encarga de validar las carpetas del agente
     * @param con Configuraciones que se cargan durante la inicialización del agente
     * @return True - Se han encontrado todas las carpetas necesarias, False - Ha faltado alguna carpeta necesaria
     */
    public boolean validarDirectoriosAgente(ConfiguracionAgente con) {
        // All entries are paths relative to the parent directory. A single missing one makes the
        // whole check false.
        String[] directorios = { con.getPropertiesconexion().getBinLib(), con.getPropertiesconexion().getBinUpdate(),
                con.getPropertiesconexion().getConfiguracion(), con.getPropertiesconexion().getLogs(),
                con.getPropertiesconexion().getSecurity(), con.getPropertiesconexion().getEnvio(),
                con.getPropertiesconexion().getRecepcion(),con.getPropertiesconexion().getMigracion(),
                con.getPropertiesconexion().getRespaldoComponentes(), con.getPropertiesconexion().getRespaldoArchivos(),
                con.getPropertiesconexion().getRespaldoArchivosRecibidos() };
        boolean existenTodos = Utils.validarDirectoriosIniciales(con.getDirectorioPadre(), directorios);
        if (!existenTodos) {
            callLog.getLoggerError(MODULO, "No se puede iniciar el Agente, falta una o más carpetas necesarias",
                    "E1-validarDirectoriosAgente");
        } else {
            callLog.getLoggerInfo(MODULO, "Se han encontrado la estructura completa de carpetas",
                    "I1-validarDirectoriosAgente");
        }
        return existenTodos;
    }

    /**
     * Método correspondiente á la ejecución de la migración del controlador que ofrece el CECOBAN.
     * @param rutaCertificado Dirección del certificado válido que se proporcione por parte del CECOBAN
     * @param rutaLlaveCecoban Dirección de la llave de CECOBAN
     * @param contenedorLlave Archivo contenedor donde se va a almacenar la llave o certificado de CECOBAN
     * @param passLlaveCecoban Password con el que se guardara el certificado o llave de CECOBAN
     * @param rutaPassContendorLlave Dirección del archivo donde se va a almacenar la clave del contenedor de la llave
     * @param passSternContenedor Contenido del password con el que se guardara el certificado en el contenedor
     * @param algoritmoEncript Algoritmo de encriptación del contenedor
     * @return Resultado de la actualización del certificado de CECOBAN
     */
    public String migracion(String rutaCertificado, String rutaLlaveCecoban, String contenedorLlave, char[] passLlaveCecoban,
                            String rutaPassContendorLlave, char[] passSternContenedor, String algoritmoEncript){
        // Both the key container and its password file must exist before migrating. With ||, the
        // second file is not attempted if the first fails.
        if(!validacionCreacionArchivo(contenedorLlave) || !validacionCreacionArchivo(rutaPassContendorLlave)){
            callLog.getLoggerError(MODULO, "No se han podido crear los contenedores necesarios para el manejo de la llave de CECOBAN.",
                    "E1-migracion");
            Utils.cierreAgente(0,0);
        }
        return new Migracion().actualizaCertificado(rutaCertificado, rutaLlaveCecoban, contenedorLlave, passLlaveCecoban,
                rutaPassContendorLlave, passSternContenedor, algoritmoEncript);
    }

    /**
     * Método igual estructurado como el metódo validarDirectoriosAgente para la creación de archivos necesarios
     * para la migración del certificado de CECOBAN
     * @param directorioArchivo Dirección donde se buscará y en caso de no encontrarse se creara
     * @return TRUE - Se ha creado el archivo exitosamnte o ya existía, FALSE - Ha ocurrido un error al crear el archivo necesario
     */
    public boolean validacionCreacionArchivo(String directorioArchivo){
        // Only missing paths are created. An existing path counts as success, even if it is a
        // directory.
        if(!Utils.validarExistenciaDirectorio(directorioArchivo)){
            Path ruta = Path.of(ValidacionZalbetro.obtenerValidador().validarPath(directorioArchivo));
            try {
                // Parent folders come first, because createFile does not create them. createFile
                // also fails if the file appeared in the meantime.
                Files.createDirectories(ruta.getParent());
                Files.createFile(ruta);
            } catch (IOException e) {
                callLog.getLoggerError(MODULO, "No se pudo crear el archivo: " + directorioArchivo,
                        "E1-validacionCreacionArchivo");
                return false;
            }
        }
        return true;
    }

    /**
     * Método encargado de mover la llave de CECOBAN al directorio designado para esto ya en el directorio padre del
     * agente.
     * @param con Instancia que mantiene todas las configuraciones iniciales del agente
     * @param rutaArchivoCecoban Dirección donde está almacenada la llave de CECOBAN
     * @return TRUE - El archivo se ha movido válidamente, FALSE - No se ha podido mover el archivo con la llave de CECOBAN
     */
    public boolean moverLlavePrivada(ConfiguracionAgente con, String rutaArchivoCecoban) {
        callLog.getLoggerInfo(MODULO, "Inicia procedo de movimiento de la llave privada de CECOBAN",
                "E1-moverCertificado");
        // The file name is appended with no separator. The security folder value must therefore
        // end with one: parent "/opt/agente", security "security/", file "k.key" gives
        // "/opt/agente/security/k.key".
        String rutaDestino = con.getDirectorioPadre().concat(System.getProperty("file.separator"))
                + con.getPropertiesconexion().getSecurity();
        // Only the file name is kept. The source folder does not carry over to the destination.
        String archivo = new File(ValidacionZalbetro.obtenerValidador().validarPath(rutaArchivoCecoban)).getName();
        return fileMove(rutaArchivoCecoban, rutaDestino.concat(archivo));
    }

    /**
     * Copia el contenido de un archivo definido a una dirección.
     *
     * @param origen
     *            {@link String} La ruta del archivo que se moverá.
     * @param destino
     *            {@link String} La ruta a la que se moverá.
     *@return TRUE - El archivo se ha movido válidamente, FALSE - No se ha podido mover el archivo
     */
    public boolean fileMove(String origen, String destino) {
        // Despite its name, this copies: the source file is never deleted.
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            File inFile = new File(ValidacionZalbetro.obtenerValidador().validarPath(origen));
            File outFile = new File(ValidacionZalbetro.obtenerValidador().validarPath(destino));
            in = new FileInputStream(inFile);
            // An existing destination file is truncated and overwritten.
            out = new FileOutputStream(outFile);

            int c;
            // Copies one byte per read call until end of stream (-1).
            while ((c = in.read()) != -1) {
                out.write(c);
            }

            return true;
        } catch (IOException e) {
            callLog.getLoggerError(MODULO, "Hubo un error al mover los archivos de " + origen + " a " + destino,
                    "E1-fileMove");
            return false;
        } finally {
            // Runs on success and on failure. The input stream is closed even if opening the
            // output failed.
            FileUtils.cerrarRecurso(in, MODULO);
            FileUtils.cerrarRecurso(out, MODULO);
        }
    }

    /**
     * Método que asigna los valores de las propiedades de frecuencia y modo de ejecución
     * @param valores Lista de valores para las configuraciones de frecuencia de envío, recepción, depuración y modo de ejecución
     * @param prop Configuración donde se van a agregar todas las variables de configuración
     */
    private void cifrarConfiguraciones(List<String> valores, Properties prop) {
        // The list needs at least 4 entries, in the order envio, recepcion, depuracion, modo;
        // fewer throw IndexOutOfBoundsException. The + "" turns a null entry into "null", because
        // Properties rejects null values.
        prop.setProperty("configuracion.frecuencia.envio", valores.get(0)+ "");
        prop.setProperty("configuracion.frecuencia.recepcion", valores.get(1)+ "");
        prop.setProperty("configuracion.frecuencia.depuracion", valores.get(2)+ "");
        prop.setProperty("configuracion.modo.ejecucion", valores.get(3)+ "");
    }

    /**
     * Almacena las propiedades que definen la frecuencia de los servicios
     * @param con Instancia que mantiene todas las configuraciones iniciales del agente
     * @param propiedades Lista de valores a cifrar dentro de las configuraciones generales del agente
     * @return TRUE - Se han guardado las propiedades, FALSE - Ha ocurrido un error al cifrarlas
     */
    public boolean cifrarActualizacionEjecucion(ConfiguracionAgente con, List<String> propiedades) {
            callLog.getLoggerInfo(MODULO, "Inicio de cifrado de nuevas propiedades de ejecución",
                    "I1-cifrarNuevasPropiedades");
            // These are the live Properties of the configuration. The changes stay in memory even
            // if the encryption below fails.
            Properties propertiesLocalDatos = con.getConfiguracion().getPropertiesLocal();
            Properties propertiesConexionDatos = con.getConfiguracion().getPropertiesConexion();
            cifrarConfiguraciones(propiedades, propertiesLocalDatos);
            // Both sets are serialized because the encryption call writes local and connection
            // properties together.
            byte[] local = Utils.getBytesFromProperties(propertiesLocalDatos);
            byte[] conexion = Utils.getBytesFromProperties(propertiesConexionDatos);
            try {
                encriptadoDes = new EncriptadoDesencriptadoServiceImpl();
                encriptadoDes.cifradoIdentidadProperties(con.getDirectorioPadre(), local, conexion);
            } catch (BusinessException e) {
                callLog.getLoggerError(MODULO, "Ocurrió un error al cifrar las nuevas propiedades",
                        "E1-cifrarNuevasPropiedades");
                return false;
            }
            callLog.getLoggerInfo(MODULO, "Fin de cifrado de nuevas propiedades",
                    "I2-cifrarNuevasPropiedades");
            return true;
    }

    /**
     * Almacena la llave y la vigencia del certificado migrado.
     * @param con Instancia que mantiene todas las configuraciones iniciales del agente
     * @param llaveCecoban Contenido del password encriptado con el que se guardo el certificado de CECOBAN
     * @param vigenciaCaertificado Fecha maxima de la vigencia del documento de CECOBAN
     * @return TRUE - Se han guardado las propiedades, FALSE - Ha ocurrido un error al cifrarlas
     */
    public boolean cifrarActualizacionCertificado(ConfiguracionAgente con, String llaveCecoban, String vigenciaCaertificado){
        callLog.getLoggerInfo(MODULO, "Inicio de cifrado de nueva propiedad de llave de CECOBAN",
                "I1-cifrarNuevasPropiedades");
        Properties propertiesLocalDatos = con.getConfiguracion().getPropertiesLocal();
        Properties propertiesConexionDatos = con.getConfiguracion().getPropertiesConexion();
        // A null key or validity value throws NullPointerException here, because Properties
        // rejects null values.
        propertiesLocalDatos.setProperty("conexion.security.private.cecoban.key", llaveCecoban);
        propertiesLocalDatos.setProperty("vigencia.certificado.cecoban", vigenciaCaertificado);
        // The connection properties are rewritten unchanged alongside the updated local ones.
        byte[] local = Utils.getBytesFromProperties(propertiesLocalDatos);
        byte[] conexion = Utils.getBytesFromProperties(propertiesConexionDatos);

        try {
            encriptadoDes = new EncriptadoDesencriptadoServiceImpl();
            encriptadoDes.cifradoIdentidadProperties(con.getDirectorioPadre(), local, conexion);
        } catch (BusinessException e) {
            callLog.getLoggerError(MODULO, "Ocurrió un error al cifrar las nuevas propiedades",
                    "E1-cifrarNuevasPropiedades");
            return false;
        }
        callLog.getLoggerInfo(MODULO, "Fin de cifrado de nuevas propiedades",
                "I2-cifrarNuevasPropiedades");
        return true;
    }

}
