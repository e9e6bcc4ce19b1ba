package com.zalbetro.utilidades;

/**
 * Clase que permite codificar y decodificar un texto en JavaScript
 */
public final class CodecJavaScript extends Codec {

	/**
	 * Método que permite codificar en código JavaScript un carácter que no esté
	 * contenido en la lista blanca.
	 * 
	 * @param inmune lista blanca de caracteres
	 * @param c carácter para codificar
	 * @return carácter codificado en JavaScript
	 */
	@Override
	public String codificarCaracter(char[] inmune, Character c) {
		// Characters in the whitelist always pass through unchanged, even when they would
		// otherwise be escaped.
		if (containsCharacter(c, inmune)) {
			return "" + c;
		}
		// When getHexForNonAlphanumeric returns null, the character is returned as is. Only a
		// non-null result leads to an escape.
		if (Codec.getHexForNonAlphanumeric(c) == null) {
			return "" + c;
		}
		String hex = Integer.toHexString(c);
		if (c < 256) {
			String pad = "00".substring(hex.length());
			return "\\x" + pad + hex.toUpperCase();
		}
		String pad = "0000".substring(hex.length());
		return "\\u" + pad + hex.toUpperCase();
	}

	/**
	 * Método que permite decodificar un carácter desde código JavaScript a
	 * estado normal.
	 * 
	 * @param input pila de texto
	 * @return carácter decodificado a estado normal
	 */
	@Override
	public Character decodificarCaracter(PilaString input) {
		// The start is marked so every failed path can reset and leave the input unconsumed. A
		// null result means no escape was read.
		input.mark();
		Character first = input.next();
		if (first == null) {
			input.reset();
			return null;
		}
		if (first.charValue() != '\\') {
			input.reset();
			return null;
		}

		Character second = input.next();
		if (second == null) {
			input.reset();
			return null;
		}
		return obtenerCaracter(input, second);
	}

	/**
	 * Interpreta la secuencia de escape que sigue a la barra invertida
	 * (simple, hexadecimal, unicode u octal).
	 */
	private Character obtenerCaracter(PilaString input, Character second) {
		if (second.charValue() == 'b') {
			return '\b';
		}
		if (second.charValue() == 't') {
			return '\t';
		}
		if (second.charValue() == 'n') {
			return '\n';
		}
		if (second.charValue() == 'v') {
			return 0x0b;
		}
		if (second.charValue() == 'f') {
			return '\f';
		}
		if (second.charValue() == 'r') {
			return '\r';
		}
		if (second.charValue() == '\"') {
			return '\"';
		}
		if (second.charValue() == '\'') {
			return '\'';
		}
		if (second.charValue() == '\\') {
			return '\\';
		}

		// Exactly two hex digits are required. If fewer follow, the input is reset and null is
		// returned, so "\x4" decodes nothing.
		if (Character.toLowerCase(second.charValue()) == 'x') {
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < 2; i++) {
				Character c = input.nextHex();
				if (c == null) {
					input.reset();
					return null;
				}
				sb.append(c);
			}

			try {
				int i = Integer.parseInt(sb.toString(), 16);
				if (!Character.isValidCodePoint(i)) {
					return second;
				}
				return (char) i;
			} catch (NumberFormatException e) {
				input.reset();
				return null;
			}
		}

		if (Character.toLowerCase(second.charValue()) == 'u') {
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < 4; i++) {
				Character c = input.nextHex();
				if (c == null) {
					input.reset();
					return null;
				}
				sb.append(c);
			}

			try {
				int i = Integer.parseInt(sb.toString(), 16);
				if (!Character.isValidCodePoint(i)) {
					return second;
				}
				return (char) i;
			} catch (NumberFormatException e) {
				input.reset();
				return null;
			}
		}

		// Up to three octal digits are read, and a following non-octal character is pushed back
		// rather than consumed. For example, \101 gives 'A' (65) and \7x gives char 7 with 'x'
		// left in the input.
		if (PilaString.isOctalDigit(second)) {
			StringBuilder sb = new StringBuilder();
			sb.append(second.charValue());

			Character c2 = input.next();
			if (!PilaString.isOctalDigit(c2)) {
				input.setPushback(c2);
			} else {
				sb.append(c2);

				Character c3 = input.next();
				if (!PilaString.isOctalDigit(c3)) {
					input.setPushback(c3);
				} else {
					sb.append(c3);
				}
			}

			try {
				int i = Integer.parseInt(sb.toString(), 8);
				if (!Character.isValidCodePoint(i)) {
					return second;
				}
				return (char) i;
			} catch (NumberFormatException e) {
				input.reset();
				return null;
			}
		}
		// Any other escaped character stands for itself, so \q decodes to q.
		return second;
	}
}
