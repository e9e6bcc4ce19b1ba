/*
 * STAND-IN (sustituto): this class replaces the remote file-exchange server (HTTPS REST + SFTP) so
 * that the agent can run on one machine. It is not part of the product. It answers what the
 * agent's own clients (006 controller_new, ClienteHttp, adapters) send and accept, listens on the
 * loopback address only, and takes its ports and secrets from the servidor.properties that
 * Paquete writes.
 */
package com.zalbetro.cb.agenteligero.sustituto;

import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EndpointEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EstatusArchivoEnum;
import com.zalbetro.cb.agenteligero.comunesagente.security.RSA;
import com.zalbetro.cb.agenteligero.comunesagente.services.DesencriptadoServiceImpl;
import com.zalbetro.cb.agenteligero.comunesagente.services.EncriptadoServiceImpl;
import com.zalbetro.cb.agenteligero.comunesagente.services.LogServiceImpl;
import com.zalbetro.cb.agenteligero.comunesagente.utils.CheckSumUtils;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Zip;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.pubkey.PublickeyAuthenticator;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.core.ResolvableType;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.core.io.buffer.DataBufferUtils;
import org.springframework.core.io.buffer.DefaultDataBufferFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ReactiveHttpInputMessage;
import org.springframework.http.codec.multipart.DefaultPartHttpMessageReader;
import org.springframework.http.codec.multipart.Part;

import reactor.core.publisher.Flux;

/**
 * Servidor sustituto. Uso: {@code ServidorSustituto AJUSTES} arranca HTTPS y SFTP;
 * {@code ServidorSustituto cifrar AJUSTES EMPRESA SALIDA [--firma-ajena] ENTRADA...} prepara un
 * archivo cifrado para el cliente (.gz para el buzón, .zip para la carpeta SFTP).
 */
public class ServidorSustituto {

    private static final String JSON = "application/json;charset=UTF-8";
    private static final DateTimeFormatter MARCA = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final int ESTATUS_DISPONIBLE = EstatusArchivoEnum.FILE_RESPONSE_AVAILABLE.getClaveEstatuArchivo();
    private static final List<Integer> ESTATUS_ENTREGADO = List.of(
            EstatusArchivoEnum.RESPUESTARES_DEPOSITADA_EN_BUZON.getClaveEstatuArchivo(),
            EstatusArchivoEnum.RESPUESTARTP_DEPOSITADA_EN_BUZON.getClaveEstatuArchivo(),
            EstatusArchivoEnum.RESPUESTAERR_DEPOSITADA_EN_BUZON.getClaveEstatuArchivo());

    private final Properties ajustes = new Properties();
    private final Path base;
    private final AtomicInteger consecutivo = new AtomicInteger();
    private HttpsServer servidorAutenticacion;
    private HttpsServer servidorServicios;
    private SshServer servidorSftp;

    /** Firma de los manejadores de cada servicio. */
    private interface Manejador {
        void atender(HttpExchange intercambio, byte[] cuerpo) throws Exception;
    }

    public ServidorSustituto(Path archivoAjustes) throws IOException {
        this.base = archivoAjustes.toAbsolutePath().getParent();
        try (InputStream entrada = Files.newInputStream(archivoAjustes)) {
            ajustes.load(entrada);
        }
    }

    public static void main(String[] args) throws Exception {
        // El proveedor BC 1.46 del proyecto es demasiado viejo para sshd; sshd usa el del JDK.
        System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
        if (args.length > 4 && args[0].equals("cifrar")) {
            cifrar(args);
            return;
        }
        if (args.length != 1) {
            System.err.println("uso: ServidorSustituto AJUSTES | cifrar AJUSTES EMPRESA SALIDA [--firma-ajena] ENTRADA...");
            System.exit(2);
        }
        ServidorSustituto servidor = new ServidorSustituto(Path.of(args[0]));
        servidor.iniciar();
        Runtime.getRuntime().addShutdownHook(new Thread(servidor::detener));
    }

    public void iniciar() throws Exception {
        int puertoAutenticacion = Integer.parseInt(ajuste("puerto.autenticacion"));
        int puertoServicios = Integer.parseInt(ajuste("puerto.servicios"));
        SSLContext contexto = contextoTls();
        servidorAutenticacion = crearServidor(puertoAutenticacion, contexto);
        servidorServicios = puertoServicios == puertoAutenticacion ? servidorAutenticacion
                : crearServidor(puertoServicios, contexto);
        ruta(servidorAutenticacion, EndpointEnum.ENDPOINT_AUTENTICACION, this::autenticacion);
        ruta(servidorServicios, EndpointEnum.ENDPOINT_CONSULTA_PING_SERVICIOS,
                (intercambio, cuerpo) -> responder(intercambio, 200, "text/plain", "OK"));
        ruta(servidorServicios, EndpointEnum.ENDPOINT_PARAMETRIA, this::parametria);
        ruta(servidorServicios, EndpointEnum.ENDPOINT_OBTENER_UUID, this::identificador);
        ruta(servidorServicios, EndpointEnum.ENDPOINT_ENVIO_ARCHIVO, this::envioArchivo);
        ruta(servidorServicios, EndpointEnum.ENDPOINT_TRAZABILIDAD, this::trazabilidad);
        ruta(servidorServicios, EndpointEnum.ENDPOINT_LOG_ERRORERS, this::logErrores);
        ruta(servidorServicios, EndpointEnum.ENDPOINT_CONSULTA_ARCHIVOS_ESTATUS, this::consultaArchivos);
        ruta(servidorServicios, EndpointEnum.ENDPOINT_RECEPCION_ARCHIVOS, this::recepcionArchivo);
        ruta(servidorServicios, EndpointEnum.ENDPOINT_VALIDAR_VERSION_AGENTE, this::validarVersion);
        ruta(servidorServicios, EndpointEnum.ENDPOINT_DESCARGA_COMPONENTES, this::descargaComponente);
        ruta(servidorServicios, EndpointEnum.ENDPOINT_REGISTRO_VERSION_AGENTE,
                (intercambio, cuerpo) -> registrar(intercambio, cuerpo, "versiones.jsonl"));
        servidorAutenticacion.start();
        if (servidorServicios != servidorAutenticacion) {
            servidorServicios.start();
        }
        iniciarSftp();
        Files.writeString(base.resolve("servidor.pid"), String.valueOf(ProcessHandle.current().pid()));
        bitacora("Sustituto escuchando en 127.0.0.1: autenticación " + puertoAutenticacion + ", servicios "
                + puertoServicios + ", SFTP " + ajuste("puerto.sftp") + "; datos en " + base);
    }

    public void detener() {
        servidorAutenticacion.stop(0);
        servidorServicios.stop(0);
        try {
            servidorSftp.stop(true);
            Files.deleteIfExists(base.resolve("servidor.pid"));
        } catch (IOException e) {
            bitacora("Error al detener: " + e.getMessage());
        }
        bitacora("Sustituto detenido");
    }

    private String ajuste(String llave) {
        String valor = ajustes.getProperty(llave);
        if (valor == null) {
            throw new IllegalStateException("Falta el ajuste '" + llave + "' en servidor.properties");
        }
        return valor.trim();
    }

    private Path rutaAjuste(String llave) {
        return base.resolve(ajuste(llave));
    }

    private static void bitacora(String texto) {
        System.out.println(LocalDateTime.now().withNano(0) + " [sustituto] " + texto);
    }

    // ---------------------------------------------------------------- HTTPS

    private SSLContext contextoTls() throws Exception {
        char[] pass = ajuste("tls.pass").toCharArray();
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        try (InputStream entrada = Files.newInputStream(rutaAjuste("tls.almacen"))) {
            almacen.load(entrada, pass);
        }
        KeyManagerFactory llaves = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        llaves.init(almacen, pass);
        SSLContext contexto = SSLContext.getInstance("TLS");
        contexto.init(llaves.getKeyManagers(), null, null);
        return contexto;
    }

    private static HttpsServer crearServidor(int puerto, SSLContext contexto) throws IOException {
        HttpsServer servidor = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(contexto));
        servidor.setExecutor(Executors.newFixedThreadPool(4));
        return servidor;
    }

    /**
     * Registra un servicio en la ruta que dicta el ajuste con el nombre del endpoint (el mismo nombre
     * del parámetro de sistema en la parametría). Todo servicio salvo la autenticación pide un token
     * Bearer vigente.
     */
    private void ruta(HttpsServer servidor, EndpointEnum endpoint, Manejador manejador) {
        servidor.createContext(ajuste(endpoint.getNombreServicio()), intercambio -> {
            try {
                byte[] cuerpo = intercambio.getRequestBody().readAllBytes();
                if (endpoint != EndpointEnum.ENDPOINT_AUTENTICACION && !tokenValido(
                        intercambio.getRequestHeaders().getFirst("Authorization"))) {
                    responderJson(intercambio, 401, new JSONObject().put("error", "Token inválido o vencido"));
                } else {
                    manejador.atender(intercambio, cuerpo);
                }
                bitacora(intercambio.getRequestMethod() + " " + intercambio.getRequestURI().getPath() + " -> "
                        + intercambio.getResponseCode());
            } catch (Exception e) {
                bitacora("Error en " + endpoint.getNombreServicio() + ": " + e);
                responderJson(intercambio, 500, new JSONObject().put("error", String.valueOf(e.getMessage())));
            } finally {
                intercambio.close();
            }
        });
    }

    private static void responder(HttpExchange intercambio, int estatus, String tipo, String texto) throws IOException {
        byte[] cuerpo = texto.getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", tipo);
        intercambio.sendResponseHeaders(estatus, cuerpo.length == 0 ? -1 : cuerpo.length);
        intercambio.getResponseBody().write(cuerpo);
    }

    private static void responderJson(HttpExchange intercambio, int estatus, JSONObject json) throws IOException {
        responder(intercambio, estatus, JSON, json.toString());
    }

    private static void responderArchivo(HttpExchange intercambio, File archivo, String campo, String nombre)
            throws IOException {
        intercambio.getResponseHeaders().set("Content-Type", MediaType.APPLICATION_OCTET_STREAM_VALUE);
        intercambio.getResponseHeaders().set("Content-Disposition",
                "attachment; filename=\"" + nombre + "\"; " + campo + "=\"" + nombre + "\"");
        intercambio.sendResponseHeaders(200, archivo.length() == 0 ? -1 : archivo.length());
        Files.copy(archivo.toPath(), intercambio.getResponseBody());
    }

    // ---------------------------------------------------------------- token

    private String firmaToken(String datos) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(ajuste("token.secreto").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(datos.getBytes(StandardCharsets.UTF_8)));
    }

    /** Token de tres partes (cabecera.carga.firma) cuya carga lleva "exp" en segundos, como lo lee AutenticacionServiceImpl. */
    private String crearToken(String usuario, String scope) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        long ahora = System.currentTimeMillis() / 1000;
        String datos = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(new JSONObject().put("sub", usuario).put("scope", scope).put("iat", ahora)
                .put("exp", ahora + 60L * Long.parseLong(ajuste("token.minutos"))).toString()
                .getBytes(StandardCharsets.UTF_8));
        return datos + "." + firmaToken(datos);
    }

    private boolean tokenValido(String autorizacion) throws Exception {
        if (autorizacion == null || !autorizacion.startsWith("Bearer ")) {
            return false;
        }
        String[] partes = autorizacion.substring(7).trim().split("\\.");
        if (partes.length != 3 || !firmaToken(partes[0] + "." + partes[1]).equals(partes[2])) {
            return false;
        }
        try {
            JSONObject carga = new JSONObject(new String(Base64.getUrlDecoder().decode(partes[1]), StandardCharsets.UTF_8));
            return carga.optLong("exp") > System.currentTimeMillis() / 1000;
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- servicios

    private void autenticacion(HttpExchange intercambio, byte[] cuerpo) throws Exception {
        Map<String, String> consulta = new HashMap<>();
        String crudo = Optional.ofNullable(intercambio.getRequestURI().getRawQuery()).orElse("");
        for (String par : crudo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                consulta.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        var cabeceras = intercambio.getRequestHeaders();
        String error = null;
        if (!ajuste("autenticacion.client_id").equals(consulta.get("client_id"))) {
            error = "client_id desconocido";
        } else if (!("Basic " + ajuste("autenticacion.token_basico")).equals(cabeceras.getFirst("Authorization"))) {
            error = "Autorización básica incorrecta";
        } else if (!ajuste("autenticacion.usuario").equals(cabeceras.getFirst("usuarioLdap"))
                || !ajuste("autenticacion.pass").equals(cabeceras.getFirst("passwordLdap"))) {
            error = "Usuario o contraseña incorrectos";
        }
        if (error != null) {
            responderJson(intercambio, 401, new JSONObject().put("error", error));
        } else {
            responderJson(intercambio, 200, new JSONObject().put("token",
                    crearToken(cabeceras.getFirst("usuarioLdap"), consulta.getOrDefault("scope", ""))));
        }
    }

    private void parametria(HttpExchange intercambio, byte[] cuerpo) throws IOException {
        JSONObject peticion = new JSONObject(new String(cuerpo, StandardCharsets.UTF_8));
        Path archivo = base.resolve("parametria").resolve(nombreSeguro(peticion.optString("clave_empresa")) + ".json");
        if (!"AGEN".equals(peticion.optString("clave_aplicativo"))) {
            responderJson(intercambio, 200, new JSONObject().put("respuesta", "Aplicativo desconocido"));
        } else if (!Files.isRegularFile(archivo)) {
            responderJson(intercambio, 200, new JSONObject().put("respuesta", "Empresa no registrada"));
        } else {
            responder(intercambio, 200, JSON, Files.readString(archivo));
        }
    }

    /** Da un identificador nuevo a cada nombre de archivo; un nombre ya visto se rechaza como duplicado. */
    private synchronized void identificador(HttpExchange intercambio, byte[] cuerpo) throws IOException {
        JSONObject peticion = new JSONObject(new String(cuerpo, StandardCharsets.UTF_8));
        String empresa = nombreSeguro(peticion.get("clave_empresa").toString());
        String nombreArchivo = peticion.getString("nombre_archivo");
        Path nombres = base.resolve("registros").resolve(empresa).resolve("nombres.txt");
        Files.createDirectories(nombres.getParent());
        if (Files.exists(nombres) && Files.readAllLines(nombres).contains(nombreArchivo)) {
            responderJson(intercambio, 409, new JSONObject().put("respuesta", "Archivo duplicado"));
            return;
        }
        Files.writeString(nombres, nombreArchivo + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        String identificador = empresa + "." + peticion.getString("clave_operacion").replaceAll("[^A-Za-z0-9.]", "-")
                + "." + LocalDateTime.now().format(MARCA) + String.format("%04d", consecutivo.incrementAndGet() % 10000);
        String rutaPeticion = "recibidos/" + empresa + "/" + identificador;
        Files.createDirectories(base.resolve(rutaPeticion));
        peticion.put("identificador_unico", identificador);
        anotar(empresa, "identificadores.jsonl", peticion);
        responderJson(intercambio, 200, new JSONObject().put("respuesta", "Identificador asignado")
                .put("identificador_unico", identificador).put("ruta_archivo_peticion", rutaPeticion));
    }

    /** Guarda el .gz recibido bajo su identificador y deja a un lado el original descifrado con las llaves del servidor. */
    private void envioArchivo(HttpExchange intercambio, byte[] cuerpo) throws Exception {
        Map<String, Map.Entry<String, byte[]>> partes = leerPartes(intercambio, cuerpo);
        String identificador = nombreSeguro(new JSONObject(new String(partes.get("metadata").getValue(),
                StandardCharsets.UTF_8)).getString("identificador_unico"));
        String empresa = identificador.substring(0, identificador.indexOf('.'));
        Path carpeta = base.resolve("recibidos").resolve(empresa).resolve(identificador);
        if (!Files.isDirectory(carpeta)) {
            responderJson(intercambio, 400, new JSONObject().put("error", "Identificador no asignado: " + identificador));
            return;
        }
        Map.Entry<String, byte[]> archivo = partes.get("archivo_fisico");
        String nombre = nombreSeguro(archivo.getKey());
        Files.write(carpeta.resolve(nombre), archivo.getValue());
        Path original = carpeta.resolve(nombre.replaceFirst("(?i)\\.gz$", ""));
        try (InputStream gzip = new GZIPInputStream(new ByteArrayInputStream(archivo.getValue()))) {
            Files.copy(gzip, original, StandardCopyOption.REPLACE_EXISTING);
        }
        File descifrado = new DesencriptadoServiceImpl(new LogServiceImpl(null, null), null).desencriptado(
                original.toFile(), rutaAjuste("cliente.certificado").toString(), ajuste("firma.pass.cifrado"), empresa,
                ajuste("security.algoritmo.encriptado.firma"), ajuste("security.algoritmo.encriptado.simetrico"),
                ajuste("security.checksum.algorithm"), rutaAjuste("firma.contenedor").toString(),
                rutaAjuste("firma.contenedor.pass").toString());
        if (descifrado == null) {
            Files.move(original, carpeta.resolve(original.getFileName() + ".no-descifrado"), StandardCopyOption.REPLACE_EXISTING);
        }
        anotar(empresa, "recibidos.jsonl", new JSONObject().put("identificador_unico", identificador)
                .put("archivo", nombre).put("descifrado_y_firma_valida", descifrado != null));
        responderJson(intercambio, 200, new JSONObject().put("respuesta", "Recepción exitosa"));
    }

    /** Anota la trazabilidad; un estatus de "depositada en buzón" saca del buzón el archivo entregado. */
    private void trazabilidad(HttpExchange intercambio, byte[] cuerpo) throws IOException {
        JSONObject peticion = new JSONObject(new String(cuerpo, StandardCharsets.UTF_8));
        String identificador = peticion.optString("identificador_unico");
        Optional<Path> lote = esNombreSeguro(identificador) ? buscarLote(identificador) : Optional.empty();
        String prefijo = identificador.contains(".") ? identificador.substring(0, identificador.indexOf('.')) : "";
        String empresa = lote.map(l -> l.getParent().getFileName().toString())
                .orElse(esNombreSeguro(prefijo) ? prefijo : "sin-empresa");
        String respuesta = peticion.optString("nombre_archivo_respuesta");
        if (lote.isPresent() && esNombreSeguro(respuesta)
                && ESTATUS_ENTREGADO.contains(peticion.optInt("clave_estatus_archivo_agente"))) {
            Optional<Path> archivo = buscarEnLote(lote.get(), respuesta);
            if (archivo.isPresent()) {
                Path destino = base.resolve("entregados").resolve(base.resolve("outbox").relativize(archivo.get()));
                Files.createDirectories(destino.getParent());
                Files.move(archivo.get(), destino, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        anotar(empresa, "trazabilidad.jsonl", peticion);
        responderJson(intercambio, 200, new JSONObject().put("respuesta", "Registro exitoso"));
    }

    private void logErrores(HttpExchange intercambio, byte[] cuerpo) throws IOException {
        JSONObject registro;
        if (String.valueOf(intercambio.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/")) {
            Map<String, Map.Entry<String, byte[]>> partes = leerPartes(intercambio, cuerpo);
            registro = new JSONObject(new String(partes.get("metadata").getValue(), StandardCharsets.UTF_8));
            Map.Entry<String, byte[]> archivo = partes.get("archivo_fisico");
            Path destino = base.resolve("registros").resolve(nombreSeguro(registro.get("clave_empresa").toString()))
                    .resolve("logs").resolve(nombreSeguro(archivo.getKey()));
            Files.createDirectories(destino.getParent());
            Files.write(destino, archivo.getValue());
            registro.put("archivo_log", base.relativize(destino).toString());
        } else {
            registro = new JSONObject(new String(cuerpo, StandardCharsets.UTF_8));
        }
        anotar(nombreSeguro(registro.get("clave_empresa").toString()), "logErrores.jsonl", registro);
        responderJson(intercambio, 200, new JSONObject().put("respuesta", "Registro exitoso"));
    }

    /**
     * Lista el buzón outbox/EMPRESA/IDENTIFICADOR/TIPO/ARCHIVO. Un archivo que ya termina en .gz se
     * lista sin esa extensión y se entrega tal cual.
     */
    private void consultaArchivos(HttpExchange intercambio, byte[] cuerpo) throws IOException {
        JSONObject peticion = new JSONObject(new String(cuerpo, StandardCharsets.UTF_8));
        Path buzon = base.resolve("outbox").resolve(nombreSeguro(peticion.get("clave_empresa").toString()));
        JSONArray lista = new JSONArray();
        if (peticion.optInt("clave_estatus_archivo") == ESTATUS_DISPONIBLE && Files.isDirectory(buzon)) {
            try (Stream<Path> lotes = Files.list(buzon)) {
                for (Path lote : lotes.filter(Files::isDirectory).sorted().toList()) {
                    JSONArray nombres = new JSONArray();
                    try (Stream<Path> archivos = Files.walk(lote, 2)) {
                        archivos.filter(a -> Files.isRegularFile(a) && a.getNameCount() - lote.getNameCount() == 2).sorted()
                                .forEach(a -> nombres.put(new JSONObject()
                                        .put("nombre_archivo", a.getFileName().toString().replaceFirst("(?i)\\.gz$", ""))
                                        .put("tipo_archivo", a.getParent().getFileName().toString())));
                    }
                    if (!nombres.isEmpty()) {
                        lista.put(new JSONObject().put("identificador_unico", lote.getFileName().toString())
                                .put("ruta_archivo_respuesta", base.relativize(lote).toString())
                                .put("clave_estatus_archivo", ESTATUS_DISPONIBLE).put("nombre_archivos", nombres));
                    }
                }
            }
        }
        responderJson(intercambio, 200, new JSONObject().put("lista_archivos_respuesta", lista));
    }

    /** Entrega un archivo del buzón: gzip del formato cifrado para el certificado del cliente, firmado con la llave del servidor. */
    private void recepcionArchivo(HttpExchange intercambio, byte[] cuerpo) throws Exception {
        JSONObject peticion = new JSONObject(new String(cuerpo, StandardCharsets.UTF_8));
        String nombre = nombreSeguro(peticion.getString("nombre_archivo"));
        Optional<Path> lote = buscarLote(nombreSeguro(peticion.getString("identificador_unico")));
        Optional<Path> archivo = lote.flatMap(l -> buscarEnLote(l, nombre));
        if (archivo.isEmpty()) {
            responderJson(intercambio, 404, new JSONObject().put("error", "Archivo no encontrado: " + nombre));
        } else if (archivo.get().getFileName().toString().equals(nombre + ".gz")) {
            responderArchivo(intercambio, archivo.get().toFile(), "nombre_archivo", nombre);
        } else {
            File cifrado = cifrarParaCliente(archivo.get().toFile(), lote.get().getParent().getFileName().toString(), false);
            File gzip = new Zip().comprimirArchivo(cifrado, nombre);
            responderArchivo(intercambio, gzip, "nombre_archivo", nombre);
            Files.delete(cifrado.toPath());
            Files.delete(gzip.toPath());
        }
    }

    /** Compara los hashes SHA-512 del agente con la carpeta componentes/; "NONE" donde son iguales o no hay componente. */
    private void validarVersion(HttpExchange intercambio, byte[] cuerpo) throws Exception {
        JSONObject peticion = new JSONObject(new String(cuerpo, StandardCharsets.UTF_8));
        JSONArray respuesta = new JSONArray();
        JSONArray componentes = peticion.getJSONArray("lista_componente_hash");
        for (int i = 0; i < componentes.length(); i++) {
            String nombre = componentes.getJSONObject(i).getString("nombre_componente");
            Path componente = base.resolve("componentes").resolve(nombreSeguro(nombre));
            String hash = "NONE";
            if (Files.isRegularFile(componente)) {
                String servidor = HexFormat.of().formatHex(
                        CheckSumUtils.createChecksumWithFile(componente.toFile(), CheckSumUtils.ALGORITHM_HASH));
                hash = servidor.equalsIgnoreCase(componentes.getJSONObject(i).optString("hash_componente")) ? "NONE" : servidor;
            }
            respuesta.put(new JSONObject().put("nombre_componente", nombre).put("hash_componente", hash)
                    .put("sistema_operativo", peticion.optString("sistema_operativo")).put("version", ajuste("componentes.version")));
        }
        anotar(nombreSeguro(peticion.get("clave_empresa").toString()), "componentes.jsonl", peticion.put("respuesta", respuesta));
        responderJson(intercambio, 200, new JSONObject().put("lista_nombre_componentes_actualizar", respuesta));
    }

    private void descargaComponente(HttpExchange intercambio, byte[] cuerpo) throws IOException {
        JSONObject peticion = new JSONObject(new String(cuerpo, StandardCharsets.UTF_8));
        String nombre = nombreSeguro(peticion.getString("nombre_componente"));
        Path componente = base.resolve("componentes").resolve(nombre);
        if (!Files.isRegularFile(componente)) {
            responderJson(intercambio, 404, new JSONObject().put("error", "Componente no encontrado: " + nombre));
            return;
        }
        anotar(nombreSeguro(peticion.get("clave_empresa").toString()), "componentes.jsonl", peticion.put("descargado", true));
        responderArchivo(intercambio, componente.toFile(), "nombre_componente", nombre);
    }

    private void registrar(HttpExchange intercambio, byte[] cuerpo, String registro) throws IOException {
        JSONObject peticion = new JSONObject(new String(cuerpo, StandardCharsets.UTF_8));
        anotar(nombreSeguro(peticion.get("clave_empresa").toString()), registro, peticion);
        responderJson(intercambio, 200, new JSONObject().put("respuesta", "Registro exitoso"));
    }

    // ---------------------------------------------------------------- apoyo

    /** Un nombre que viene de la red solo puede nombrar un archivo dentro de su carpeta. */
    private static boolean esNombreSeguro(String nombre) {
        return nombre != null && !nombre.isBlank() && !nombre.contains("/") && !nombre.contains("\\") && !nombre.startsWith("..");
    }

    private static String nombreSeguro(String nombre) {
        if (!esNombreSeguro(nombre)) {
            throw new IllegalArgumentException("Nombre no válido: " + nombre);
        }
        return nombre;
    }

    private synchronized void anotar(String empresa, String archivo, JSONObject registro) throws IOException {
        Path destino = base.resolve("registros").resolve(empresa).resolve(archivo);
        Files.createDirectories(destino.getParent());
        Files.writeString(destino, registro.put("registrado", LocalDateTime.now().withNano(0).toString()) + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private Optional<Path> buscarLote(String identificador) throws IOException {
        try (Stream<Path> empresas = Files.list(base.resolve("outbox"))) {
            return empresas.map(e -> e.resolve(identificador)).filter(Files::isDirectory).findFirst();
        }
    }

    private static Optional<Path> buscarEnLote(Path lote, String nombre) {
        try (Stream<Path> tipos = Files.list(lote)) {
            return tipos.flatMap(t -> Stream.of(t.resolve(nombre), t.resolve(nombre + ".gz")))
                    .filter(Files::isRegularFile).findFirst();
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    /** Lee las partes multipart (mixed o form-data) con el lector de Spring: nombre de la parte -> (nombre de archivo, bytes). */
    private static Map<String, Map.Entry<String, byte[]>> leerPartes(HttpExchange intercambio, byte[] cuerpo) {
        HttpHeaders cabeceras = new HttpHeaders();
        cabeceras.setContentType(MediaType.parseMediaType(intercambio.getRequestHeaders().getFirst("Content-Type")));
        ReactiveHttpInputMessage mensaje = new ReactiveHttpInputMessage() {
            @Override
            public HttpHeaders getHeaders() {
                return cabeceras;
            }

            @Override
            public Flux<DataBuffer> getBody() {
                return Flux.just(DefaultDataBufferFactory.sharedInstance.wrap(cuerpo));
            }
        };
        Map<String, Map.Entry<String, byte[]>> partes = new HashMap<>();
        for (Part parte : new DefaultPartHttpMessageReader().read(ResolvableType.forClass(Part.class), mensaje, Map.of())
                .collectList().block()) {
            byte[] datos = DataBufferUtils.join(parte.content()).map(buffer -> {
                byte[] bytes = new byte[buffer.readableByteCount()];
                buffer.read(bytes);
                DataBufferUtils.release(buffer);
                return bytes;
            }).blockOptional().orElse(new byte[0]);
            String archivo = parte.headers().getContentDisposition().getFilename();
            partes.put(parte.name(), new AbstractMap.SimpleEntry<>(archivo == null ? "" : archivo, datos));
        }
        return partes;
    }

    /**
     * Cifra un archivo como lo hace el agente al enviar, con los papeles de las llaves al revés: la
     * llave simétrica va para el certificado del cliente y la firma es del servidor (o de una llave
     * ajena recién hecha, para probar el rechazo de firma).
     */
    private File cifrarParaCliente(File archivo, String empresa, boolean firmaAjena) throws Exception {
        String contenedor = rutaAjuste("firma.contenedor").toString();
        String contenedorPass = rutaAjuste("firma.contenedor.pass").toString();
        String passCifrado = ajuste("firma.pass.cifrado");
        if (firmaAjena) {
            RSA rsa = new RSA();
            KeyPair ajena = rsa.createKey(2048);
            contenedor = File.createTempFile("ajena", ".pem").getPath();
            contenedorPass = File.createTempFile("ajena", ".pass").getPath();
            rsa.storeKey(ajena.getPrivate(), contenedor, passCifrado.toCharArray(), contenedorPass,
                    passCifrado.toCharArray(), ajuste("security.algoritmo.encriptado.simetrico"));
        }
        return new EncriptadoServiceImpl(null, null).encriptado(archivo, rutaAjuste("cliente.certificado").toString(),
                passCifrado, empresa, ajuste("security.algoritmo.encriptado.firma"),
                ajuste("security.algoritmo.encriptado.simetrico"), ajuste("security.checksum.algorithm"),
                contenedor, contenedorPass);
    }

    /** cifrar AJUSTES EMPRESA SALIDA [--firma-ajena] ENTRADA...: SALIDA .gz (un archivo), .zip (varios) o cifrado simple. */
    private static void cifrar(String[] args) throws Exception {
        ServidorSustituto servidor = new ServidorSustituto(Path.of(args[1]));
        Path salida = Path.of(args[3]);
        boolean firmaAjena = args[4].equals("--firma-ajena");
        List<String> entradas = List.of(args).subList(firmaAjena ? 5 : 4, args.length);
        String nombreSalida = salida.getFileName().toString().toLowerCase();
        if (nombreSalida.endsWith(".zip")) {
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(salida))) {
                for (String entrada : entradas) {
                    File cifrado = servidor.cifrarParaCliente(new File(entrada), args[2], firmaAjena);
                    zip.putNextEntry(new ZipEntry(Path.of(entrada).getFileName().toString()));
                    Files.copy(cifrado.toPath(), zip);
                    zip.closeEntry();
                }
            }
        } else {
            File cifrado = servidor.cifrarParaCliente(new File(entradas.get(0)), args[2], firmaAjena);
            File resultado = nombreSalida.endsWith(".gz") ? new Zip().comprimirArchivo(cifrado, nombreSalida) : cifrado;
            Files.move(resultado.toPath(), salida, StandardCopyOption.REPLACE_EXISTING);
        }
        bitacora("Escrito " + salida.toAbsolutePath() + (firmaAjena ? " (firmado con una llave ajena)" : ""));
    }

    // ---------------------------------------------------------------- SFTP

    /** SFTP de sshd sobre la carpeta sftp/, con ingreso solo por llave pública del usuario de los ajustes. */
    private void iniciarSftp() throws IOException {
        String usuario = ajuste("sftp.usuario");
        PublickeyAuthenticator autorizadas = new AuthorizedKeysAuthenticator(rutaAjuste("sftp.autorizadas"));
        servidorSftp = SshServer.setUpDefaultServer();
        servidorSftp.setHost(InetAddress.getLoopbackAddress().getHostAddress());
        servidorSftp.setPort(Integer.parseInt(ajuste("puerto.sftp")));
        servidorSftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(rutaAjuste("sftp.llave.host")));
        servidorSftp.setPublickeyAuthenticator((nombre, llave, sesion) ->
                usuario.equals(nombre) && autorizadas.authenticate(nombre, llave, sesion));
        servidorSftp.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        servidorSftp.setFileSystemFactory(new VirtualFileSystemFactory(base.resolve("sftp")));
        servidorSftp.start();
    }
}
