package com.zalbetro.utilidades;

/**
 * Pila de lectura de un texto con un carácter de retorno (pushback) y una
 * marca para volver a la posición guardada.
 */
public class PilaString {

	private final String input;
	private int index = 0;
	private Character pushback = null;
	private int mark = 0;
	private Character pushbackMarcado = null;

	public PilaString(String input) {
		this.input = input;
	}

	/**
	 * Indica si quedan caracteres por leer.
	 */
	public boolean hasNext() {
		return pushback != null || index < input.length();
	}

	/**
	 * Devuelve el siguiente carácter, o nulo al final del texto.
	 */
	public Character next() {
		if (pushback != null) {
			Character c = pushback;
			pushback = null;
			return c;
		}
		if (index >= input.length()) {
			return null;
		}
		return input.charAt(index++);
	}

	/**
	 * Devuelve el siguiente carácter si es un dígito hexadecimal, o nulo.
	 */
	public Character nextHex() {
		Character c = next();
		if (c == null || Character.digit(c.charValue(), 16) < 0) {
			return null;
		}
		return c;
	}

	/**
	 * Guarda la posición actual para volver a ella con {@link #reset()}.
	 */
	public void mark() {
		mark = index;
		pushbackMarcado = pushback;
	}

	/**
	 * Vuelve a la posición guardada por {@link #mark()}.
	 */
	public void reset() {
		index = mark;
		pushback = pushbackMarcado;
	}

	/**
	 * Devuelve un carácter a la pila para que lo entregue el siguiente next().
	 */
	public void setPushback(Character c) {
		pushback = c;
	}

	/**
	 * Indica si el carácter es un dígito octal.
	 */
	public static boolean isOctalDigit(Character c) {
		return c != null && c.charValue() >= '0' && c.charValue() <= '7';
	}
}
