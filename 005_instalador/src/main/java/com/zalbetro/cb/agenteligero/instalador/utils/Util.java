package com.zalbetro.cb.agenteligero.instalador.utils;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.Configuracion;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.utils.FileUtils;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Migracion;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;
import com.zalbetro.cb.agenteligero.instalador.Main;
import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;
import com.zalbetro.cb.agenteligero.instalador.vistas.VistaRutaInstalacion;
import com.zalbetro.principal.ValidacionZalbetro;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/**
 * Installer steps: creates the Agent directory tree under the installation directory, copies the
 * bin, security and conf folders from the installer, and encrypts the configuration, while
 * reporting progress to the Swing components passed in.
 */
public class Util {

    private static final String MODULO = "InstaladorUtil";

    /**
     * Logged when a pause is interrupted and when a bin copy fails.
     */
    private static final String ERROR_EJECUCION_DETENIDA
            = "El proceso para la ejecución del Agente se interrumpió";

    /**
     * Directorio padre de la estructura de directorios del Agente
     */
    private static final String DIRECTORIO_PADRE = "/ConexionZalbetro7.0/";

    /**
     * Nombre del directorio security dentro de la carpeta del contenedor
     */
    private static final String DIRECTORIO_ZIP_SECURITY = "/security/";

    /**
     * Nombre del directorio conf dentro de la carpeta del contenedor
     */
    private static final String DIRECTORIO_ZIP_CONF = "/conf/";

    /**
     * Nombre del directorio bin dentro de la carpeta del contenedor
     */
    private static final String DIRECTORIO_BIN = "/bin/";

    /**
     * Total de milisegundos para la compleción de un proceso
     */
    private static final int TOTAL_MILISEGUNDOS_POR_PROCESO = 5000;

    /**
     * One logger is shared by every instance and by the static methods.
     */
    private static final CallLog callLog = new CallLog();

    /**
     * Método encargado de llevar a cabo la copia de los archivos a sus
     * respectivas rutas de acuerdo al uso. Dentro de este método también se
     * asignan los valores ingresados por el usuario a las propiedades
     *
     * @param con Clase de configuración del instalador
     * @param proceso Area donde se muestra la información sobre el proceso de
     * instalación
     * @param bar Barra en la que se muestra el porcentaje del proceso de
     * instalación
     * @param btnSiguiente Boton siguiente dentro de la secuencia de menús
     * @param lbl Relacion al porcentaje del proceso de instalación
     */
    public void init(ConfiguracionInstalador con, JTextArea proceso, JProgressBar bar,
            JButton btnSiguiente, JLabel lbl, JFrame frame) {

        // Five stages share the bar: directory creation plus the four processes in
        // ejecucionProcesos. 5 × 20 = 100, so each stage's rounding is set to land on 20, 40, 60,
        // 80 and 100.
        int porcentajeAvanzar = 20; //Porcentaje que corresponde a cada proceso de los 4 disponibles
        boolean estado = true;

        lbl.setText("Proceso Instalación (1%)");
        bar.setValue(1);

        //Creación de directoriso del agente
        crearDirectorios(proceso, bar, con, lbl, porcentajeAvanzar);
        //Movimiento de directorios al destino
        for (int i = 0; i < 4; i++) {
            // Stops at the first stage that reports failure, so later stages never run.
            if (!ejecucionProcesos(i, con, proceso, bar, lbl, porcentajeAvanzar)) {
                estado = false;
                break;
            }
            // estado only stays true if the last iteration succeeded. That is equivalent to all
            // succeeding, because of the break.
            estado = true;
        }

        if (estado) {
            btnSiguiente.setEnabled(true);
            new JFrameUtil().dialogMesage("La instalación ha finalizado de forma exitosa");
        } else {
            int opcion = new JFrameUtil().dialogConfirmMessage(
                    "No se ha podido crear la estructura de carpetas correctamente");
            // Only 0 and 1 are handled. Any other value returned by the dialog throws
            // AssertionError.
            switch (opcion) {
                case 0:
                    frame.dispose();
                    new VistaRutaInstalacion(con).setVisible(true);
                    break;
                case 1:
                    Utils.cierreAgente(0, 0);
                    break;
                default:
                    throw new AssertionError();
            }
        }
    }

    /**
     *
     * @param con Clase de configuración del instalador
     * @param prop Configuraciones donde se asignan valores para la ejecución
     * del Agente
     */
    public void asignarFrecuenciasProperties(ConfiguracionInstalador con, Properties prop) {
        // Properties.setProperty rejects null values, so getModoEjecucion and
        // getDirectorioInstalacion must not return null.
        prop.setProperty("configuracion.frecuencia.envio", "" + con.getFrecuenciaEnvio());
        prop.setProperty("configuracion.frecuencia.recepcion", "" + con.getFrecuenciaRecepcion());
        prop.setProperty("configuracion.frecuencia.depuracion", "" + con.getFrecuenciaDepuracion());
        prop.setProperty("configuracion.modo.ejecucion", con.getModoEjecucion());

        //Si se trata de una instalación nueva, se asignan los datos del Agente en el sistema y la última fecha de depuración
        if (con.getModoInstalacion() == 1) {
            prop.setProperty("directorio.instalacion", con.getDirectorioInstalacion());
            // Stores today's date as two-digit day, two-digit month and four-digit year, separated
            // by slashes.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

            prop.setProperty("configuracion.ultima.fecha.depuracion", sdf.format(new Date()));
        }
    }

    /**
     * Método encargado de crear la estructura de directorios con la que
     * trabajará el Agente y mostrará la información en el área de texto
     *
     * @param proceso Area donde se muestra la información sobre el proceso de
     * instalación
     * @param bar Barra en la que se muestra el porcentaje del proceso de
     * instalación
     * @param con Clase de configuración del instalador
     * @param lbl Relacion al porcentaje del proceso de instalación
     * @param porcentajeAvanzar Porcentaje al que debe avanzar la barra como
     * máximo en este proceso
     */
    public void crearDirectorios(JTextArea proceso, JProgressBar bar, ConfiguracionInstalador con, JLabel lbl, Integer porcentajeAvanzar) {
        // init sets the bar to 1 before this stage. Subtracting it makes this stage span 0 to 20
        // instead of 1 to 21, so later stages end exactly at 100.
        int porcentajeBar = bar.getValue() - 1;

        String[] directorios = new String[]{
            con.getPropertiesconexion().getBinLib(),
            con.getPropertiesconexion().getBinUpdate(),
            con.getPropertiesconexion().getConfiguracion(),
            con.getPropertiesconexion().getLogs(),
            con.getPropertiesconexion().getSecurity(),
            con.getPropertiesconexion().getEnvio(),
            con.getPropertiesconexion().getEnvioHistoricos(),
            con.getPropertiesconexion().getRecepcion(),
            con.getPropertiesconexion().getMigracion(),
            con.getPropertiesconexion().getRespaldoComponentes(),
            con.getPropertiesconexion().getRespaldoArchivos(),
            con.getPropertiesconexion().getRespaldoArchivosRecibidos()
        };
        proceso.append("Creando los directorios del agente");

        Integer totalArchivos = directorios.length;
        // With the 12 entries above the pause is 5000 / 12 = 416 ms per directory, about 4.99 s in
        // total. The zero guard only matters if the array is emptied.
        Integer totalSleep = totalArchivos > 0
                ? TOTAL_MILISEGUNDOS_POR_PROCESO / totalArchivos
                : 0;

        float dProgresoBar = totalArchivos > 0
                ? porcentajeAvanzar.floatValue() / totalArchivos.floatValue()
                : 0.0F;

        int value = 0;

        for (int i = 0; i < totalArchivos; i++) {

            String rutas = con.getDirectorioInstalacion().concat(DIRECTORIO_PADRE)
                    + directorios[i];

            controladorSubproceso(
                    totalSleep, MODULO,
                    ERROR_EJECUCION_DETENIDA,
                    "E2-crearDirectorios");
            File directorio = new File(ValidacionZalbetro
                    .obtenerValidador()
                    .validarPath(rutas));
            // A directory that cannot be created is only logged. The loop continues, the bar still
            // advances, and init never learns about it, because this method returns nothing.
            if (!directorio.exists() && !directorio.mkdirs()) {
                callLog.getLoggerError(MODULO, "No se ha podido crear el directorio",
                        "E1-crearDirectorios");
            }

            proceso.append("\n" + rutas);

            // Progress is computed from the index, not accumulated, so float error cannot build
            // up. With 12 directories the step is 20 / 12 ≈ 1.667 and the last iteration gives
            // round(1.667 × 12) = 20.
            value = porcentajeBar + Math.round(dProgresoBar * (i + 1));
            lbl.setText("Proceso Instalación (" + value + "%)");
            bar.setValue(value);
        }

        proceso.append("\nCreación de la estructura de directorios de forma correcta");
    }

    /**
     * Runs before the installer UI. It returns true only when the base directory was resolved and
     * bin/, conf/ and security/ all exist beneath it. The files are moved only in that case.
     */
    public static boolean validarDirectoriosInstalador() {
        boolean existenTodos = false;
        String[] directorios = {"bin/", "conf/", "security/"};
        String directorioBaseInstalacion = Utils.directorioInstalacion(1);
        String slash = System.getProperty("file.separator");

        // When the base path is null, existenTodos stays false, so both E1 and E2 are logged and
        // nothing is moved.
        if (directorioBaseInstalacion != null) {
            existenTodos = Utils.validarDirectoriosIniciales(directorioBaseInstalacion, directorios);
        } else {
            callLog.getLoggerError(MODULO,
                    "No se puede iniciar el Instalador, no se pudo identificar la ruta raíz de instalación",
                    "E1-validarDirectoriosAgente");
        }

        if (!existenTodos) {
            callLog.getLoggerError(MODULO,
                    "No se puede iniciar el Instalador, falta una o más carpetas necesarias",
                    "E2-validarDirectoriosAgente");
        } else {
            callLog.getLoggerInfo(MODULO,
                    "Se ha encontrado la estructura completa de carpetas para la instalación",
                    "I1-validarDirectoriosAgente");

            //Se mueven los archivos ky.key y agente.jar a las carpetas security y bin respectivamente
            FileUtils.moverArchivo(
                    directorioBaseInstalacion.concat(slash).concat(directorios[1]),
                    directorioBaseInstalacion.concat(slash).concat(directorios[2]),
                    "ky.key",
                    Boolean.FALSE);
            FileUtils.moverArchivo(
                    directorioBaseInstalacion.concat(slash),
                    directorioBaseInstalacion.concat(slash).concat(directorios[0]),
                    "agente.jar",
                    Boolean.FALSE);
        }
        return existenTodos;
    }

    public boolean validarDirectoriosAgente(String directorioValidar) {
        // The argument is the installation root; only its ConexionZalbetro7.0 subdirectory is
        // checked.
        return Utils.validarExistenciaDirectorio(directorioValidar.concat(DIRECTORIO_PADRE));
    }

    /**
     * Método encargado de realizar la comprobación de existencia del archivo a
     * crear y la creación de los directorios para que no se presenten problemas
     * relacionados a su creación
     *
     * @param directorioArchivo Directorio donde se pretende crear el archivo
     *
     * @return true o false dependiendo del resultado del proceso
     */
    public boolean validacionCreacionArchivo(String directorioArchivo) {
        // An existing path is accepted as is. Otherwise parent directories are created first,
        // because createFile fails when the parent is missing, and then an empty file is created.
        if (!Utils.validarExistenciaDirectorio(directorioArchivo)) {
            Path rutaArchivo = Path
                    .of(ValidacionZalbetro
                            .obtenerValidador().validarPath(directorioArchivo));
            try {
                Files.createDirectories(rutaArchivo.getParent());
                Files.createFile(rutaArchivo);
            } catch (IOException e) {
                callLog.getLoggerError(MODULO, "No se pudo crear el archivo: "
                        + directorioArchivo, "E1-validacionCreacionArchivo");
                return false;
            }
        }
        return true;
    }

    /**
     *
     * @param proceso Area donde se muestra la información sobre el proceso de
     * instalación
     * @param con Clase de configuración del instalador
     * @param bar Barra en la que se muestra el porcentaje del proceso de
     * instalación
     * @param lbl Relacion al porcentaje del proceso de instalación
     * @param porcentajeAvanzar Porcentaje al que debe avanzar la barra como
     * máximo en este proceso
     *
     * @return true o false dependiendo del resultado del proceso
     */
    public boolean cifrarNuevasPropiedades(JTextArea proceso, ConfiguracionInstalador con,
            JProgressBar bar, JLabel lbl, Integer porcentajeAvanzar) {
        proceso.append("\n\nComienza el cifrado de la actualización de propiedades");

        //<editor-fold defaultstate="collapsed" desc="Objetos de las configuraciones de los Properties del instalador">
        Properties propertiesLocalDatos
                = con.getConfiguracion().getPropertiesLocal();
        Properties propertiesConexionDatos
                = con.getConfiguracion().getPropertiesConexion();
        //</editor-fold>

        asignarFrecuenciasProperties(con, propertiesLocalDatos);
        // Writes into the Properties held by con.getConfiguracion() in place. These changes must
        // happen before the serialization below to be encrypted.
        propertiesLocalDatos.setProperty("vigencia.certificado.cecoban", con.getVigenciaCertificado());
        propertiesLocalDatos.setProperty("conexion.security.private.cecoban.key", con.getLlaveCecoban());

        byte[] local = Utils.getBytesFromProperties(propertiesLocalDatos);
        byte[] conexion = Utils.getBytesFromProperties(propertiesConexionDatos);

        //Cifrado de los datos en las nuevas propiedades
        try {
            con
                    .encriptadoDesencriptado
                    .cifradoIdentidadProperties(con
                            .getDirectorioInstalacion()
                            + con.getPropertiesconexion().getDirectorioAgente(),
                            local, conexion);
        } catch (BusinessException e) {
            // The failure is reported to init, which stops the installation.
            callLog.getLoggerError(MODULO, "Error al cifrar nuevas propiedades",
                    "E1-cifrarNuevasPropiedades");
            return false;
        }

        //Actualización de la barra
        int porcentajeBar = bar.getValue();
        // The bar advances one point per step, so porcentajeAvanzar must be positive; zero divides
        // by zero here. With 20 the pause is 5000 / 20 = 250 ms per point, about 5 s for the
        // stage.
        int totalSleep = TOTAL_MILISEGUNDOS_POR_PROCESO / porcentajeAvanzar;

        for (int i = 0; i < porcentajeAvanzar; i++) {
            porcentajeBar++;
            controladorSubproceso(
                    totalSleep,
                    MODULO,
                    ERROR_EJECUCION_DETENIDA,
                    "E2-cifrarNuevasPropiedades");
            lbl.setText("Proceso Instalación (" + porcentajeBar + "%)");
            bar.setValue(porcentajeBar);
        }

        proceso.append("\nFinaliza el cifrado de las nuevas propiedades");
        return true;
    }

    /**
     * Método encargado de cifrar las propiedades con los nuevos datos
     * anexados.
     *
     * @param con Clase de configuración del instalador
     * @return true o false dependiendo del resultado del proceso
     */
    public boolean cifrarNuevasPropiedades(ConfiguracionInstalador con) {
        // Mode 1 takes the installer's own properties. Any other mode first decrypts the
        // properties of the Agent already installed. Mode 2 then rewrites only the certificate
        // validity and key, and the other modes rewrite only frequencies and execution mode.
        try {
            Properties propertiesLocalDatos;
            Properties propertiesConexionDatos;

            if (con.getModoInstalacion() == 1) {
                callLog.getLoggerInfo(MODULO, "Inicio de cifrado de nuevas propiedades",
                        "I1-cifrarNuevasPropiedades");

                //<editor-fold defaultstate="collapsed" desc="Objetos de las configuraciones de los Properties del instalador">
                propertiesLocalDatos
                        = con.getConfiguracion().getPropertiesLocal();
                propertiesConexionDatos
                        = con.getConfiguracion().getPropertiesConexion();
                //</editor-fold>

                asignarFrecuenciasProperties(con, propertiesLocalDatos);
                propertiesLocalDatos.setProperty("vigencia.certificado.cecoban", con.getVigenciaCertificado());
                propertiesLocalDatos.setProperty("conexion.security.private.cecoban.key", con.getLlaveCecoban());

            } else {
                //Si se trata de una actualización se obtienen los valores del cifrado de las propiedades del Agente instalado
                String rutaInstalacionAgente
                        = con.getDirectorioInstalacion() + con.getPropertiesconexion().getDirectorioAgente();
                // A decryption failure throws BusinessException and skips re-encryption entirely.
                // The installed properties are left as they were.
                Configuracion conf
                        = con.encriptadoDesencriptado.descifradoIdentidadProperties(rutaInstalacionAgente);
                ConfiguracionInstalador actualizacionAgente = new ConfiguracionInstalador(conf);

                //<editor-fold defaultstate="collapsed" desc="Objetos de las configuraciones de los Properties del Agente">
                propertiesLocalDatos
                        = actualizacionAgente.getConfiguracion().getPropertiesLocal();
                propertiesConexionDatos
                        = actualizacionAgente.getConfiguracion().getPropertiesConexion();
                //</editor-fold>

                if (con.getModoInstalacion() == 2) {
                    propertiesLocalDatos.setProperty("vigencia.certificado.cecoban", con.getVigenciaCertificado());
                    propertiesLocalDatos.setProperty("conexion.security.private.cecoban.key", con.getLlaveCecoban());
                } else {
                    asignarFrecuenciasProperties(con, propertiesLocalDatos);
                }
            }

            byte[] local = Utils.getBytesFromProperties(propertiesLocalDatos);
            byte[] conexion = Utils.getBytesFromProperties(propertiesConexionDatos);

            //Cifrado de los datos en las nuevas propiedades
            con
                    .encriptadoDesencriptado
                    .cifradoIdentidadProperties(con
                            .getDirectorioInstalacion()
                            + con.getPropertiesconexion().getDirectorioAgente(),
                            local, conexion);

        } catch (BusinessException e) {
            callLog.getLoggerError(MODULO,
                    "Ocurrió un error al actualizar los nuevos datos en las propiedades del Agente: "
                    + e.getMessage(), "E1-cifrarNuevasPropiedades");
            return false;
        }

        // The start message is only logged in mode 1.
        callLog.getLoggerInfo(MODULO, "Fin de cifrado de nuevas propiedades",
                "I2-cifrarNuevasPropiedades");
        return true;
    }

    /**
     * Método encargado de resolver las carpetas de origen para instalación
     *
     * @param carpetaOrigen Carpeta de origen relativa al directorio del instalador
     * @return Archivos contenidos en la carpeta de origen, o null si no se pudo leer
     */
    private File[] validadorCarpetaOrigen(String carpetaOrigen) {
        //Carpeta origen (en donde se encuentra el Agente en el jar) según el parámetro recibido
        File carpetaOrigenInstalador = new File(ValidacionZalbetro
                .obtenerValidador()
                .validarPath(Main.DIRECTORIO_INSTALACION + carpetaOrigen));

        // listFiles returns null when the folder is missing or unreadable, and an empty array when
        // it is empty. Callers treat null as failure. An empty folder yields success with no
        // progress.
        return carpetaOrigenInstalador.listFiles();
    }

    /**
     * Método encargado de mover los archivos a la ruta de directorio bin
     *
     * @param con Clase de configuración del instalador
     * @param proceso Area donde se muestra la información sobre el proceso de
     * instalación
     * @param bar Barra en la que se muestra el porcentaje del proceso de
     * instalación
     * @param lbl Relacion al porcentaje del proceso de instalación
     * @param porcentajeAvanzar Porcentaje al que debe avanzar la barra como
     * máximo en este proceso
     *
     * @return true o false dependiendo del resultado del proceso
     */
    public boolean moverArchivosBin(ConfiguracionInstalador con, JTextArea proceso,
            JProgressBar bar, JLabel lbl, Integer porcentajeAvanzar) {
        int porcentajeBar = bar.getValue();
        boolean estado = true;
        proceso.append("\n\nMoviendo archivos a la carpeta bin");

        File[] archivos = validadorCarpetaOrigen(DIRECTORIO_BIN);
        if (archivos == null) {
            return false;
        }

        Integer totalArchivos = archivos.length;
        Integer totalSleep = totalArchivos > 0
                ? TOTAL_MILISEGUNDOS_POR_PROCESO / totalArchivos
                : 0;

        float dProgresoBar = totalArchivos > 0
                ? porcentajeAvanzar.floatValue() / totalArchivos.floatValue()
                : 0.0F;

        int i = 1;

        // File names are appended with no separator, so the configured bin value must end with one
        // for files to land inside the folder. The same holds for the conf and security targets.
        String rutaFinal = con.getDirectorioInstalacion().concat(DIRECTORIO_PADRE)
                .concat(con.getPropertiesconexion().getBinLib());
        for (File archivo : archivos) {
            try {

                proceso.append("\nOrigen: " + archivo.getPath());
                proceso.append("\nDestino: "
                        + rutaFinal.concat(archivo.getName()));
                proceso.append("\n");

                CopyDirectories.copy(
                        archivo.getPath(),
                        rutaFinal.concat(archivo.getName()));
                controladorSubproceso(
                        totalSleep, MODULO,
                        ERROR_EJECUCION_DETENIDA,
                        "E1-moverArchivosBin");

                // i only increments after a successful copy. A failed copy leaves the bar short of
                // porcentajeBar + porcentajeAvanzar for the remaining files.
                int value = porcentajeBar + Math.round(dProgresoBar * i++);
                lbl.setText("Proceso Instalación (" + value + "%)");
                bar.setValue(value);

            } catch (IOException e) {
                callLog.getLoggerError(MODULO, ERROR_EJECUCION_DETENIDA,
                        "E2-moverArchivosBin");
                // Unlike security, a failed copy does not stop the loop; the remaining files are
                // still copied.
                estado = false;
            }
        }
        return estado;
    }

    /**
     * Método encargado de mover los archivos a la ruta de directorio conf
     *
     * @param con Clase de configuración del instalador
     * @param proceso Area donde se muestra la información sobre el proceso de
     * instalación
     * @param bar Barra en la que se muestra el porcentaje del proceso de
     * instalación
     * @param lbl Relacion al porcentaje del proceso de instalación
     * @param porcentajeAvanzar Porcentaje al que debe avanzar la barra como
     * máximo en este proceso
     *
     * @return true o false dependiendo del resultado del proceso
     *
     */
    public boolean moverArchivosConf(ConfiguracionInstalador con, JTextArea proceso,
            JProgressBar bar, JLabel lbl, Integer porcentajeAvanzar) {
        int porcentajeBar = bar.getValue();
        boolean estado = true;
        proceso.append("\n\nMoviendo archivos a la carpeta conf");

        File[] archivos = validadorCarpetaOrigen(DIRECTORIO_ZIP_CONF);
        if (archivos == null) {
            return false;
        }

        Integer totalArchivos = archivos.length;
        Integer totalSleep = totalArchivos > 0
                ? TOTAL_MILISEGUNDOS_POR_PROCESO / totalArchivos
                : 0;

        float dProgresoBar = totalArchivos > 0
                ? porcentajeAvanzar.floatValue() / totalArchivos.floatValue()
                : 0.0F;

        int i = 1;

        String rutaFinal = con.getDirectorioInstalacion().concat(DIRECTORIO_PADRE)
                + con.getPropertiesconexion().getConfiguracion();
        for (File archivo : archivos) {

            proceso.append("\nOrigen: " + archivo.getPath());
            proceso.append("\nDestino: "
                    + rutaFinal.concat(archivo.getName()));
            proceso.append("\n");

            // &= keeps trying every file and reports failure if any single copy failed.
            estado &= fileMove(archivo.toString(),
                    con.getDirectorioInstalacion().concat(DIRECTORIO_PADRE)
                    + con.getPropertiesconexion().getConfiguracion()
                    + archivo.getName());

            controladorSubproceso(
                    totalSleep, MODULO,
                    ERROR_EJECUCION_DETENIDA,
                    "E1-moverArchivosConf");
            int value = porcentajeBar + Math.round(dProgresoBar * i++);
            lbl.setText("Proceso Instalación (" + value + "%)");
            bar.setValue(value);
        }

        return estado;
    }

    /**
     * Método encargado de mover los archivos a la ruta de directorio security
     *
     * @param con Clase de configuración del instalador
     * @param proceso Area donde se muestra la información sobre el proceso de
     * instalación
     * @param bar Barra en la que se muestra el porcentaje del proceso de
     * instalación
     * @param lbl Relacion al porcentaje del proceso de instalación
     * @param porcentajeAvanzar Porcentaje al que debe avanzar la barra como
     * máximo en este proceso
     *
     * @return true o false dependiendo del resultado del proceso
     */
    public boolean moverArchivosSecurity(ConfiguracionInstalador con, JTextArea proceso,
            JProgressBar bar, JLabel lbl, Integer porcentajeAvanzar) {
        int porcentajeBar = bar.getValue();

        proceso.append("\n\nMoviendo archivos a la carpeta security");

        File[] archivos = validadorCarpetaOrigen(DIRECTORIO_ZIP_SECURITY);
        if (archivos == null) {
            return false;
        }

        Integer totalArchivos = archivos.length;
        Integer totalSleep = totalArchivos > 0
                ? TOTAL_MILISEGUNDOS_POR_PROCESO / totalArchivos
                : 0;

        float dProgresoBar = totalArchivos > 0
                ? porcentajeAvanzar.floatValue() / totalArchivos.floatValue()
                : 0.0F;

        int i = 1;

        String rutaFinal = con.getDirectorioInstalacion().concat(DIRECTORIO_PADRE)
                .concat(con.getPropertiesconexion().getSecurity());
        for (File archivo : archivos) {

            proceso.append("\nOrigen: " + archivo.getPath());
            proceso.append("\nDestino: "
                    + rutaFinal.concat(archivo.getName()));
            proceso.append("\n");

            boolean estado = fileMove(archivo.toString(),
                    con.getDirectorioInstalacion().concat(DIRECTORIO_PADRE)
                    + con.getPropertiesconexion().getSecurity()
                    + archivo.getName());

            // The first failed copy aborts the stage, leaving the remaining files and the CECOBAN
            // key uncopied.
            if (!estado) {
                return false;
            }
            controladorSubproceso(
                    totalSleep, MODULO,
                    ERROR_EJECUCION_DETENIDA,
                    "E1-moverArchivosSecurity");
            int value = porcentajeBar + Math.round(dProgresoBar * i++);
            lbl.setText("Proceso Instalación (" + value + "%)");
            bar.setValue(value);
        }

        proceso.append("\n" + con.getDirectorioArchivoCECOBAN());
        // Once the folder files have been copied, the return value depends only on copying the
        // CECOBAN key.
        boolean estado = moverCertificado(con);

        String archivo = new File(ValidacionZalbetro
                .obtenerValidador()
                .validarPath(con.getDirectorioArchivoCECOBAN())).getName();

        proceso.append("\nDestino: " + con.getDirectorioInstalacion().concat(DIRECTORIO_PADRE)
                + con.getPropertiesconexion().getSecurity().concat(archivo));

        return estado;
    }

    /**
     *
     * @param origen Ruta de origen del o los archivos a mover
     * @param destino Ruta destino del o los archivos a mover
     * @return true o false dependiendo del éxito en el mover el archivo
     */
    public static boolean fileMove(String origen, String destino) {
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            File inFile = new File(ValidacionZalbetro
                    .obtenerValidador()
                    .validarPath(origen));
            File outFile = new File(ValidacionZalbetro
                    .obtenerValidador()
                    .validarPath(destino));

            in = new FileInputStream(inFile);
            out = new FileOutputStream(outFile);

            int c;
            // Copies one byte per call with no buffering. The source is never deleted.
            // FileOutputStream truncates or creates the destination. A directory as source fails
            // with an IOException and returns false.
            while ((c = in.read()) != -1) {
                out.write(c);
            }

            // The finally block still runs after this return, so both streams are closed on
            // success and on failure.
            return true;

        } catch (IOException e) {
            callLog.getLoggerError(MODULO, "Hubo un error al mover los archivos de "
                    + origen + " a " + destino, "E1-fileMove");
            return false;
        } finally {
            FileUtils.cerrarRecurso(in, MODULO);
            FileUtils.cerrarRecurso(out, MODULO);
        }
    }

    /**
     *
     * @return Directorio donde se encuentra el JDK
     */
    public static String directorioJavaJDK() {
        String directorioJDK = directorioJRE();
        Path directorio = Paths.get(directorioJDK);

        //En caso de que la ruta del JRE tenga como final la ruta a los archivos de ejecución
        //Se infiere que creará la ruta del jdk debido a que los directorios "bin" y "jre" corresponden al jdk
        if (directorio.endsWith("jre") || directorio.endsWith("JRE")) {
            // subpath drops the root, so it is re-attached. For example /opt/jdk/jre becomes
            // /opt/jdk. endsWith compares whole name elements, so a folder such as myjre is not
            // trimmed.
            directorio = directorio.getRoot().resolve(directorio.subpath(0, directorio.getNameCount() - 1));
            directorioJDK = directorio.toString();
        }

        File f = new File(ValidacionZalbetro
                .obtenerValidador()
                .validarPath(directorioJDK));

        // Returns null rather than a path when the resolved directory does not exist.
        return f.exists() ? directorioJDK : null;
    }

    /**
     * Método encargado de guiar la ejecución de los procesos
     *
     * @param index Valor que se usa para crear e invocar los cuatro procesos
     * distintos
     * @param con Clase de configuración del instalador
     * @param proceso Area donde se muestra la información sobre el proceso de
     * instalación
     * @param bar Barra en la que se muestra el porcentaje del proceso de
     * instalación
     * @param lbl Relacion al porcentaje del proceso de instalación
     * @param porcentajeAvanzar Porcentaje al que debe avanzar la barra como
     * máximo en este proceso
     *
     * @return true o false dependiendo del resultado del proceso
     */
    public boolean ejecucionProcesos(int index, ConfiguracionInstalador con, JTextArea proceso, JProgressBar bar,
            JLabel lbl, Integer porcentajeAvanzar) {
        boolean estado = true;
        switch (index) {
            case 0 ->
                estado = moverArchivosBin(con, proceso, bar, lbl, porcentajeAvanzar);
            case 1 ->
                estado = moverArchivosSecurity(con, proceso, bar, lbl, porcentajeAvanzar);
            // Order is bin, security, conf, then encryption, and init runs indexes 0 to 3 in that
            // order. Any other index throws AssertionError.
            case 2 ->
                estado = moverArchivosConf(con, proceso, bar, lbl, porcentajeAvanzar);
            case 3 ->
                estado = cifrarNuevasPropiedades(proceso, con, bar, lbl, porcentajeAvanzar);
            default ->
                throw new AssertionError();
        }
        return estado;
    }

    /**
     *
     * @param rutaCertificado Ruta del certificado que se requiere cifrar
     * @param rutaLlaveCecoban Ruta de la llave de CECOBAN de la que se tomará
     * el certificado
     * @param contenedorLlave Ruta al directorio security dentro de la
     * estructura de directorios del Agente en el que se almacenará el
     * certificado de CECOBAN cifrado
     * @param passLlaveCecoban Contraseña de la llave de CECOBAN
     * @param rutaPassContendorLlave Ruta relativa donde se contiene el
     * contenedor de llaves
     * @param passSternContenedor Contraseña del contenedor de llaves
     * @param algoritmoEncript Algoritmo a usar
     */
    public String migracion(String rutaCertificado, String rutaLlaveCecoban,
            String contenedorLlave, char[] passLlaveCecoban, String rutaPassContendorLlave,
            char[] passSternContenedor, String algoritmoEncript) {

        if (!validacionCreacionArchivo(contenedorLlave)
                || !validacionCreacionArchivo(rutaPassContendorLlave)) {
            callLog.getLoggerError(MODULO,
                    "No se han podido crear los contenedores necesarios para el manejo de la llave de CECOBAN",
                    "E1-migracion");
            // Ends the JVM with status 2, so the migration call below is never reached when either
            // container is missing.
            System.exit(2);
        }

        return new Migracion().actualizaCertificado(rutaCertificado,
                rutaLlaveCecoban,
                contenedorLlave,
                passLlaveCecoban,
                rutaPassContendorLlave,
                passSternContenedor,
                algoritmoEncript);
    }

    public boolean moverCertificado(ConfiguracionInstalador con) {
        callLog.getLoggerInfo(MODULO, "Moviendo la llave privada de CECOBAN", "I1-moverCertificado");
        //Mover la llave de CECOBAN a la carpeta security
        String rutaDestino = con
                .getDirectorioInstalacion()
                .concat(DIRECTORIO_PADRE)
                + con.getPropertiesconexion().getSecurity();
        String archivo = new File(ValidacionZalbetro
                .obtenerValidador()
                .validarPath(con.getDirectorioArchivoCECOBAN())).getName();

        // Copies the key under its original file name into security. The file outside the
        // structure is left in place.
        return fileMove(
                con.getDirectorioArchivoCECOBAN(),
                rutaDestino.concat(archivo));
    }

    /**
     * Método encargado de detener el proceso actual durante el tiempo indicado
     *
     * @param tiempo Tiempo durante el cual se detendrá el proceso
     * @param modulo Modulo en donde se ejecuta el proceso
     * @param mensaje Mensaje en caso de error de ejecución
     * @param tipo Tipo de error de ejecución
     */
    private void controladorSubproceso(int tiempo, String modulo, String mensaje, String tipo) {
        try {
            Thread.sleep(tiempo);
        } catch (InterruptedException e) {
            callLog.getLoggerError(modulo, mensaje, tipo);
            // Restores the interrupt flag so callers can still see it. While the flag is set,
            // every later Thread.sleep throws at once, so the remaining steps run without pauses
            // and log this error each time.
            Thread.currentThread().interrupt();
        }
    }

    /**
     *
     * @return Directorio donde se encuentra el JRE
     */
    public static String directorioJRE() {
        return System.getProperty("java.home");
    }

    /**
     *
     * @return Versión actual del JRE
     */
    public static String versionJRE() {
        return System.getProperty("java.version");
    }
}
