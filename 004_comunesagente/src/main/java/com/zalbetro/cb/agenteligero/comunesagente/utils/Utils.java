package com.zalbetro.cb.agenteligero.comunesagente.utils;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.ExecutionException;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.SistemaOperativo;
import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.principal.ValidacionZalbetro;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Clase con funciones útiles.
 */
public class Utils {
    private static final String MODULO = "UtilsComunes";
    
    /**
     * Método para reiniciar el Agente Ligero en caso de que suceda alguna 
     * actualización de archivos de instalación o configuración.
     * @param dirBin Dirección del ejecutable principal.
     * @param sistemaOperativo Sistema Operativo en donde se realizará el reinicio.
     * @param tiempoEspera Tiempo de espera (En segundos antes del arranque).
     */
    public static void reiniciarAplicacion(String dirBin, SistemaOperativo sistemaOperativo, int tiempoEspera){
        CallLog callLog = new CallLog();
        String[] comandos;
        try{
            // sistemaOperativo must not be null. getSistemaOperativoSistema returns null for systems it does not
            // recognize.
            if(sistemaOperativo.equals(SistemaOperativo.WINDOWS)){
                // dirBin is concatenated directly, so it must end with a separator.
                String dirEjecutable = dirBin.concat("startAgente.bat");
                // For "start", the first quoted argument is the window title. Passing an empty
                // title keeps the script path from being taken as the title.
                comandos = new String[] {"cmd", "/c", "start", "\"\"", dirEjecutable, Integer.toString(tiempoEspera)};
            } else if(sistemaOperativo.equals(SistemaOperativo.LINUX)){
                String dirEjecutable = dirBin.concat("startAgente.sh");
                // Se conceden permisos de ejecución al script de arranque.
                concederPermisosEjecutable(dirEjecutable);
                comandos = new String[] {"/bin/bash", dirEjecutable, Integer.toString(tiempoEspera)};
            } else {
                callLog.getLoggerError(MODULO, "No se reconoce el Sistema Operativo para reiniciar el agente", "E1-reiniciarAplicacion");
                return;
            }
            
            callLog.getLoggerInfo(MODULO, "Reiniciando el aplicativo", "I1-reiniciarAplicacion");
            
            ProcessBuilder processBuilder = new ProcessBuilder(comandos);
            // The child process is not awaited. The JVM exits with status 0 right after launching
            // it.
            processBuilder.start();
        
            System.exit(0);
        } catch(InterruptedException ex){
            callLog.getLoggerError(MODULO, "El proceso para reiniciar el agente se interrumpió", "E2-reiniciarAplicacion");
        } catch (IOException e) {
            callLog.getLoggerError(MODULO, "Ocurrió un  problema al reiniciar el Agente. Favor de realizarlo manualmente.", "E3-reiniciarAplicacion");
        }
    }
    
    /**
     * Asigna los permisos al sh que reinicia el agente.
     * @param dirEjecutable Ruta del aplicativo a ejecutar.
     * @throws IOException Error en la entrada y salida de los procesos en 
     * curso (Cadenas de ejecución).
     * @throws InterruptedException Error de interrupción de los procesos en 
     * curso (Cadenas de ejecución).
     */
    public static void concederPermisosEjecutable(String dirEjecutable) throws IOException, InterruptedException {
        // 744 gives the owner read, write and execute, and gives group and others read only.
        String[] comandos = {"chmod", "744", dirEjecutable};
        ProcessBuilder processChmod = new ProcessBuilder(comandos);
        Process process = processChmod.start();
        // Blocks until chmod ends. Any non-zero exit code becomes an IOException.
        int codigoChmod = process.waitFor();
        if(codigoChmod != 0){
            throw new IOException("No se pudo conceder permisos al sh: " + dirEjecutable);
        }
    }
    
    /**
     * Método que cierra el agente una vez aplicada la funcionalidad que ha
     * generado eso.
     * @param modulo Nombre del módulo que registrará un error.
     * @param mensaje Descripción del problema.
     * @param tipo Referencia del error (Para buscar en el log).
     */
    public static void detenerEjecucion(String modulo, String mensaje, String tipo){
        new CallLog().getLoggerError(modulo, "CERRANDO EL AGENTE DEBIDO A QUE: " + mensaje, tipo);
        // Always waits 30 seconds, then exits with status 2.
        Utils.cierreAgente(30, 2);
    }
    
    /**
     * Método que realiza el cierre de la aplicación
     * @param segundosEspera Segundos a esperar hasta el cierre.
     * @param estatusCierre Tipo de estatus con el que se realizará el cierre.
     */
    public static void cierreAgente(int segundosEspera, int estatusCierre){
        Utils.pausarEjecucion(segundosEspera);
        // Not reached if the pause is interrupted, because pausarEjecucion then throws
        // ExecutionException instead.
        System.exit(estatusCierre);
    }
    
    /**
     * Método que pausa el flujo de ejecución de la aplicación.
     * @param segundosEspera Cantidad de tiempo a mantener en espera.
     */
    public static void pausarEjecucion(int segundosEspera){
        // A zero or negative value returns immediately without sleeping.
        try {
            TimeUnit.SECONDS.sleep(segundosEspera); // Se pausa la ejecución.
        } catch(InterruptedException e){
            // The interrupt flag is restored before rethrowing as an unchecked exception, so
            // callers further up can still see it.
            Thread.currentThread().interrupt();
            throw new ExecutionException("Ah ocurrido un error durante el proceso de finalización del Agente Ligero debido a: " + e.getMessage());
        }
    }
    
    /**
     * Método para obtener los datos binarios de un archivo de propiedades.
     * @param propiedades Instancia de la clase Properties a procesar.
     * @return Bytes para guardar el archivo de propiedades.
     */
    public static byte[] getBytesFromProperties(Properties propiedades){
        // Each pair is prefixed with a newline, so non-empty output starts with "\n" and an empty
        // Properties gives an empty array. Order follows the hash table, not insertion. Only
        // values are escaped. Example: key ruta, value C:\dir gives "\nruta=C:\\dir".
        String datos = "";
        Enumeration<Object> claves = propiedades.keys();
        while(claves.hasMoreElements()){
            Object clave = claves.nextElement();
            datos = datos + "\n" + clave.toString() + "=" + Utils.scapeSlash(propiedades.get(clave).toString());
        }
        // ISO-8859-1 is the encoding Properties.load(InputStream) reads. Characters outside it are
        // written as "?".
        return datos.getBytes(StandardCharsets.ISO_8859_1);
    }
    
    /**
     * Convertir la cadena numérica a número entero.
     * @param valor Valor de la cadena numérica a convertir.
     * @return El entero correspondiente.
     */
    public static int getInt(String valor){
        int numero;
        try {
            // null throws NullPointerException from trim. Non-numeric or out-of-range text such as
            // "3000000000" yields 0, the same as "0".
            numero = Integer.parseInt(valor.trim());
        } catch (NumberFormatException ex){
            return 0;
        }
        return numero;
    }
    
    /**
     * Convierte el texto recibido a un valor boolean
     * @param valor Valor textual que representa lo booleano.
     * @return El valor booleano recibido de forma textual.
     */
    public static boolean getBoolean(String valor){
        if(valor == null){
            return false;
        }
        String strValor = valor.trim();
        // Every test uses the trimmed text, so " 1" and " true " both give true.
        return strValor.isBlank() ? false : Boolean.parseBoolean(strValor) || strValor.equals("1") || strValor.equalsIgnoreCase("A") || strValor.equalsIgnoreCase("ACTIVO") || strValor.equalsIgnoreCase("ACTIVA") ;
    }
    
    /**
     * Método utilitario que sanitiza las declaraciones de máscaras de salto de línea, retorno de carro y tabulación de línea. 
     * Agrega una diagonal a las ya existentes.
     * @param str Texto con diagonales invertidas a sanitizar.
     * @return Texto con diagonales invertidas sanitizadas.
     */
    public static String scapeSlash(String str){
        if(str == null || str.isEmpty()){
            return str;
        }
        // Doubles every backslash, then collapses four back to two, so already-escaped text is
        // unchanged: "a\b" becomes "a\\b", and "a\\b" stays "a\\b".
        return str.replace("\\", "\\\\").replace("\\\\\\\\", "\\\\");
    }
    
    /**
     * Método que permite evaluar si dada una cadena es numérica o no.
     * @param cadena Cadena a verificar.
     * @return Si la cadena es numérica.
     */
    public static boolean isNumeric(String cadena) {
        try {
            // No trimming here, unlike getInt, so " 5" gives false. null also gives false, because
            // parseInt throws NumberFormatException for it.
            Integer.parseInt(cadena);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    
    /**
     * Método que valida si existen los directorios iniciales del agente ligero.
     * Si alguno de los directorios no existe se retorna un false indicando que no existen los directorios.
     * @param directorioBase Directorio base donde se verifica la existencia de los directorios.
     * @param directorios Arreglo con el nombre de los directorios a validar.
     * @return Valor booleano que indica la existencia de los directorios. Si alguno de los directorios no existe se retorna un false indicando que no existen los directorios.
     */
    public static boolean validarDirectoriosIniciales(String directorioBase, String[] directorios){
        // An empty array returns false. The loop stops at the first missing directory.
        boolean existencia = false;
        for(String directorio : directorios) { 
            existencia = validarExistenciaDirectorio(directorioBase.concat(System.getProperty("file.separator")).concat(directorio));
            if (!existencia) {
                break; 
            }
        }
        return existencia;
    }
    
    /**
     * Método que realiza la validación de existencia del directorio recibido
     * como argumento y devuelve un boolean indicando el resultado de la 
     * validación de existencia.
     * Se captura excepción InvalidPathException para el caso en que exista 
     * algún error al momento de validar la existencia del directorio.
     * @param directorioValidar Directorio a validar.
     * @return Boolean indicando el resultado de la validación.
     */
    public static boolean validarExistenciaDirectorio(String directorioValidar){
        // null throws NullPointerException. Blank text returns false.
        if (directorioValidar.trim().isEmpty()) {
            return false;
        }
        
        try{
            Path ruta = Path.of(ValidacionZalbetro.obtenerValidador().validarPath(directorioValidar));
            return Files.exists(ruta);
        } catch(InvalidPathException e){
            return false;
        }
    }
    
    /**
     * Método que obtiene el directorio de instalación del agente ligero ya sea
     * la ruta de ejecución o el padre del mismo.
     * @param componente 1.- Corresponde al componente que está en ejecución,
     * es decir, libs, conf, etc. <br/>
     * 2.- Corresponde al padre para asegurar que no se esté consiguiendo un 
     * valor fuera de lo indicado para no realizar modificaciones no deseadas.
     * @return El directorio de ejecución o el padre de la ejecución en curso.
     */
    public static String directorioInstalacion(int componente){
        String directorioInstalacion = System.getProperty("user.dir");
        Path pathDirectorioInstalacion = Paths.get(ValidacionZalbetro.obtenerValidador().validarPath(directorioInstalacion));
        // Any value other than 1 or 2 returns the raw user.dir, which never passes through
        // validarPath.
        if(componente == 1){
            directorioInstalacion = pathDirectorioInstalacion.toString();
        } else if(componente == 2){
            // getParent is null when the directory is a filesystem root, and toString then throws
            // NullPointerException.
            directorioInstalacion = pathDirectorioInstalacion.getParent().toString();
        }
        return directorioInstalacion;
    }
    
    /**
     * Método que obtiene el directorio de instalación del agente ligero,
     * a partir de un directorio de trabajo dado.
     * 
     * @param directorioArg Cadena del directorio de trabajo (Bases de datos, 
     * archivos de salida, etc.).
     * 
     * 
     * @return El directorio padre del directorio de trabajo recibido.
     */
    public String directorioInstalacion(String directorioArg){
        Path pathDirectorioInstalacion = Paths.get(ValidacionZalbetro.obtenerValidador().validarPath(directorioArg));
        // Unlike the int version, this is an instance method. The same root-directory case
        // applies.
        return pathDirectorioInstalacion.getParent().toString();
    }
    
    /**
     * Obtener el Sistema Operativo en el que se está ejecutando la app.
     * @return El objeto Enum de SistemaOperativo de acuerdo con el Sistema 
     * Operativo en el que está ejecutándose.
     */
    public static SistemaOperativo getSistemaOperativoSistema(){
        // Stays null for systems other than Windows and Linux, and when os.name is unset.
        SistemaOperativo sistemaOperativo = null;
        String nombreSistema = System.getProperty("os.name");
        if(nombreSistema != null){
            nombreSistema = nombreSistema.toLowerCase();
            if(nombreSistema.contains("windows"))
                sistemaOperativo = SistemaOperativo.WINDOWS;
            else if(nombreSistema.contains("linux")) 
                sistemaOperativo = SistemaOperativo.LINUX;
        }
        return sistemaOperativo;
    }

}
