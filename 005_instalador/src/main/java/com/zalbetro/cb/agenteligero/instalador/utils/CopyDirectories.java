package com.zalbetro.cb.agenteligero.instalador.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Copia un archivo o un árbol de directorios completo, sustituyendo lo que ya exista en el
 * destino.
 */
public class CopyDirectories {

    /**
     * @param origen Archivo o directorio a copiar
     * @param destino Ruta final del archivo o directorio copiado
     * @throws IOException Si no se pudo leer el origen o escribir el destino
     */
    public static void copy(String origen, String destino) throws IOException {
        Path rutaOrigen = Paths.get(origen);
        Path rutaDestino = Paths.get(destino);
        // For a single file the relative path is empty, so the file lands exactly on destino.
        try (Stream<Path> rutas = Files.walk(rutaOrigen)) {
            for (Path ruta : (Iterable<Path>) rutas::iterator) {
                Path rutaFinal = rutaDestino.resolve(rutaOrigen.relativize(ruta).toString());
                if (Files.isDirectory(ruta)) {
                    Files.createDirectories(rutaFinal);
                } else {
                    Files.copy(ruta, rutaFinal, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
