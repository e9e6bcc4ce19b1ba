/*
 * Checks whether this agent's local binary and security files differ from what the update service
 * expects, then downloads and installs the components the service returns. The class fingerprints
 * files under the bin and security folders with SHA-512 into parallel name and hash lists, and
 * sends them as a name-to-hash map. Each returned component is either backed up and replaced in
 * place, or staged in the updates folder for the next run. A downloaded agent jar records its
 * version, sets a flag in the properties and may restart the program, so that the next start
 * reports the installed version to the service. setConfiguracion must run first, since every
 * folder path is built from the configuration.
 */
package com.zalbetro.cb.agenteligero.comunesagente.services;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.ActualizacionException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.ParametriaException;
import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.VersionAgente;
import com.zalbetro.cb.agenteligero.comunesagente.models.actualizacion.Componente;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.ArchivoGenerico;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EndpointEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.ModoEjecucionEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.ParametroSistemaEnum;
import com.zalbetro.cb.agenteligero.comunesagente.ports.ActualizadorPersistence;
import com.zalbetro.cb.agenteligero.comunesagente.ports.ActualizadorService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.utils.FileUtils;
import com.zalbetro.cb.agenteligero.comunesagente.utils.UnZip;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;
import com.zalbetro.principal.ValidacionZalbetro;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Value;

public class ActualizadorServiceImpl implements ActualizadorService {

    /**
     * Version of the running agent, injected by Spring from the version.agente property;
     * registrarVersion() reports this value to the service.
     */
    @Value("${version.agente}")
    private String versionAgente;

    private static final String MODULO = "ActualizadorServiceImpl";
    private String directorioAgente;
    private String directorioInstalacion;
    private String directorioSecurity;
    private String directorioRespaldoComponentes;
    private ConfiguracionGlobal configuracionGlobal;
    private final AutenticacionService autenticacionService;
    private final LogErroresService logErroresService;
    private final ActualizadorPersistence actualizadorPersistence;
    /**
     * Appended to the install folder in setConfiguracion to form rutas, the staging folder for the
     * agent jar and the unpacked jdk.
     */
    private final String directorio ="/updates/";
    private String rutas;
    private final String archivoJdkToHash = "/jdk/release";
    /**
     * Matching is by case-insensitive substring through containsInList, so a name such as
     * keystore.p12 or any file name that contains one of these entries is selected.
     */
    private final String[]  listaArchivosSecurityParaValidar = new String[]{"cert-inter.cer","certificados_servidor","UGSFTPCB_priv.ppk","zoneAero.ppk","keystore.p12"}; // lista de nombres de archivos de seguridad a validar
    private final String[] listaArchivosBinParaValidar = new String[]{"agente.jar", "startAgente", "jdk"};
    /**
     * Name and hash lists are paired by index: entry i of a name list belongs with entry i of its
     * hash list. Both pairs are cleared and refilled on each run.
     */
    private ArrayList<String> listaArchivosSecurity = new ArrayList<>();
    private ArrayList<String> listaHashesSecurity = new ArrayList<>();
    private ArrayList<String> listaArchivosBin = new ArrayList<>();
    private ArrayList<String> listaHashesBin = new ArrayList<>();

    /**
     * Computed once when the instance is built, using a fixed GMT-6 offset, so every backup made
     * by this instance carries the same date.
     */
    private Timestamp marcaDeTiempo = Timestamp.valueOf(LocalDateTime.now(ZoneId.of("GMT-6")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
    /**
     * Takes the first ten characters of the Timestamp text, the yyyy-MM-dd part, which
     * renombrarArchivoConTs inserts into backup file names.
     */
    private String fechaRespaldo = marcaDeTiempo.toString().substring(0,10);
    /**
     * Passed as the wait argument to Utils.reiniciarAplicacion when a new agent version triggers a
     * restart.
     */
    private final int TIEMPO_ESPERA_REINICIO = 15;

    public ActualizadorServiceImpl(AutenticacionService autenticacionService, ActualizadorPersistence actualizadorPersistence, LogErroresService logErroresService) {
        this.autenticacionService = autenticacionService;
        this.actualizadorPersistence = actualizadorPersistence;
        this.logErroresService = logErroresService;
    }

    @Override
    public void setConfiguracion(ConfiguracionGlobal configuracion) {
        this.configuracionGlobal = configuracion;
        directorioInstalacion = this.configuracionGlobal.getDirectorioPadre();
        directorioAgente = directorioInstalacion + "/bin/";
        directorioSecurity = directorioInstalacion + "/security/";
        directorioRespaldoComponentes = directorioInstalacion + "/respaldoComponentes/";
        rutas = directorioInstalacion + directorio;
    }

    @Override
    public void verificarActualizacion() {
        // The flag is set to true by registrarVersion(String) after a new agent jar is staged. It
        // is cleared and saved only when the no-argument registration succeeds, so a failed report
        // is retried on the next call.
        if (this.configuracionGlobal.getPropertiesLocal().getRegistrarVersionAgente()) {
            try {
                if (registrarVersion()) {
                    configuracionGlobal.getPropertiesLocal().setRegistrarVersionAgente("false");
                    configuracionGlobal.guardarPropiedades();
                }
            } catch (BusinessException e) {
                logErroresService.getLoggerError(MODULO, "Ocurrió un error al cifrar las nuevas propiedades", "E1-cifrarNuevasPropiedades");
            }
        }
        boolean actualizable;
        try {
            // Update checking happens only when the company settings allow automatic updates. A
            // non-numeric company key raised inside validarVersiones surfaces here as
            // NumberFormatException and is logged.
            actualizable = this.configuracionGlobal.getParametriaEmpresa().isActualizacionAutomatica();
            if (actualizable) {
                validarVersiones();
            } else {
                logErroresService.getLoggerInfo(MODULO, "No hay actualizaciones disponibles, todos los componentes están actualizados", "I1-verificarActualizacion");
            }
        } catch (BusinessException | NumberFormatException e) {
            logErroresService.registroArchivoLogError(MODULO, "Error al iniciar el proceso de actualización debido a: " + e.getMessage(), "E1-verificarActualizacion", null);
        }

    }

    /**
     * Reads the file at the given path in 1 KB blocks and returns its SHA-512 digest as 128
     * lowercase hex characters. The stream is closed in finally even when a read fails.
     */
    private static String sha512(final String input)
            throws NoSuchAlgorithmException, IOException {
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        byte[] buffer = new byte[1024];
        int nread = 0;
        InputStream is = null;
        try {
            is = new FileInputStream(input);
            while ((nread = is.read(buffer)) != -1) {
                md.update(buffer, 0, nread);
            }
        } finally {
            FileUtils.cerrarRecurso(is, MODULO);
        }
        byte[] digest = md.digest();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // Adding 0x100 forces three hex digits and the leading one is then dropped, which
            // keeps zero padding. For example, byte 0x0A gives 266, which is "10a" and becomes
            // "0a"; byte 0xFF gives 511, which is "1ff" and becomes "ff".
            sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16)
                    .substring(1));
        }
        return sb.toString();
    }

    /**
     * Método para verificar si un String contiene alguno de los elementos de un arreglo de Strings,
     * sin distinguir mayúsculas y minúsculas.
     *
     * @param toSearch texto en el que se busca
     * @param whereFind elementos a buscar
     * @return true si el texto contiene alguno de los elementos
     */
    private boolean containsInList(String toSearch, String[] whereFind) {
        // Both sides are lowercased, so "StartAgente.SH" matches the pattern "startagente".
        for (String patron : whereFind)
            if (toSearch.toLowerCase().contains(patron.toLowerCase()))
                return true;
        return false;
    }

    /**
     * Método utilizado para validar los archivos de la carpeta Security,
     * agregar nuevos componentes y generar un Hash a cada uno de los archivos
     * resultantes.
     *
     */
    private boolean listarArchivosSecurity() {
        boolean exito = false;
        listaArchivosSecurity.clear();
        listaHashesSecurity.clear();
        logErroresService.getLoggerInfo(MODULO, "Inicia proceso de generación de hashes de la lista de archivos en /security/", "I1-listarArchivosSecurity");

        String[] listaArchivos;
        // The folder listing is filtered down to names that contain one of the security patterns.
        // Only those files are hashed.
        File fichero = new File(ValidacionZalbetro.obtenerValidador().validarPath(directorioSecurity));
        listaArchivos = fichero.list();

        for (String archivoSecurity : listaArchivos) {
            if (containsInList(archivoSecurity, listaArchivosSecurityParaValidar))
                listaArchivosSecurity.add(archivoSecurity); // Genera la lista de archivos utilizada para generar los Hashes para enviar al Servicio
        }

        try {
            // Each hash is appended in the same order as the names, which keeps the two lists
            // aligned by index. An empty list is logged and still counts as success.
            if (listaArchivosSecurity != null && !listaArchivosSecurity.isEmpty()) {
                for (String archivoSecurity : listaArchivosSecurity)
                    listaHashesSecurity.add(sha512(directorioSecurity + archivoSecurity));
                // Runs only when at least one security file was found, after all hashes are
                // computed.
                addNewComponents();
            } else {
                logErroresService.getLoggerInfo(MODULO, "La lista de los archivos de seguridad está vacía", "I2-listarArchivosSecurity");
            }
            exito = true;
        } catch (NoSuchAlgorithmException e) {
            logErroresService.getLoggerError(MODULO, "El algoritmo especificado para la generación de hashes no es válido " + e.getMessage(), "E1-listarArchivosSecurity");
        } catch (IOException e) {
            logErroresService.getLoggerError(MODULO, "Alguno de los archivos no existe o no puede ser abierto " + e.getMessage(), "E2-listarArchivosSecurity");
        }
        logErroresService.getLoggerInfo(MODULO, "Termina proceso generación de hashes de la lista de archivos en /security/", "I3-listarArchivosSecurity");
        return exito;
    }

    /**
     * Looks up the configured SFTP key and key-store file names. Any name not present locally is
     * appended to both the name list and the hash list, so the two lists keep the same length and
     * the service sees those names among the local entries.
     */
    private void addNewComponents() {
        try {
            String nombreLlaveAccesoSftp = configuracionGlobal.obtenerParametroSistemaStr(ParametroSistemaEnum.NOMBRE_LLAVE_ACCESO_SFTP.getClave());
            String nombreJksAccesoLlave = configuracionGlobal.obtenerParametroSistemaStr(ParametroSistemaEnum.NOMBRE_JKS_ACCESO_LLAVE_SFTP.getClave());

            boolean existsNewPpk = listaArchivosSecurity.contains(nombreLlaveAccesoSftp);
            boolean existsNewJks = listaArchivosSecurity.contains(nombreJksAccesoLlave);

            if (!existsNewPpk) {
                listaArchivosSecurity.add(nombreLlaveAccesoSftp);
                listaHashesSecurity.add(nombreLlaveAccesoSftp);
            }

            if (!existsNewJks) {
                listaArchivosSecurity.add(nombreJksAccesoLlave);
                listaHashesSecurity.add(nombreJksAccesoLlave);
            }
        } catch (ParametriaException e) {
            logErroresService.getLoggerError(MODULO, "No se ha podido obtener el nombre de los nuevos componentes a descargar " + e.getMessage(), "E3-listarArchivosSecurity");
        }
    }

    /**
     * Método que lee los archivos a validar de la ruta /bin/ y genera un Hash en base
     * a cada uno de ellos. Para el jdk se usa el hash del archivo /jdk/release.
     *
     * @return true si no ocurre ningún error al generar los hashes y listar
     * los archivos
     */
    private boolean listaArchivosAgente() {
        // Produces the bin-folder counterpart of the security lists. A failure to hash any file
        // makes the whole method return false.
        boolean exito = false;
        listaArchivosBin.clear();
        listaHashesBin.clear();

        logErroresService.getLoggerInfo(MODULO, "Inicia proceso de generación de hashes de la lista de archivos en /bin/", "I1-listaArchivosAgente");

        String[] listaArchivos;
        File fichero = new File(ValidacionZalbetro.obtenerValidador().validarPath(directorioAgente));
        listaArchivos = fichero.list();

        // Substring matching means an entry such as "jdk" or "agente.jar" is picked up, along with
        // any name that contains one of the patterns.
        for (String archivoBin : listaArchivos) {
            if (containsInList(archivoBin, listaArchivosBinParaValidar))
                listaArchivosBin.add(archivoBin);
        }

        try {
            if (listaArchivosBin != null && !listaArchivosBin.isEmpty()) {
                ListIterator <String> listIteratorArchivosBin = listaArchivosBin.listIterator();
                while ( listIteratorArchivosBin.hasNext() ) {
                    String archivoBin = listIteratorArchivosBin.next();
                    // Only an entry named exactly "jdk" gets this treatment. Its name is sent as
                    // "jdk.zip", and its fingerprint is the hash of jdk/release instead of the
                    // folder itself.
                    if (archivoBin.equals("jdk")) {
                        if (Files.exists(Path.of(ValidacionZalbetro.obtenerValidador().validarPath(directorioAgente + archivoJdkToHash)))) {
                            // set() replaces the element last returned by next(), so the name
                            // stays at the same index as the hash added on the next line.
                            listIteratorArchivosBin.set("jdk.zip");
                            listaHashesBin.add(sha512(directorioAgente + archivoJdkToHash));
                        } else {
                            // Dropping the entry keeps the name list the same length as the hash
                            // list, because no hash is added for it.
                            listIteratorArchivosBin.remove();
                            logErroresService.getLoggerError(MODULO, "No se encontró el archivo '/jdk/release' del jdk para corroborar actualización" , "E1-listaArchivosAgente");
                        }
                    } else {
                        listaHashesBin.add(sha512(directorioAgente + archivoBin));
                    }
                }
            } else {
                logErroresService.getLoggerInfo(MODULO, "La lista de los archivos de bin está vacía", "I2-listaArchivosAgente");
            }
            exito = true;
        } catch (NoSuchAlgorithmException e) {
            logErroresService.getLoggerError(MODULO, "El algoritmo especificado para la generación de hashes no es válido " + e.getMessage(), "E2-listaArchivosAgente");
        } catch (IOException e) {
            logErroresService.getLoggerError(MODULO, "Alguno de los archivos no existe o no puede ser abierto " + e.getMessage(), "E3-listaArchivosAgente");
        }

        logErroresService.getLoggerInfo(MODULO, "Finaliza proceso de listado de archivos en /bin/ de manera correcta", "I3-listaArchivosAgente: ");
        return exito;
    }

    /**
     * Método que genera los hashes de los archivos de seguridad y de los binarios del agente.
     *
     * @return true si se generaron los hashes con éxito.
     * @throws ActualizacionException si ocurrió un error en el proceso de generación de hashes.
     */
    private boolean generaHashes() throws ActualizacionException {
        logErroresService.getLoggerInfo(MODULO, "Inicia proceso de generación de Hashes", "I1-generaHashes");

        boolean exito = false;
        try {
            // The && short-circuits, so the bin folder is not hashed when the security step fails.
            // Both steps must succeed for the result to be true.
            if (listarArchivosSecurity() && listaArchivosAgente())
                exito = true;
        } catch (Exception e) {
            throw new ActualizacionException("Ocurrió un error al calcular los Hashes " + e.getMessage());
        }

        logErroresService.getLoggerInfo(MODULO, "Finaliza proceso de generación de hashes de la lista de archivos", "I2-generaHashes");
        return exito;
    }

    /**
     * Método que crea un directorio para almacenar los componentes que serán actualizados.
     * Solo se crea el directorio si este no existe.
     *
     */
    private void dataCreator() {
        // Creates the staging folder, including missing parents, only when it does not exist yet.
        // A failed mkdirs is logged but not thrown, so the caller carries on.
        File directorio = new File(ValidacionZalbetro.obtenerValidador().validarPath(rutas));
        if (!directorio.exists()) {
            logErroresService.getLoggerInfo(MODULO, "Iniciando proceso de creación de carpeta de Actualizaciones", "I1-dataCreator");
            if (!directorio.mkdirs()) {
                logErroresService.getLoggerError(MODULO, "Error al crear el directorio de actualizaciones", "E1-dataCreator");
            }
            logErroresService.getLoggerInfo(MODULO, "Finaliza proceso de creación de carpeta de actualizaciones", "I2-dataCreator");
        }
    }

    /**
     * Inserts the backup date before the last extension. For example, "keystore.p12" becomes
     * "keystore_yyyy-MM-dd.p12".
     */
    private String renombrarArchivoConTs(String nombreArchivo) {
        int i = nombreArchivo.lastIndexOf('.');
        if (i > 0) {
            return nombreArchivo.substring(0, i) + "_" + fechaRespaldo + nombreArchivo.substring(i);
        }
        // Names with no dot, or whose only dot is the first character, get the date as a prefix.
        // For example, "startAgente" becomes "yyyy-MM-dd_startAgente".
        return fechaRespaldo + "_" + nombreArchivo;
    }

    /**
     * Método para validar las versiones que se encuentran en el repositorio remoto en comparación
     * con las de la ruta local.
     * En caso de que existan archivos a actualizar, se descargan desde el
     * servicio de descarga de componentes; los archivos de seguridad y binarios se reemplazan
     * respaldando la versión anterior, y el agente y el jdk se guardan en la carpeta "/updates".
     *
     * @throws NumberFormatException si se produce un error al obtener la clave de la empresa
     * @throws BusinessException     excepción para indicar que el servicio no se pudo ejecutar o no se obtuvieron datos
     */
    private void validarVersiones() throws NumberFormatException, BusinessException {
        try {
            logErroresService.getLoggerInfo(MODULO, "Inicio de Actualización Agente y de validación de versiones", "I1-validarVersiones");
            if (generaHashes()) {
                Map<String, String> hashesLocales = new HashMap<>();

                //formar mapeo de nombre archivo - hash
                for (int i = 0; i < listaArchivosSecurity.size(); i++) {
                    hashesLocales.put(listaArchivosSecurity.get(i), listaHashesSecurity.get(i));
                }
                for (int i = 0; i < listaArchivosBin.size(); i++) {
                    hashesLocales.put(listaArchivosBin.get(i), listaHashesBin.get(i));
                }

                String token = autenticacionService.obtenerToken();
                String ruta = configuracionGlobal.obtenerURLServicio(EndpointEnum.ENDPOINT_VALIDAR_VERSION_AGENTE.getNombreServicio());
                logErroresService.getLoggerInfo(MODULO, "Realizando consulta para validar las versiones que se encuentran en el servidor", "I2-validarVersiones");
                // The service receives the local map, company key and operating system, and
                // returns only the components that need updating. The company key must parse as an
                // int or NumberFormatException leaves this method.
                List<Componente> componentesRemotos = actualizadorPersistence.validarVersion(hashesLocales, ruta, Integer.parseInt(configuracionGlobal.getConfiguracion().getStringEmpresa()), configuracionGlobal.getSOperativo().toString(), token);

                //el servicio devuelve los componentes a actualizar
                if (componentesRemotos != null && !componentesRemotos.isEmpty()) {
                    logErroresService.getLoggerInfo(MODULO, "Se encontraron actualizaciones de los componentes. Iniciando proceso de descarga de componentes", "I4-validarVersiones");
                    // The staging folder is created before any download, because the agent jar and
                    // jdk branches write into it.
                    dataCreator(); // Directorio para almacenar los binarios a actualizar
                    ArchivoGenerico download;
                    boolean movimientoExitoso;
                    // Local variable that shadows the injected field. It is set only when a new
                    // agent jar is staged, and it triggers registrarVersion(String) after the
                    // loop.
                    String versionAgente = null ;
                    for (Componente componenteActualizar : componentesRemotos) {
                        // A fresh token is requested for every component, so each download gets
                        // its own token.
                        token = autenticacionService.obtenerToken();
                        String componente = componenteActualizar.getNombreComponente();
                        String sistemaOperativoComponente = componenteActualizar.getSistemaOperativo();
                        logErroresService.getLoggerInfo(MODULO, "Descargando el archivo '" + componente + "' del servidor", "I5-validarVersiones");
                        //descargar el componente
                        download = actualizadorPersistence.descargarComponente(Integer.parseInt(configuracionGlobal.getConfiguracion().getStringEmpresa()),
                                componente, sistemaOperativoComponente, configuracionGlobal.obtenerURLServicio(EndpointEnum.ENDPOINT_DESCARGA_COMPONENTES.getNombreServicio()), token);

                        // A download counts as valid only when it has a file of non-zero length;
                        // otherwise it is logged and the loop moves to the next component.
                        if (download.getArchivo() != null && download.getArchivo().length() > 0L) {
                            logErroresService.getLoggerInfo(MODULO, "Descarga exitosa del componente: " + componente, "I6-validarVersiones");
                            try {
                                // Security files are backed up with a dated name and then replaced
                                // directly in the security folder.
                                if (containsInList(componente, listaArchivosSecurityParaValidar)) {
                                    File archivoAnterior = new File(ValidacionZalbetro.obtenerValidador().validarPath(directorioSecurity + componente));
                                    // Se mueve a la carpeta respaldoComponentes la versión vieja existente
                                    if (FileUtils.moveFileIfExistReplace(directorioSecurity, componente, directorioRespaldoComponentes, renombrarArchivoConTs(componente))) {
                                        // If the old file still exists after the backup step, it
                                        // is deleted so the downloaded file can take its path. A
                                        // failed delete is only logged.
                                        if (archivoAnterior.exists())
                                            if (!archivoAnterior.delete()) {
                                                logErroresService.getLoggerError(MODULO, "No se puede eliminar el archivo" + archivoAnterior.getName() + " para reemplazarlo con el nuevo", "E1-validarVersiones");
                                            }
                                        logErroresService.getLoggerInfo(MODULO, "Se respaldo el archivo ".concat(archivoAnterior.getName()), "I7-validarVersiones");
                                    } else
                                        logErroresService.getLoggerError(MODULO, "No se pudo respaldar el archivo ".concat(archivoAnterior.getName()), "E2-validarVersiones");
                                    movimientoExitoso = FileUtils.moverArchivo(download.getArchivo().getPath(), directorioSecurity.concat(componente), false);
                                } else if (!componente.contains("agente") && !componente.contains("jdk") && containsInList(componente, listaArchivosBinParaValidar)) {
                                    File archivoAnterior = new File(ValidacionZalbetro.obtenerValidador().validarPath(directorioAgente + componente));
                                    // Se mueve a la carpeta respaldoComponentes la versión vieja existente
                                    if (FileUtils.moveFileIfExistReplace(directorioAgente, componente, directorioRespaldoComponentes, renombrarArchivoConTs(componente))) {
                                        if (archivoAnterior.exists())
                                            if (!archivoAnterior.delete()) {
                                                logErroresService.getLoggerError(MODULO, "No se puede eliminar el archivo" + archivoAnterior.getName() + " para reemplazarlo con el nuevo", "E3-validarVersiones");
                                            }
                                        logErroresService.getLoggerInfo(MODULO, "Se respaldo el archivo ".concat(archivoAnterior.getName()), "I8-validarVersiones");
                                    } else
                                        logErroresService.getLoggerError(MODULO, "No se pudo respaldar el archivo ".concat(archivoAnterior.getName()), "E4-validarVersiones");
                                    movimientoExitoso = FileUtils.moverArchivo(download.getArchivo().getPath(), directorioAgente.concat(componente), false);
                                } else {
                                    //Si es agente, se renombra con el sufijo _new
                                    if (componente.equalsIgnoreCase("agente.jar"))
                                        componente = "agente_new.jar";
                                    // Components other than jdk.zip are moved as files into the
                                    // updates folder, and the version is kept only when the agent
                                    // jar move succeeded.
                                    if (!componente.equalsIgnoreCase("jdk.zip")) {
                                        movimientoExitoso = FileUtils.moverArchivo(download.getArchivo().getPath(), rutas.concat(componente), false);
                                        if (movimientoExitoso && componente.equalsIgnoreCase("agente_new.jar")) {
                                            versionAgente = componenteActualizar.getVersion();
                                        }
                                    } else {
                                        logErroresService.getLoggerInfo(MODULO, "Se detectó que se descargó una nueva versión del jdk. Descomprimiendo...", "I9-validarVersiones");
                                        // The jdk archive is unpacked into the updates folder. A
                                        // failed unpack moves any partly written updates/jdk
                                        // folder into the backup folder under a timestamped
                                        // jdk_failed name.
                                        movimientoExitoso = new UnZip().descomprimirArchivoZip(rutas, componente, download.getArchivo());
                                        if (!movimientoExitoso) {
                                            logErroresService.getLoggerError(MODULO, "No se pudo descompactar el componente 'jdk.zip', realizando rollback", "");
                                            File dirJdkUpt = new File(rutas.concat("jdk/"));
                                            if (dirJdkUpt.exists() && dirJdkUpt.isDirectory()) {
                                                dirJdkUpt.renameTo(new File(directorioRespaldoComponentes.concat(FileUtils.renombradoArchivoTimestamp("jdk_failed"))));
                                            }
                                        }
                                    }
                                }
                                // Covers every branch: movimientoExitoso is assigned on each path
                                // before this check.
                                if(!movimientoExitoso) {
                                    logErroresService.getLoggerError(MODULO, "El componente ".concat(componente).concat(" no pudo actualizarse"), "E5-validarVersiones");
                                }
                                else {
                                    logErroresService.getLoggerInfo(MODULO, "Guardado exitoso del componente: " + componente, "I10-validarVersiones");
                                    // These two components are staged rather than installed in
                                    // place, so they take effect only on a later run.
                                    if (componente.equalsIgnoreCase("agente_new.jar") || componente.equalsIgnoreCase("jdk.zip")) {
                                        logErroresService.getLoggerInfo(MODULO, "El componente '".concat(componente).concat("' se actualizará hasta la siguiente ejecución del programa"), "I11-validarVersiones");
                                    }
                                }
                            } catch (IOException e) {
                                logErroresService.registroArchivoLogError(MODULO, "Error al guardar el componente: " + componente +
                                        ". El archivo no se puede mover a la ruta destino. " + e.getMessage(), "E6-validarVersiones", null);
                            }
                        } else {
                            logErroresService.registroArchivoLogError(MODULO, "Error al descargar el componente: " + componente + ", el servicio no devolvió un archivo válido", "E7-validarVersiones", null);
                        }
                    }
                    // Runs once after the whole download loop, so every component has been handled
                    // before a possible restart.
                    if (!Objects.isNull(versionAgente) && !versionAgente.isBlank()) {
                        registrarVersion(versionAgente);
                    }
                    logErroresService.getLoggerInfo(MODULO, "Finaliza proceso de actualización del agente", "I12-validarVersiones");
                } else {
                    logErroresService.getLoggerInfo(MODULO, "El hash remoto está vacío, el agente no requiere actualización", "I3-validarVersiones");
                }
            } else
                logErroresService.registroArchivoLogError(MODULO, "Ocurrió un error en el proceso de actualización, en el proceso de generación de hashes", "E8-validarVersiones", null);
        } catch (ActualizacionException e) {
            logErroresService.registroArchivoLogError(MODULO, "No se puede iniciar el proceso de actualización, el servicio de actualización respondió con error: " + e.getMessage(), "E9-validarVersiones", null);
        }
    }

    /**
     * Método utilizado para registrar en el servicio la versión instalada del agente.
     */
    private boolean registrarVersion() {
        // The null argument selects the branch that reports the running version to the service.
        return registrarVersion(null);
    }

     /**
     * Método utilizado para registrar la versión del agente. Si se recibe una versión, se guarda
     * en las propiedades y se reinicia la aplicación en modo automático; si no, se registra
     * en el servicio la versión instalada.
     * @param version nueva versión del agente, o null
     */
    private boolean registrarVersion(String version){
        // Has two modes. With a non-blank version, it saves that version, sets the registration
        // flag, and may restart. With null or blank, it sends the installed version to the service
        // and returns the service result.
        boolean success;
        if(!Objects.isNull(version) && !version.isBlank()) {
            logErroresService.getLoggerInfo(MODULO, "Se guarda la nueva versión del agente en el archivo de propiedades", "I1-registrarVersion");
            this.configuracionGlobal.getPropertiesconexion().setVersionAgente(version);
            // Setting the flag makes the next verificarActualizacion call report the version again
            // through the no-argument path.
            configuracionGlobal.getPropertiesLocal().setRegistrarVersionAgente("true");
            try{
                // If saving fails, the method returns false before any restart is attempted.
                configuracionGlobal.guardarPropiedades();
            } catch (BusinessException e) {
                logErroresService.getLoggerError(MODULO, "Ocurrió un error al cifrar las nuevas propiedades", "E1-registrarVersion");
                return false;
            }
            // A restart is launched only in automatic execution mode, from the bin folder, for the
            // configured operating system. In other modes the new jar waits for a manual restart.
            if (ModoEjecucionEnum.AUTOMATICA.getModo().equalsIgnoreCase(this.configuracionGlobal.getPropertiesLocal()
                .getModoEjecucion())) {
                Utils.reiniciarAplicacion(this.configuracionGlobal.getDirectorioPadre().concat("/bin/"),
                    this.configuracionGlobal.getSOperativo(), TIEMPO_ESPERA_REINICIO);
            }
            return true;
        }
        logErroresService.getLoggerInfo(MODULO, "Inicia el proceso de registro de la versión instalada del agente", "I2-registrarVersion");
        LocalDateTime ts = LocalDateTime.now(ZoneId.of("GMT-6"));
        int claveEmpresa = Integer.parseInt(configuracionGlobal.getConfiguracion().getStringEmpresa());
        // Overwrites the stored version with the injected one before reading it back, so the
        // report always reflects the running build.
        this.configuracionGlobal.getPropertiesconexion().setVersionAgente(this.versionAgente);
        String versionAgente = this.configuracionGlobal.getPropertiesconexion().getVersionAgente();
        // The OS name comes from the JVM system property, lowercased, with an empty string when it
        // is absent.
        String sistemaOperativo = System.getProperty("os.name","").toLowerCase();
        String vigenciaCertificado = configuracionGlobal.getPropertiesLocal().getVigenciaCertificadoCecoban();
        DateTimeFormatter formatoFechaDTF = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        // The certificate expiry must be in dd/MM/yyyy format. For example, "31/12/2030" becomes
        // midnight on that day, and any other format makes LocalDate.parse throw
        // DateTimeParseException.
        LocalDateTime vigenciaFormatoFecha = LocalDate.parse(vigenciaCertificado, formatoFechaDTF).atStartOfDay();
        VersionAgente versionInicialAgente = new VersionAgente(claveEmpresa, versionAgente, sistemaOperativo, vigenciaFormatoFecha, ts);
        try {
            String token = autenticacionService.obtenerToken();
            // Success depends only on the service response. A false result is logged and returned,
            // leaving the caller's registration flag unchanged.
            success = actualizadorPersistence.registroVersionAgente(versionInicialAgente, configuracionGlobal.obtenerURLServicio(EndpointEnum.ENDPOINT_REGISTRO_VERSION_AGENTE.getNombreServicio()), token);
            if (success)
                logErroresService.getLoggerInfo(MODULO, "Registro de versión exitoso", "I3-registrarVersion");
            else
                logErroresService.getLoggerError(MODULO, "Error al registrar versiones, ocurrió un error al conectar con el servicio", "E2-registrarVersion");
        } catch (ActualizacionException e) {
            // Connection failures are turned into a false result, so verificarActualizacion keeps
            // the flag set and retries on its next call.
            success = false;
            logErroresService.registroArchivoLogError(MODULO, "Error al registrar la version del agente, ocurrió un error al conectar con el servicio: " + e.getMessage(), "E3-registrarVersion", null);
        }
        logErroresService.getLoggerInfo(MODULO, "Finaliza proceso de registro de la versión instalada del agente ".concat(configuracionGlobal.getPropertiesconexion().getVersionAgente()), "I4-registrarVersion");

        return success;
    }


}
