/*
 * Wraps a Spring WebClient bound to one base URL and sends POST, GET and DELETE requests, each
 * carrying a header set built once in the constructor. Each prepare method returns a lazy
 * ResponseSpec. The handle methods then block for the response, reject a missing response or a
 * disallowed status, and turn the body into a typed object, a temp file, or a map of named parts.
 * The public post and delete shortcuts chain one prepare call with one handle call. The only
 * mutable state is the 3xx flag, which handleHttpStatusCode reads during every handle call.
 */
package com.zalbetro.cb.agenteligero.persistencerest.commons;

import com.zalbetro.cb.agenteligero.persistencerest.exceptions.HttpRequestFailedException;
import com.zalbetro.cb.agenteligero.persistencerest.exceptions.RepositoryException;
import com.zalbetro.cb.agenteligero.persistencerest.models.http.ClienteAttachementHttpPartBody;
import com.zalbetro.cb.agenteligero.persistencerest.models.http.ClienteHttpPartBody;
import com.zalbetro.cb.agenteligero.persistencerest.models.http.HttpMultiPartBodyResponse;
import com.zalbetro.cb.agenteligero.persistencerest.models.http.HttpMultiPartFileResponse;
import com.zalbetro.cb.agenteligero.persistencerest.models.http.HttpMultiPartJSONStringBodyResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.core.ResolvableType;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.core.io.buffer.DataBufferUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ReactiveHttpInputMessage;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.MultipartBodyBuilder;
import org.springframework.http.client.reactive.ClientHttpResponse;
import org.springframework.http.client.reactive.ReactorClientHttpConnector;
import org.springframework.http.codec.multipart.DefaultPartHttpMessageReader;
import org.springframework.http.codec.multipart.Part;
import org.springframework.web.reactive.function.BodyExtractor;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.UnsupportedMediaTypeException;
import org.springframework.web.reactive.function.client.ExchangeStrategies;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientException;

import reactor.core.publisher.Flux;
import reactor.netty.http.client.HttpClient;

@SuppressWarnings({"unchecked"})
public final class ClienteHttp {
    
    private final WebClient webClient;
    
    private final HttpHeaders headers;
    
    // While false, handleHttpStatusCode raises for any status of 300 or more. The setter can
    // change it after construction, and the new value applies to later handle calls.
    private boolean ignoreHttpStatusCode300;
    
    // Raises the default codecs' in-memory limit to 10 * 1024 * 1024 = 10,485,760 bytes, so a JSON
    // or String body up to that size can be decoded.
    private final ExchangeStrategies strategies;
    
    // Builds the client with a 30 second response timeout. The stored headers start as the given
    // Content-Type, a single Accept type and a UTF-8 Accept-Charset, and the caller's headers are
    // then merged in.
    public ClienteHttp(final String url, final MediaType input_media_type, final MediaType output_media_type,
            final HttpHeaders httpHeaders) {
        this.ignoreHttpStatusCode300 = false;
        this.strategies = ExchangeStrategies.builder()
                .codecs(clientCodecConfigurer -> clientCodecConfigurer.defaultCodecs()
                        .maxInMemorySize(10 * 1024 * 1024))
                .build();
        this.webClient = WebClient.builder()
                .baseUrl(url)
                .exchangeStrategies(strategies)
                .clientConnector(new ReactorClientHttpConnector(
                        HttpClient.create().responseTimeout(Duration.ofSeconds(30))))
                .build();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(input_media_type);
        headers.setAccept(Collections.singletonList(output_media_type));
        headers.setAcceptCharset(Collections.singletonList(StandardCharsets.UTF_8));
        // addAll appends values rather than replacing them, so a caller-supplied Content-Type or
        // Accept becomes a second value for that header.
        headers.addAll(httpHeaders);
        this.headers = headers;
    }
    
    // Same setup as the other constructor, except that the only extra header is "Authorization:
    // Bearer <token>", set from the given token.
    public ClienteHttp(final String url, final MediaType input_media_type, final MediaType output_media_type,
            final String bearerToken) {
        this.ignoreHttpStatusCode300 = false;
        this.strategies = ExchangeStrategies.builder()
                .codecs(clientCodecConfigurer -> clientCodecConfigurer.defaultCodecs()
                        .maxInMemorySize(10 * 1024 * 1024))
                .build();
        this.webClient = WebClient.builder()
                .baseUrl(url)
                .exchangeStrategies(strategies)
                .clientConnector(new ReactorClientHttpConnector(
                        HttpClient.create().responseTimeout(Duration.ofSeconds(30))))
                .build();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(input_media_type);
        headers.setAccept(Collections.singletonList(output_media_type));
        headers.setAcceptCharset(Collections.singletonList(StandardCharsets.UTF_8));
        headers.setBearerAuth(bearerToken);
        this.headers = headers;
    }
    
    public <T> T postMultipartReceiveJSON(Class<T> clazz, ClienteHttpPartBody...parts) {
        return handleJSONResponse(preparePostMulitpart(parts), clazz);
    }
    
    public <T> T postJSONReceiveJSON(Map<String, Object> data, Class<T> clazz) {
        return handleJSONResponse(preparePost(data), clazz);
    }
    
    // Parts are added in array order. retrieve() only builds the spec and sends nothing, so the
    // catch covers only errors raised while building; send errors surface later in the handle
    // method.
    public WebClient.ResponseSpec preparePostMulitpart(ClienteHttpPartBody...parts) {
        MultipartBodyBuilder multipartBodyBuilder = new MultipartBodyBuilder();
        for(ClienteHttpPartBody part : parts) {
            // The exact-class check means a subclass of ClienteAttachementHttpPartBody takes the
            // plain branch, even when is_file() is true.
            if(part.is_file() && (part.getClass()==ClienteAttachementHttpPartBody.class)) {
                var file_attachment = (ClienteAttachementHttpPartBody) part;
                var filePart = new ByteArrayResource(file_attachment.getContenido());
                multipartBodyBuilder.part(part.getCampo(), filePart).filename(file_attachment.getFile_name());
            } else {
                // Non-file parts keep their declared media type, so the multipart writer encodes
                // each one with the matching codec.
                multipartBodyBuilder.part(part.getCampo(), part.getContenido(), part.getMediaType());
            }
        }
        try {
            return webClient.post()
                    .headers(headers -> headers.addAll(this.headers))
                    .bodyValue(multipartBodyBuilder.build())
                    .retrieve();
        } catch(WebClientException ex) {
            throw new HttpRequestFailedException("Error al comunicarse con el servicio: " + ex.getMessage());
        }
    }
    
    // The map is written by whichever codec matches the stored Content-Type, usually JSON.
    public WebClient.ResponseSpec preparePost(Map<String, Object> entity) {
        try {
            return webClient.post()
                    .headers(headers -> headers.addAll(this.headers))
                    .body(BodyInserters.fromValue(entity))
                    .retrieve();
        } catch(WebClientException ex) {
            throw new HttpRequestFailedException("Error al comunicarse con el servicio: " + ex.getMessage());
        }
    }
    
    public Map<String, HttpMultiPartBodyResponse> postAndReceiveMultipart(Map<String, Object> entity) {
        return handleMultipartResponse(preparePost(entity));
    }
    
    public HttpMultiPartFileResponse postJSONAndReceiveOctectStream(Map<String, Object> entity, String fileContentName) {
        return handleOctectStreamRespoonse(preparePost(entity), fileContentName);
    }
    
    public WebClient.ResponseSpec prepareGet() {
        try {
            return webClient.get()
                    .headers(headers -> headers.addAll(this.headers))
                    .retrieve();
        } catch(WebClientException ex) {
            throw new HttpRequestFailedException("Error al comunicarse con el servicio: " + ex.getMessage());
        }
    }
    
    // This method skips preHandleResponse, so every error status uses retrieve()'s default
    // handling, which raises a WebClientException. That exception is wrapped here, and the method
    // returns the status only if it passes handleHttpStatusCode.
    public <T> HttpStatus handleHttpStatus(WebClient.ResponseSpec spec, Class<T> type) {
        try {
            ResponseEntity<T> response = spec.toEntity(type).block();
            handleResponseEntity(response);
            handleHttpStatusCode(response);
            return response.getStatusCode();
        } catch(WebClientException ex) {
            throw new HttpRequestFailedException("Error en el servicio: " + ex.getMessage());
        }
    }
    
    // preHandleResponse must run before toEntity, because status handlers apply only to retrievals
    // built after they are registered. The body returned may be null when the response has none.
    public <T> T handleJSONResponse(WebClient.ResponseSpec spec, Class<T> type) {
        try {
            preHandleResponse(spec);
            ResponseEntity<T> response = spec.toEntity(type).block();
            handleResponseEntity(response);
            handleHttpStatusCode(response);
            return response.getBody();
        } catch(UnsupportedMediaTypeException | WebClientException e) {
            throw new HttpRequestFailedException("Error en el servicio: " + e.getMessage());
        }
    }
    
    // The body buffers are streamed straight to a temp file, so the in-memory limit does not
    // apply. The file name comes from the first Content-Disposition value, and fileContentName is
    // used as a regex fragment.
    public HttpMultiPartFileResponse handleOctectStreamRespoonse(WebClient.ResponseSpec spec, String fileContentName) {
        try {
            preHandleResponse(spec);
            ResponseEntity<Flux<DataBuffer>> response = spec.toEntityFlux(DataBuffer.class).block();
            handleResponseEntity(response);
            handleHttpStatusCode(response);
            // The temp file is created in the default temp directory and is deleted here only
            // when the write fails. Otherwise the returned object owns it.
            var download = Files.createTempFile("download", ".tmp");
            try {
                writeByteFromDataBufferToFile(response.getBody(), download);
            } catch(RuntimeException e) {
                Files.deleteIfExists(download);
                throw e;
            }
            // Example: the header attachment; filename="report.pdf" with fileContentName
            // "filename" yields report.pdf. A missing header gives "", and a header that does not
            // match is returned whole.
            var file_name = this.readHeaderValue(response.getHeaders(), HttpHeaders.CONTENT_DISPOSITION)
                    .replaceFirst("(?i)^.*" + fileContentName + "=\"?([^\"]+)\"?.*$", "$1");
            return new HttpMultiPartFileResponse(file_name, download);
        } catch(IOException e) {
            throw new RepositoryException("Ocurrió un problema al guardar el archivo descargado");
        } catch(WebClientException ex) {
            throw new HttpRequestFailedException("Error en el servicio: " + ex.getMessage());
        }
    }
    
    // The default codecs are bypassed by a custom extractor. The non-streaming part reader stores
    // every part fully, so the parts can be collected into a list and read afterwards, and each
    // stored part must be freed with delete().
    public Map<String, HttpMultiPartBodyResponse> handleMultipartResponse(WebClient.ResponseSpec spec) {
        preHandleResponse(spec);
        DefaultPartHttpMessageReader partReader = new DefaultPartHttpMessageReader();
        partReader.setStreaming(false);
        ResponseEntity<Flux<Part>> response;
        List<Part> parts;
        try {
            // The cast to ClientHttpResponse holds because on the client side the input message is
            // the response.
            response = spec.toEntityFlux(((BodyExtractor<Flux<Part>, ReactiveHttpInputMessage>) (inputMessage, context) -> 
                    partReader.read(ResolvableType.forType(byte[].class), (ClientHttpResponse) inputMessage,
                            Map.of()))).block();
            handleResponseEntity(response);
            handleHttpStatusCode(response);
            // collectList blocks until every part is parsed and stored.
            parts = response.getBody().collectList().block();
        } catch(WebClientException ex) {
            throw new HttpRequestFailedException("Error en el servicio: " + ex.getMessage());
        }
        var resultado = new HashMap<String, HttpMultiPartBodyResponse>();
        // Parts that are neither octet-stream nor JSON are dropped, and their storage freed. If two
        // parts share a name, the later one replaces the earlier.
        for(Part part : parts) {
            // Only the type and subtype of the Content-Type value are compared. Parameters, such as
            // a charset, are ignored.
            var content_type = readHeaderValue(part.headers(), HttpHeaders.CONTENT_TYPE).split(";")[0].trim();
            // A part with no Content-Type header yields "" here, matches neither check, and is
            // dropped.
            if(isOctetStream(content_type)) {
                try {
                    var download = Files.createTempFile("download", ".tmp");
                    writeByteFromPartToFile(part, download);
                    // A part without a file name gives "".
                    var file_name = Objects.toString(part.headers().getContentDisposition().getFilename(), "");
                    // The temp file now belongs to the returned map entry, and the part's own
                    // storage was already freed by writeByteFromPartToFile.
                    resultado.put(part.name(), new HttpMultiPartFileResponse(file_name, download));
                } catch(IOException e) {
                    throw new RepositoryException("Ocurrió un problema al guardar el archivo descargado");
                }
            } else if(isJSON(content_type)) {
                // The JSON is kept as raw text for the caller to parse. The part is deleted only
                // after getJSONString has read its content.
                resultado.put(part.name(), new HttpMultiPartJSONStringBodyResponse(getJSONString(part)));
                part.delete().block();
            } else {
                part.delete().block();
            }
        }
        return resultado;
    }
    
    // Maps 400, 408, 409, 500, 503 and 504 to HttpRequestFailedException, using the body text as
    // the message. If that body is empty, the mapped Mono is empty and WebClient treats the
    // response as normal, so handleHttpStatusCode raises instead. Other 4xx and 5xx statuses fall
    // back to retrieve()'s default error.
    private void preHandleResponse(WebClient.ResponseSpec spec) {
        spec.onStatus(HttpStatus.BAD_REQUEST::equals,
                clientResponse -> clientResponse.bodyToMono(String.class).map(HttpRequestFailedException::new));
        spec.onStatus(HttpStatus.INTERNAL_SERVER_ERROR::equals,
                clientResponse -> clientResponse.bodyToMono(String.class).map(HttpRequestFailedException::new));
        spec.onStatus(HttpStatus.SERVICE_UNAVAILABLE::equals,
                clientResponse -> clientResponse.bodyToMono(String.class).map(HttpRequestFailedException::new));
        spec.onStatus(HttpStatus.CONFLICT::equals,
                clientResponse -> clientResponse.bodyToMono(String.class).map(HttpRequestFailedException::new));
        spec.onStatus(HttpStatus.GATEWAY_TIMEOUT::equals,
                clientResponse -> clientResponse.bodyToMono(String.class).map(HttpRequestFailedException::new));
        spec.onStatus(HttpStatus.REQUEST_TIMEOUT::equals,
                clientResponse -> clientResponse.bodyToMono(String.class).map(HttpRequestFailedException::new));
    }
    
    // The three checks ignore case, so this accepts "application/json" or the bare subtype "json".
    private boolean isJSON(String value) {
        return MediaType.APPLICATION_JSON.getSubtype().equalsIgnoreCase(value)
                || "application/json".equalsIgnoreCase(value)
                || "APPLICATION/JSON".equalsIgnoreCase(value);
    }
    
    // Accepts, in any letter case, "application/octet-stream", the bare subtype "octet-stream", or
    // "OCTET/STREAM".
    private boolean isOctetStream(String value) {
        return MediaType.APPLICATION_OCTET_STREAM.getSubtype().equalsIgnoreCase(value)
                || "application/octet-stream".equalsIgnoreCase(value)
                || "OCTET/STREAM".equalsIgnoreCase(value);
    }
    
    // Returns the first value of the header, or "" when the header is absent or empty, so callers
    // can use the result without a null check.
    private String readHeaderValue(HttpHeaders headers, String key) {
        var encontrado = headers.get(key);
        if((encontrado != null)  && !encontrado.isEmpty()) {
            return encontrado.get(0);
        }
        return "";
    }
    
    private String getJSONString(Part part) {
        // Decodes as UTF-8, the encoding of JSON.
        return new String(getBytesFromPart(part), StandardCharsets.UTF_8);
    }
    
    // The write must finish before delete(), which frees the stored content that the write reads.
    private void writeByteFromPartToFile(Part part, Path path) {
        writeByteFromDataBufferToFile(part.content(), path);
        part.delete().block();
    }
    
    private void writeByteFromDataBufferToFile(Flux<DataBuffer> data, Path path) {
        // block() waits until every buffer is written, so the file is complete when this returns.
        DataBufferUtils.write(data, path).block();
    }
        
    // join merges all the part's buffers into one. That buffer is copied out and then released,
    // because nothing else releases it.
    private byte[] getBytesFromPart(Part part) {
        return DataBufferUtils.join(part.content())
                .map(dataBuffer -> {
                    var bytes = new byte[dataBuffer.readableByteCount()];
                    dataBuffer.read(bytes);
                    DataBufferUtils.release(dataBuffer);
                    return bytes;
                }).block();
    }
    
    // block() returns null when the response Mono completes empty.
    private <T> void handleResponseEntity(ResponseEntity<T> response) {
        if(response == null) {
            throw new HttpRequestFailedException("La respuesta del servicio está vacía");
        }
    }
    
    // Example: 204 passes, 401 always raises, and 302 raises unless the flag is true. A null
    // response or status raises as well.
    private <T> void handleHttpStatusCode(ResponseEntity<T> response) {
        var code = (response != null) ? response.getStatusCode() : null;
        if(Objects.isNull(code)) {
            throw new HttpRequestFailedException("No se obtuvo un estatus en la respuesta");
        } else if(code == HttpStatus.UNAUTHORIZED) {
            throw new HttpRequestFailedException("El usuario no tiene permisos para ejecutar el servicio");
        } else if(!ignoreHttpStatusCode300 && code.value() >= HttpStatus.MULTIPLE_CHOICES.value()) {
            throw new HttpRequestFailedException(
                    "El servicio respondió con estatus mayor o igual 300 (Multiple Choices)");
        }
    }
    
    // Sends a DELETE to the base URL with the stored headers and decodes the response as JSON.
    public <T> T delete(Class<T> clazz) {
        return handleJSONResponse(prepareDelete(), clazz);
    }
    
    public WebClient.ResponseSpec prepareDelete() {
        try {
            return webClient.delete()
                    .headers(headers -> headers.addAll(this.headers))
                    .retrieve();
        } catch(WebClientException ex) {
            throw new HttpRequestFailedException("Error al comunicarse con el servicio: " + ex.getMessage());
        }
    }
    
    public void setIgnoreHttpStatusCode300(boolean ignoreHttpStatusCode300) {
        this.ignoreHttpStatusCode300 = ignoreHttpStatusCode300;
    }
}
