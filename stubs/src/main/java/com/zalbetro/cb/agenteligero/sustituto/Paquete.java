/*
 * STAND-IN (sustituto): this class plays the remote side that prepares a customer bundle. It is
 * not part of the product. Every key, certificate and secret is made fresh when it runs; nothing
 * here is meant to be committed.
 */
package com.zalbetro.cb.agenteligero.sustituto;

import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.Configuracion;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EndpointEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.ParametroSistemaEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaEmpresa;
import com.zalbetro.cb.agenteligero.comunesagente.security.RSA;
import com.zalbetro.cb.agenteligero.comunesagente.security.SecurityUtilities;
import com.zalbetro.cb.agenteligero.comunesagente.services.LogServiceImpl;
import com.zalbetro.cb.agenteligero.comunesagente.services.ParametriaServiceImpl;
import com.zalbetro.cb.agenteligero.comunesagente.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.apache.commons.ssl.OpenSSL;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uso: {@code Paquete CARPETA [RAIZ_DEL_PROYECTO]}. Deja en CARPETA el paquete que el instalador
 * espera (bin/, conf/, security/), en CARPETA-cliente la llave .key (PKCS#8 cifrado), el .cer y la
 * contraseña que pide el instalador, y en CARPETA-servidor los ajustes y datos del servidor
 * sustituto.
 */
public class Paquete {

    private static final String EMPRESA = "100200";
    private static final String PUERTO_AUTENTICACION = System.getProperty("sustituto.puerto.autenticacion", "9443");
    private static final String PUERTO_SERVICIOS = System.getProperty("sustituto.puerto.servicios", "9444");
    private static final String PUERTO_SFTP = System.getProperty("sustituto.puerto.sftp", "2222");
    private static final String ALGORITMO_FIRMA = "RSA/ECB/PKCS1Padding";
    private static final String ALGORITMO_SIMETRICO = "aes-256-cbc";
    private static final String ALGORITMO_PKCS8 = "PBEWithSHA1AndDESede";
    private static final String LLAVE_SFTP = "UGSFTPCB_priv.ppk";
    private static final String ALMACEN_LLAVE_SFTP = "keystore.p12";
    private static final String ALMACEN_CONFIANZA = "certificados_servidor.jks";
    private static final String CERTIFICADO_SERVIDOR = "cert-inter.cer";
    private static final long DIA = 24L * 60 * 60 * 1000;
    private static final SecureRandom AZAR = new SecureRandom();
    private static final Map<EndpointEnum, String> RUTAS = new LinkedHashMap<>();

    static {
        RUTAS.put(EndpointEnum.ENDPOINT_AUTENTICACION, "/oauth/token");
        RUTAS.put(EndpointEnum.ENDPOINT_CONSULTA_PING_SERVICIOS, "/agente/ping");
        RUTAS.put(EndpointEnum.ENDPOINT_PARAMETRIA, "/agente/parametria");
        RUTAS.put(EndpointEnum.ENDPOINT_OBTENER_UUID, "/agente/identificador");
        RUTAS.put(EndpointEnum.ENDPOINT_ENVIO_ARCHIVO, "/agente/archivos/envio");
        RUTAS.put(EndpointEnum.ENDPOINT_TRAZABILIDAD, "/agente/trazabilidad");
        RUTAS.put(EndpointEnum.ENDPOINT_LOG_ERRORERS, "/agente/log-errores");
        RUTAS.put(EndpointEnum.ENDPOINT_CONSULTA_ARCHIVOS_ESTATUS, "/agente/archivos/estatus");
        RUTAS.put(EndpointEnum.ENDPOINT_RECEPCION_ARCHIVOS, "/agente/archivos/recepcion");
        RUTAS.put(EndpointEnum.ENDPOINT_VALIDAR_VERSION_AGENTE, "/agente/version/validar");
        RUTAS.put(EndpointEnum.ENDPOINT_DESCARGA_COMPONENTES, "/agente/componentes/descarga");
        RUTAS.put(EndpointEnum.ENDPOINT_REGISTRO_VERSION_AGENTE, "/agente/version/registro");
    }

    private final Path paquete;
    private final Path servidor;
    private final Path cliente;
    private final Path raiz;

    public Paquete(Path paquete, Path raiz) {
        this.paquete = paquete.toAbsolutePath().normalize();
        this.servidor = this.paquete.resolveSibling(this.paquete.getFileName() + "-servidor");
        this.cliente = this.paquete.resolveSibling(this.paquete.getFileName() + "-cliente");
        this.raiz = raiz.toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
        if (args.length < 1) {
            System.err.println("uso: Paquete CARPETA [RAIZ_DEL_PROYECTO]");
            System.exit(2);
        }
        new Paquete(Path.of(args[0]), Path.of(args.length > 1 ? args[1] : ".")).crear();
    }

    public void crear() throws Exception {
        for (Path carpeta : new Path[]{paquete, servidor, cliente}) {
            if (Files.isDirectory(carpeta)) {
                try (Stream<Path> contenido = Files.list(carpeta)) {
                    if (contenido.findAny().isPresent()) {
                        throw new IOException("La carpeta ya existe y no está vacía: " + carpeta);
                    }
                }
            }
        }
        Path security = paquete.resolve("security");
        for (Path carpeta : new Path[]{paquete.resolve("bin"), paquete.resolve("conf"), security, cliente,
                servidor.resolve("parametria"), servidor.resolve("outbox").resolve(EMPRESA), servidor.resolve("entregados"),
                servidor.resolve("componentes"), servidor.resolve("sftp").resolve("edc"), servidor.resolve("registros"),
                servidor.resolve("recibidos")}) {
            Files.createDirectories(carpeta);
        }
        RSA rsa = new RSA();
        Map<String, String> ajustes = new LinkedHashMap<>();
        ajustes.put("puerto.autenticacion", PUERTO_AUTENTICACION);
        ajustes.put("puerto.servicios", PUERTO_SERVICIOS);
        ajustes.put("puerto.sftp", PUERTO_SFTP);

        // TLS del servidor: su certificado nombra localhost y va al almacén de confianza del agente.
        KeyPair tls = rsa.createKey(2048);
        X509Certificate certificadoTls = certificado(tls, "CN=localhost", true);
        String passTls = secreto();
        KeyStore almacenTls = KeyStore.getInstance("PKCS12");
        almacenTls.load(null, null);
        almacenTls.setKeyEntry("sustituto", tls.getPrivate(), passTls.toCharArray(), new Certificate[]{certificadoTls});
        guardar(almacenTls, servidor.resolve("tls.p12"), passTls);
        String passConfianza = secreto();
        KeyStore confianza = KeyStore.getInstance("JKS");
        confianza.load(null, null);
        confianza.setCertificateEntry("sustituto", certificadoTls);
        guardar(confianza, security.resolve(ALMACEN_CONFIANZA), passConfianza);
        ajustes.put("tls.almacen", "tls.p12");
        ajustes.put("tls.pass", passTls);

        // Llave de firma del servidor, en el mismo contenedor que el instalador hace para el cliente.
        KeyPair firma = rsa.createKey(2048);
        escribirPem(certificado(firma, "CN=Servidor sustituto", false), servidor.resolve("servidor.cer"));
        Files.copy(servidor.resolve("servidor.cer"), security.resolve(CERTIFICADO_SERVIDOR));
        String passFirma = secreto();
        rsa.storeKey(firma.getPrivate(), servidor.resolve("llave_servidor.pem").toString(), secreto().toCharArray(),
                servidor.resolve("llave_servidor.pass").toString(), passFirma.toCharArray(), ALGORITMO_SIMETRICO);

        // Llave y certificado del cliente, como los entrega quien prepara el paquete.
        KeyPair llaveCliente = rsa.createKey(2048);
        X509Certificate certificadoCliente = certificado(llaveCliente, "CN=Cliente " + EMPRESA, false);
        String nombreCliente = "cliente_" + EMPRESA;
        escribirPem(certificadoCliente, cliente.resolve(nombreCliente + ".cer"));
        Files.copy(cliente.resolve(nombreCliente + ".cer"), servidor.resolve("cliente.cer"));
        String passCliente = secreto();
        Files.write(cliente.resolve(nombreCliente + ".key"), pkcs8Cifrado(llaveCliente.getPrivate(), passCliente.toCharArray()));
        Files.writeString(cliente.resolve(nombreCliente + ".pass.txt"), passCliente + "\n");

        // Llave SFTP: PEM RSA cifrado como lo lee DecryptedPpk, con su llave AES en un PKCS12.
        KeyPair sftp = rsa.createKey(2048);
        Key llaveAes = SecurityUtilities.generarLlaveSimetrica();
        try (InputStream cifrado = OpenSSL.encrypt("AES-256-CBC", llaveAes.getEncoded(),
                "0000000000000000".getBytes(StandardCharsets.UTF_8), new ByteArrayInputStream(pem(sftp.getPrivate())));
             OutputStream salida = Files.newOutputStream(security.resolve(LLAVE_SFTP))) {
            FileUtils.copy(cifrado, salida, true);
        }
        String passJks = secreto();
        KeyStore almacenSftp = KeyStore.getInstance("PKCS12");
        almacenSftp.load(null, null);
        almacenSftp.setEntry("KeyAesPpk", new KeyStore.SecretKeyEntry(new SecretKeySpec(
                llaveAes.getEncoded(), "AES")), new KeyStore.PasswordProtection(passJks.toCharArray()));
        guardar(almacenSftp, security.resolve(ALMACEN_LLAVE_SFTP), passJks);
        Files.writeString(servidor.resolve("sftp_autorizadas"), PublicKeyEntry.toString(sftp.getPublic()) + "\n");

        String clienteId = "agente-" + EMPRESA;
        String tokenBasico = Base64.getEncoder().encodeToString((clienteId + ":" + secreto()).getBytes(StandardCharsets.UTF_8));
        String usuario = "usuario" + EMPRESA;
        String passUsuario = secreto();
        String usuarioSftp = "edc" + EMPRESA;
        ajustes.put("autenticacion.client_id", clienteId);
        ajustes.put("autenticacion.token_basico", tokenBasico);
        ajustes.put("autenticacion.usuario", usuario);
        ajustes.put("autenticacion.pass", passUsuario);
        ajustes.put("token.secreto", secreto());
        ajustes.put("token.minutos", "60");
        ajustes.put("firma.contenedor", "llave_servidor.pem");
        ajustes.put("firma.contenedor.pass", "llave_servidor.pass");
        ajustes.put("firma.pass.cifrado", passFirma);
        ajustes.put("cliente.certificado", "cliente.cer");
        ajustes.put("security.algoritmo.encriptado.firma", ALGORITMO_FIRMA);
        ajustes.put("security.algoritmo.encriptado.simetrico", ALGORITMO_SIMETRICO);
        ajustes.put("security.checksum.algorithm", "SHA-512");
        ajustes.put("sftp.usuario", usuarioSftp);
        ajustes.put("sftp.autorizadas", "sftp_autorizadas");
        ajustes.put("sftp.llave.host", "sftp_host.ser");
        ajustes.put("componentes.version", "1.0.6");
        RUTAS.forEach((endpoint, ruta) -> ajustes.put(endpoint.getNombreServicio(), ruta));
        StringBuilder texto = new StringBuilder("# Ajustes del servidor sustituto (stand-in), hechos por Paquete\n");
        ajustes.forEach((llave, valor) -> texto.append(llave).append('=').append(valor).append('\n'));
        Files.writeString(servidor.resolve("servidor.properties"), texto);

        // Parametría de la empresa, con la forma que lee ParametriaEmpresa(JSONObject).
        Map<String, String> parametros = new LinkedHashMap<>();
        parametros.put(ParametroSistemaEnum.NUMERO_INTENTOS.getClave(), "3");
        parametros.put(ParametroSistemaEnum.CORREO_ELECTRONICO_NEGOCIO.getClave(), "soporte@localhost");
        parametros.put(ParametroSistemaEnum.HORARIO_OPERACION.getClave(), "00:00-23:59");
        parametros.put(ParametroSistemaEnum.FRECUENCIA_ACTUALIZACION.getClave(), "5");
        for (ParametroSistemaEnum nombre : new ParametroSistemaEnum[]{ParametroSistemaEnum.NOMBRE_SERVIDOR_INTERNET,
                ParametroSistemaEnum.NOMBRE_SERVIDOR_VPN, ParametroSistemaEnum.IP_SERVIDOR_SFTP}) {
            parametros.put(nombre.getClave(), "localhost");
        }
        parametros.put(ParametroSistemaEnum.PUERTO_SERVIDOR_AUTH_INTERNET.getClave(), PUERTO_AUTENTICACION);
        parametros.put(ParametroSistemaEnum.PUERTO_SERVIDOR_SERVICIOS_INTERNET.getClave(), PUERTO_SERVICIOS);
        parametros.put(ParametroSistemaEnum.PUERTO_SERVIDOR_AUTH_VPN.getClave(), PUERTO_AUTENTICACION);
        parametros.put(ParametroSistemaEnum.PUERTO_SERVIDOR_SERVICIOS_VPN.getClave(), PUERTO_SERVICIOS);
        parametros.put(ParametroSistemaEnum.CLAVE_CLIENTE_AUTENTICACION.getClave(),
                Base64.getEncoder().encodeToString(clienteId.getBytes(StandardCharsets.UTF_8)));
        parametros.put(ParametroSistemaEnum.TOKEN_BASICO_AUTENTICACION.getClave(), tokenBasico);
        parametros.put(ParametroSistemaEnum.USUARIO_SFTP.getClave(), usuarioSftp);
        parametros.put(ParametroSistemaEnum.PUERTO_SERVIDOR_SFTP.getClave(), PUERTO_SFTP);
        parametros.put(ParametroSistemaEnum.DIRECTORIO_ENTRADA_SFTP.getClave(), "/edc");
        parametros.put(ParametroSistemaEnum.EXPRESION_REGULAR_SFTP.getClave(), ".*[.]ZIP");
        parametros.put(ParametroSistemaEnum.STRICT_HOST_KEY_CHECKING_SFTP.getClave(), "no");
        parametros.put(ParametroSistemaEnum.NOMBRE_LLAVE_ACCESO_SFTP.getClave(), LLAVE_SFTP);
        parametros.put(ParametroSistemaEnum.NOMBRE_JKS_ACCESO_LLAVE_SFTP.getClave(), ALMACEN_LLAVE_SFTP);
        parametros.put(ParametroSistemaEnum.PASS_ARCHIVO_JKS.getClave(),
                Base64.getEncoder().encodeToString(passJks.getBytes(StandardCharsets.UTF_8)));
        parametros.put(ParametroSistemaEnum.FRECUENCIA_DEPURACION_HISTORICOS.getClave(), "30");
        parametros.put(ParametroSistemaEnum.CLAVE_OPERACION_INVALIDOS.getClave(), "SER.NID");
        RUTAS.forEach((endpoint, ruta) -> parametros.put(endpoint.getNombreServicio(), ruta));
        JSONArray parametrosSistema = new JSONArray();
        parametros.forEach((nombre, valor) -> parametrosSistema.put(new JSONObject().put("nombre_parametro", nombre).put("valor", valor)));
        JSONObject parametria = new JSONObject()
                .put("instala_agente", "true").put("actualizacion_automatica", "true")
                .put("correo_empresa", "empresa" + EMPRESA + "@localhost").put("clave_compactado", "GZIP")
                .put("clave_encriptado", "RSA").put("clave_transmision", "INTERNET").put("estatus_empresa", "1")
                .put("parametros_sistema", parametrosSistema)
                .put("servicios_contratados", new JSONArray()
                        .put(new JSONObject().put("clave_servicio", "DOM")).put(new JSONObject().put("clave_servicio", "EDC")))
                .put("subservicios_contratados", new JSONArray()
                        .put(new JSONObject().put("clave_servicio", "DOM").put("clave_subservicio", "ENV"))
                        .put(new JSONObject().put("clave_servicio", "EDC").put("clave_subservicio", "PDF")))
                .put("nomenclatura_nombre_archivos", new JSONArray().put(new JSONObject()
                        .put("clave_servicio", "DOM").put("clave_subservicio", "ENV").put("nombre_archivo", "PAGOS")
                        .put("expresion_regular", "^PAGOS[0-9]{6}_[0-9]{8}_[0-9]{3}[.]TXT$").put("extension", "TXT")
                        .put("patron", "[NOMBRE_ARCHIVO;5],[CLAVE_EMPRESA;6],[SEPARADOR;1],[AAAAMMDD;1],[SEPARADOR;1],[000]")))
                .put("estatus_subservicios", new JSONArray()
                        .put(new JSONObject().put("clave_subservicio", "ENV").put("estatus", "A"))
                        .put(new JSONObject().put("clave_subservicio", "PDF").put("estatus", "A")))
                .put("horario_servicios", new JSONArray()
                        .put(new JSONObject().put("clave_servicio", "DOM").put("horario_inicio", "00:00")
                                .put("horario_fin", "23:59").put("dias_operacion", "1,2,3,4,5,6,7")));
        Files.writeString(servidor.resolve("parametria").resolve(EMPRESA + ".json"), parametria.toString(2));

        // Propiedades del paquete, cifradas por el propio servicio de parametría del agente.
        String hoy = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        Properties local = new Properties();
        local.setProperty("clave.empresa", EMPRESA);
        local.setProperty("autenticacion.usuario", usuario);
        local.setProperty("autenticacion.pass", passUsuario);
        local.setProperty("autenticacion.token", "");
        local.setProperty("primera.instalacion", "true");
        local.setProperty("configuracion.frecuencia.envio", "1");
        local.setProperty("configuracion.frecuencia.recepcion", "1");
        local.setProperty("configuracion.frecuencia.depuracion", "1");
        local.setProperty("configuracion.ultima.fecha.depuracion", hoy);
        local.setProperty("configuracion.modo.ejecucion", "AUTOMATICA");
        local.setProperty("security.encription.password.files", secreto());
        local.setProperty("vigencia.certificado.cecoban", new SimpleDateFormat("dd/MM/yyyy").format(certificadoCliente.getNotAfter()));
        local.setProperty("conexion.security.private.cecoban.key", nombreCliente + ".key");
        Properties conexion = new Properties();
        conexion.setProperty("directorio.agente", "/ConexionZalbetro7.0");
        conexion.setProperty("directorio.rutaBinLib", "bin/");
        conexion.setProperty("directorio.rutaBinUpdate", "updates/");
        conexion.setProperty("directorio.rutaConf", "conf/");
        conexion.setProperty("directorio.rutaLogs", "logs/");
        conexion.setProperty("directorio.rutaSecurity", "security/");
        conexion.setProperty("directorio.envio", "envio/");
        conexion.setProperty("directorio.envioHistoricos", "envioHistoricos/");
        conexion.setProperty("directorio.recepcion", "recepcion/");
        conexion.setProperty("directorio.rspldCompnts", "respaldoComponentes/");
        conexion.setProperty("directorio.rspldArch", "respaldoArchivos/");
        conexion.setProperty("directorio.rspldArchRecibidos", "respaldoArchivosRecibidos/");
        conexion.setProperty("agente.version", "1.0.5");
        conexion.setProperty("frecuencia.envio", "1");
        conexion.setProperty("conexion.contenedor.llave", "llave_cliente.pem");
        conexion.setProperty("conexion.contenedor.detclav.llave", "llave_cliente.pass");
        conexion.setProperty("conexion.security.public.zalbetro.key", CERTIFICADO_SERVIDOR);
        conexion.setProperty("conexion.sftp.llave.privada", LLAVE_SFTP);
        conexion.setProperty("conexion.almacen.certificados.servidor", ALMACEN_CONFIANZA);
        conexion.setProperty("conexion.pass.certificados.servidor", passConfianza);
        conexion.setProperty("security.checksum.algorithm", "SHA-512");
        conexion.setProperty("security.algoritmo.encriptado.firma", ALGORITMO_FIRMA);
        conexion.setProperty("security.algoritmo.encriptado.simetrico", ALGORITMO_SIMETRICO);
        conexion.setProperty("parametria.estatus.servicios", "[]");
        ConfiguracionGlobal configuracion = new ConfiguracionGlobal(new Configuracion(conexion, local));
        configuracion.setParametriaEmpresa(new ParametriaEmpresa(parametria));
        ParametriaServiceImpl servicioParametria = new ParametriaServiceImpl(null, null, new LogServiceImpl(null, null));
        servicioParametria.setConfiguracion(configuracion);
        servicioParametria.guardarParametriaEnCliente(paquete.toString());
        // El cifrado deja también un respaldo, que el paquete no lleva.
        try (Stream<Path> respaldo = Files.walk(paquete.resolve("respaldoComponentes"))) {
            for (Path ruta : respaldo.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(ruta);
            }
        }

        String avisoBin = copiarBin();
        System.out.println("Paquete del cliente:      " + paquete + "  (bin/, conf/, security/)");
        System.out.println("Llave del cliente:        " + cliente.resolve(nombreCliente + ".key"));
        System.out.println("Certificado del cliente:  " + cliente.resolve(nombreCliente + ".cer"));
        System.out.println("Contraseña de la llave:   " + passCliente + "  (también en " + nombreCliente + ".pass.txt)");
        System.out.println("Servidor sustituto:       " + servidor.resolve("servidor.properties"));
        System.out.println(avisoBin);
    }

    /** Copia a bin/ el agente.jar construido y el startAgente.sh de 003_agente, si existen. */
    private String copiarBin() throws IOException {
        StringBuilder aviso = new StringBuilder();
        Path jar = raiz.resolve("003_agente").resolve("target").resolve("agente.jar");
        if (Files.isRegularFile(jar)) {
            Files.copy(jar, paquete.resolve("bin").resolve("agente.jar"));
        } else {
            aviso.append("AVISO: no existe ").append(jar).append(" (construya 003_agente); bin/ queda sin agente.jar\n");
        }
        Optional<Path> script = Optional.empty();
        if (Files.isDirectory(raiz.resolve("003_agente").resolve("src"))) {
            try (Stream<Path> archivos = Files.walk(raiz.resolve("003_agente").resolve("src"))) {
                script = archivos.filter(a -> a.getFileName().toString().equals("startAgente.sh")).findFirst();
            }
        }
        if (script.isPresent()) {
            Path destino = paquete.resolve("bin").resolve("startAgente.sh");
            Files.copy(script.get(), destino);
            destino.toFile().setExecutable(true);
        } else {
            aviso.append("AVISO: no se encontró startAgente.sh en 003_agente/src; bin/ queda sin él\n");
        }
        return aviso.toString();
    }

    private static String secreto() {
        String letras = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder secreto = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            secreto.append(letras.charAt(AZAR.nextInt(letras.length())));
        }
        return secreto.toString();
    }

    private static void guardar(KeyStore almacen, Path destino, String pass) throws IOException, GeneralSecurityException {
        try (OutputStream salida = Files.newOutputStream(destino)) {
            almacen.store(salida, pass.toCharArray());
        }
    }

    /** Certificado autofirmado; el del TLS nombra localhost y 127.0.0.1 para la verificación del nombre de host. */
    @SuppressWarnings("deprecation")
    private static X509Certificate certificado(KeyPair par, String nombre, boolean paraLocalhost) throws GeneralSecurityException {
        X509V3CertificateGenerator generador = new X509V3CertificateGenerator();
        long ahora = System.currentTimeMillis();
        generador.setSerialNumber(BigInteger.valueOf(ahora).multiply(BigInteger.valueOf(1000)).add(BigInteger.valueOf(AZAR.nextInt(1000))));
        generador.setIssuerDN(new X500Principal(nombre));
        generador.setSubjectDN(new X500Principal(nombre));
        generador.setNotBefore(new Date(ahora - DIA));
        generador.setNotAfter(new Date(ahora + 365 * DIA));
        generador.setPublicKey(par.getPublic());
        generador.setSignatureAlgorithm("SHA256WithRSAEncryption");
        if (paraLocalhost) {
            generador.addExtension(X509Extensions.SubjectAlternativeName, false, new GeneralNames(new DERSequence(
                    new ASN1Encodable[]{new GeneralName(GeneralName.dNSName, "localhost"),
                            new GeneralName(GeneralName.iPAddress, "127.0.0.1")})));
        }
        return generador.generate(par.getPrivate(), RSA.BC);
    }

    private static byte[] pem(Object objeto) throws IOException {
        StringWriter texto = new StringWriter();
        try (PEMWriter escritor = new PEMWriter(texto)) {
            escritor.writeObject(objeto);
        }
        return texto.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void escribirPem(Object objeto, Path destino) throws IOException {
        Files.write(destino, pem(objeto));
    }

    /** Llave privada PKCS#8 DER cifrada con contraseña, como la lee RSA.getPrivateKeyPKCS8DER en Migracion. */
    private static byte[] pkcs8Cifrado(PrivateKey llave, char[] pass) throws GeneralSecurityException, IOException {
        byte[] sal = new byte[16];
        AZAR.nextBytes(sal);
        Cipher cifrador = Cipher.getInstance(ALGORITMO_PKCS8);
        cifrador.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(ALGORITMO_PKCS8).generateSecret(new PBEKeySpec(pass)),
                new PBEParameterSpec(sal, 2048));
        return new EncryptedPrivateKeyInfo(cifrador.getParameters(), cifrador.doFinal(llave.getEncoded())).getEncoded();
    }
}
