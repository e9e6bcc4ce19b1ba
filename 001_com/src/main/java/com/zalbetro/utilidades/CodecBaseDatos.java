package com.zalbetro.utilidades;

/**
 * Clase que permite codificar un texto para una sentencia SQL: duplica la
 * comilla simple y cambia el punto y coma por un punto.
 */
public final class CodecBaseDatos extends Codec {

	@Override
	public String codificarCaracter(char[] inmune, Character c) {
		if (containsCharacter(c, inmune)) {
			return "" + c;
		}
		if (c.charValue() == '\'') {
			return "''";
		}
		if (c.charValue() == ';') {
			return ".";
		}
		return "" + c;
	}

	/**
	 * Decodifica una comilla simple duplicada.
	 */
	@Override
	public Character decodificarCaracter(PilaString input) {
		input.mark();
		Character first = input.next();
		if (first == null || first.charValue() != '\'') {
			input.reset();
			return null;
		}
		Character second = input.next();
		if (second == null || second.charValue() != '\'') {
			input.reset();
			return null;
		}
		return '\'';
	}
}
