package com.zalbetro.utilidades;

/**
 * Clase base de los codificadores: recorre el texto carácter por carácter y
 * delega en cada codec la codificación y decodificación de un carácter.
 */
public abstract class Codec {

	/**
	 * Valor hexadecimal de los caracteres menores a 0xFF; nulo para los
	 * alfanuméricos.
	 */
	private static final String[] HEX = new String[256];

	static {
		for (char c = 0; c < 0xFF; c++) {
			if (c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') {
				HEX[c] = null;
			} else {
				HEX[c] = Integer.toHexString(c);
			}
		}
	}

	/**
	 * Codifica cada carácter del texto que no esté en la lista blanca.
	 * 
	 * @param inmune lista blanca de caracteres
	 * @param input texto a codificar
	 * @return texto codificado
	 */
	public String encode(char[] inmune, String input) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			sb.append(codificarCaracter(inmune, input.charAt(i)));
		}
		return sb.toString();
	}

	/**
	 * Decodifica el texto; los caracteres que no forman una secuencia
	 * codificada se copian tal cual. Un texto nulo devuelve nulo.
	 * 
	 * @param input texto a decodificar
	 * @return texto decodificado
	 */
	public String decode(String input) {
		if (input == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		PilaString pila = new PilaString(input);
		while (pila.hasNext()) {
			Character c = decodificarCaracter(pila);
			if (c != null) {
				sb.append(c);
			} else {
				sb.append(pila.next());
			}
		}
		return sb.toString();
	}

	/**
	 * Codifica un carácter que no esté contenido en la lista blanca.
	 */
	public abstract String codificarCaracter(char[] inmune, Character c);

	/**
	 * Decodifica un carácter de la pila; devuelve nulo, sin consumir la
	 * entrada, si no hay una secuencia codificada.
	 */
	public abstract Character decodificarCaracter(PilaString input);

	/**
	 * Devuelve el valor hexadecimal (en minúsculas) de un carácter no
	 * alfanumérico, o nulo si es alfanumérico.
	 */
	public static String getHexForNonAlphanumeric(char c) {
		if (c < 0xFF) {
			return HEX[c];
		}
		return Integer.toHexString(c);
	}

	/**
	 * Indica si el carácter está contenido en el arreglo.
	 */
	public static boolean containsCharacter(char c, char[] array) {
		for (char ch : array) {
			if (c == ch) {
				return true;
			}
		}
		return false;
	}
}
