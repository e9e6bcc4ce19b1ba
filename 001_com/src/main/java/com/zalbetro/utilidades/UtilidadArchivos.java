package com.zalbetro.utilidades;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Utilerías para la validación de rutas y nombres de archivos.
 */
public final class UtilidadArchivos {

	private UtilidadArchivos() {
	}

	/**
	 * Normaliza una ruta resolviendo los segmentos "." y "..", con "\" o "/"
	 * como separador (se conserva "\" si la ruta lo usa). Una ruta nula
	 * devuelve "".
	 * 
	 * @param ruta ruta a normalizar
	 * @return ruta normalizada
	 */
	public static String normalize(String ruta) {
		if (ruta == null) {
			return "";
		}
		String separador = ruta.indexOf('\\') >= 0 ? "\\" : "/";
		Deque<String> segmentos = new ArrayDeque<String>();
		for (String segmento : ruta.split("[\\\\/]", -1)) {
			if (segmento.equals("..")) {
				if (!segmentos.isEmpty() && !segmentos.peekLast().isEmpty() && !segmentos.peekLast().endsWith(":")) {
					segmentos.removeLast();
				}
			} else if (!segmento.equals(".") && (segmentos.isEmpty() || !segmento.isEmpty())) {
				segmentos.addLast(segmento);
			}
		}
		return String.join(separador, segmentos);
	}

	/**
	 * @param nombreArchivo nombre sin extensión
	 * @return true si solo tiene letras, dígitos, '_', '-' y '.'
	 */
	public static boolean validarNombreArchivo(String nombreArchivo) {
		return Pattern.matches("[0-9A-Za-z_\\-.]+", nombreArchivo);
	}

	/**
	 * @param listaBlanca extensiones permitidas (por ejemplo ".txt")
	 * @param extension extensión del archivo
	 * @return true si la extensión está en la lista blanca
	 */
	public static boolean validarExtension(List<String> listaBlanca, String extension) {
		return listaBlanca != null && listaBlanca.contains(extension);
	}
}
