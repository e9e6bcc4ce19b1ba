/*
 * Carries out the file work of a new installation once the console screens have filled the
 * ConfiguracionInstalador. init first creates the folder tree under the chosen install directory.
 * It then runs four steps in fixed order through ejecucionProcesos: copy the bin files, move the
 * security files and the certificate, move the conf files, and encrypt the new properties. A step
 * that returns false stops the later steps, and init then logs an error and calls
 * Utils.cierreAgente(2, 2). Source files are read from folders under Main.DIRECTORIO_INSTALACION,
 * and destinations are built from the install directory, DIRECTORIO_PADRE and subpaths from the
 * connection properties.
 */
package com.zalbetro.cb.agenteligero.instalador.consola;

import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;
import com.zalbetro.cb.agenteligero.instalador.Main;
import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;
import com.zalbetro.cb.agenteligero.instalador.utils.CopyDirectories;
import com.zalbetro.cb.agenteligero.instalador.utils.Util;
import com.zalbetro.excepcion.ManejoErroresException;
import com.zalbetro.principal.ManejoErroresZalbetro;
import com.zalbetro.principal.ValidacionZalbetro;

import java.io.File;
import java.io.IOException;

public class ProcesosConsole extends ConstanteConsole {

    private static final String MODULO = "ProcesosConsole";
    /**
     * Each destination is built as the install directory plus this folder plus a subpath from the
     * properties. For example, install dir D and subpath conf/ give D/ConexionZalbetro7.0/conf/.
     */
    private static final String DIRECTORIO_PADRE = "/ConexionZalbetro7.0/";
    /**
     * Source folders read under Main.DIRECTORIO_INSTALACION, not under the user's install
     * directory. Bin files are copied, while conf and security files are moved.
     */
    private static final String DIRECTORIO_ZIP_SECURITY = "/security/";
    private static final String DIRECTORIO_ZIP_CONF = "/conf/";
    private static final String DIRECTORIO_BIN = "/bin/";

    /**
     * Metodo de inicializacion de la ejecucion de los procesos de la instalacion (moverArchivosBin(), moverArchivosConf(),
     * moverArchivosSecurity() y cifrarNuevasPropiedades() )
     *
     * @param con
     */
    public void init(ConfiguracionInstalador con) {

        boolean estado = true;
        //Invocacion de metodo para crear la estructura de carpetas
        crearDirectorios(con);

        // Indexes 0 to 3 select a step in ejecucionProcesos, so the order is bin, security, conf,
        // then property encryption. The break keeps a failed step from being followed by later
        // ones, and estado keeps the failing result for the check below.
        for (int i = 0; i < 4; i++) {
            estado = ejecucionProcesos(i, con);
            if (!estado) {
                break;
            }
        }

        // Directory creation failures in crearDirectorios are only logged and never reach estado.
        // Only the four steps decide between the success log and the error exit.
        if (estado) {
            callLog.getLoggerInfo(MODULO, "La instalación ha finalizado de forma exitosa", "I1-init");
        } else {
            callLog.getLoggerError(MODULO, "No se ha podido crear la estructura de carpetas", "E4-init");
            Utils.cierreAgente(2, 2);
        }
    }

    
    /**
     * void Registra la creación de la estructura de carpetas del proyecto
     *
     * @param con
     */
    public void crearDirectorios(ConfiguracionInstalador con) {

        // Twelve subpaths from the connection properties. Each one becomes a folder under the
        // install directory and DIRECTORIO_PADRE.
        String[] directorios = {con.getPropertiesconexion().getBinLib(), con.getPropertiesconexion().getBinUpdate(),
            con.getPropertiesconexion().getConfiguracion(), con.getPropertiesconexion().getLogs(),
            con.getPropertiesconexion().getSecurity(), con.getPropertiesconexion().getEnvio(), con.getPropertiesconexion().getEnvioHistoricos(),
            con.getPropertiesconexion().getRecepcion(), con.getPropertiesconexion().getMigracion(), con.getPropertiesconexion().getRespaldoComponentes(),
            con.getPropertiesconexion().getRespaldoArchivos(), con.getPropertiesconexion().getRespaldoArchivosRecibidos()};

        callLog.getLoggerInfo(MODULO, "Creación de los directorios", "I1-crearDirectorios");
        imprimir("\n");
        for (String subdirectorio : directorios) {
            String rutas = con.getDirectorioInstalacion().concat(DIRECTORIO_PADRE) + subdirectorio;

            callLog.getLoggerInfo(MODULO, rutas, "I2-crearDirectorios");

            // The path passes through the validator before File is built. mkdirs also creates
            // missing parent folders, and an existing folder is left as it is. A failed mkdirs is
            // logged and the loop goes on with the next subpath.
            File directorio = new File(ValidacionZalbetro.obtenerValidador().validarPath(rutas));
            if (!directorio.exists()) {
                if (!directorio.mkdirs()) {
                    callLog.getLoggerError(MODULO, "No se ha podido crear el directorio", "E1-crearDirectorios");
                }
            }
            callLog.getLoggerInfo(MODULO, "\n" + rutas, "I2-crearDirectorios");

        }
        callLog.getLoggerInfo(MODULO, "\nCreación de los directorios correcta", "I3-crearDirectorios");
    }

    /**
     * Metodo para mover los archivos al directorio bin
     *
     * @param con
     * @return boolean
     */
    public boolean moverArchivosBin(ConfiguracionInstalador con) {
        boolean estado = true;

        callLog.getLoggerInfo(MODULO, "\nMoviendo archivos a la carpeta bin", "I1-moverArchivosBin");
        // Lists the installer's bin folder. Each entry is copied with CopyDirectories.copy into
        // the binLib subfolder.
        File carpetaOrigen = new File(ValidacionZalbetro.obtenerValidador()
                .validarPath(Main.DIRECTORIO_INSTALACION + DIRECTORIO_BIN));
        File[] archivos = carpetaOrigen.listFiles();

        for (File archivo : archivos) {
            try {
                // The file name is appended directly to the binLib subpath, so that subpath needs
                // a trailing separator. With install dir D, binLib bin/lib/ and file a.jar, the
                // target is D/ConexionZalbetro7.0/bin/lib/a.jar.
                String rutaFinal = con.getDirectorioInstalacion().concat(DIRECTORIO_PADRE).concat(con.getPropertiesconexion().getBinLib());
                callLog.getLoggerInfo(MODULO, ManejoErroresZalbetro.obtenerManejador().logSeguro("\n" + archivo.getPath() 
                        + "\n\ndestino: " + rutaFinal.concat(archivo.getName()), false), "I2-moverArchivosBin");
                CopyDirectories.copy(archivo.getPath(), rutaFinal.concat(archivo.getName()));

            } catch (IOException | ManejoErroresException e) {
                // A failed copy marks the result false, but the loop goes on, so every other file
                // is still copied.
                estado = false;
            }
        }
        return estado;
    }

    /**
     * Mueve los archivos a la carpeta conf.
     *
     * @param con ConfiguracionInstalador
     * @return boolean
     */
    public boolean moverArchivosConf(ConfiguracionInstalador con) {
        boolean estado = true;

        callLog.getLoggerInfo(MODULO, "\nMoviendo archivos a la carpeta conf", "I1-moverArchivosConf");
        File carpetaOrigen = new File(ValidacionZalbetro.obtenerValidador()
                .validarPath(Main.DIRECTORIO_INSTALACION + DIRECTORIO_ZIP_CONF));
        File[] archivos = carpetaOrigen.listFiles();

        for (File archivo : archivos) {
            callLog.getLoggerInfo(MODULO, "Origen: " + archivo, "I2-moverArchivosConf");
            callLog.getLoggerInfo(MODULO, "Destino: " + con.getDirectorioInstalacion()
                    + con.getPropertiesconexion().getConfiguracion() + archivo.getName(), "I2-moverArchivosConf");

            // fileMove is called before the &&, so every remaining file is still moved after one
            // fails, and estado ends false if any move failed. For example, results true, false,
            // true give false.
            estado = Util.fileMove(archivo.toString(),
                    con.getDirectorioInstalacion().concat(DIRECTORIO_PADRE)
                    + con.getPropertiesconexion().getConfiguracion() + archivo.getName()) && estado;

        }
        return estado;
    }

    /**
     * Metodo que mueve los archivos a la carpeta security.
     *
     * @param con ConfiguracionInstalador
     * @return boolean
     */
    public boolean moverArchivosSecurity(ConfiguracionInstalador con) {
        callLog.getLoggerInfo(MODULO, "\nMoviendo archivos a la carpeta security", "I1-moverArchivosSecurity");

        File carpetaOrigen = new File(ValidacionZalbetro.obtenerValidador()
                .validarPath(Main.DIRECTORIO_INSTALACION + DIRECTORIO_ZIP_SECURITY));
        File[] archivos = carpetaOrigen.listFiles();

        for (File archivo : archivos) {
            callLog.getLoggerInfo(MODULO, "Origen: " + archivo, "I2-moverArchivosSecurity");
            callLog.getLoggerInfo(MODULO, "Destino: " + con.getDirectorioInstalacion()
                    + con.getPropertiesconexion().getSecurity() + archivo.getName(), "I2-moverArchivosSecurity");

            // Unlike the conf step, the first failed move returns false at once, so the remaining
            // files and the certificate are not moved.
            boolean estado = Util.fileMove(archivo.toString(),
                    con.getDirectorioInstalacion().concat(DIRECTORIO_PADRE)
                    + con.getPropertiesconexion().getSecurity() + archivo.getName());
            if (!estado) {
                return false;
            }
        }

        callLog.getLoggerInfo(MODULO, con.getDirectorioArchivoCECOBAN(), "I3-moverArchivosSecurity");
        // The certificate move decides the result of this step. The file name read next is used
        // only for the log line.
        boolean estado = new Util().moverCertificado(con);
        String archivo = new File(ValidacionZalbetro.obtenerValidador().validarPath(con.getDirectorioArchivoCECOBAN()))
                .getName();

        callLog.getLoggerInfo(MODULO, "Destino: " + con.getDirectorioInstalacion()
                + con.getPropertiesconexion().getSecurity().concat(archivo), "I4-moverArchivosSecurity");
        return estado;
    }

    /**
     * Select a operation.
     *
     * @param index int
     * @param con ConfiguracionInstalador
     * @return boolean
     */
    public boolean ejecucionProcesos(int index, ConfiguracionInstalador con) {
        boolean estado = true;
        switch (index) {
            case 0:
                estado = moverArchivosBin(con);
                break;
            case 1:
                estado = moverArchivosSecurity(con);
                break;
            case 2:
                estado = moverArchivosConf(con);
                break;
            case 3:
                estado = new Util().cifrarNuevasPropiedades(con);
                break;
            default:
                // init passes only 0 to 3, so the AssertionError is reached only when another
                // caller gives an index outside that range.
                throw new AssertionError();
        }
        return estado;
    }
}
