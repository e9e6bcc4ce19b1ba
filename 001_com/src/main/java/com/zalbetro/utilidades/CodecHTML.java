package com.zalbetro.utilidades;

/**
 * Clase que permite codificar un texto en entidades HTML y decodificar las
 * entidades numéricas (&amp;#058; y &amp;#x3a;).
 */
public final class CodecHTML extends Codec {

	/**
	 * Codifica un carácter fuera de la lista blanca: &lt; &gt; &quot; y &amp;
	 * con su entidad nombrada y los demás no alfanuméricos como &amp;#xHH;.
	 */
	@Override
	public String codificarCaracter(char[] inmune, Character c) {
		if (containsCharacter(c, inmune)) {
			return "" + c;
		}
		String hex = Codec.getHexForNonAlphanumeric(c);
		if (hex == null) {
			return "" + c;
		}
		switch (c) {
		case '<':
			return "&lt;";
		case '>':
			return "&gt;";
		case '"':
			return "&quot;";
		case '&':
			return "&amp;";
		default:
			return "&#x" + hex + ";";
		}
	}

	/**
	 * Decodifica una entidad numérica decimal o hexadecimal; el punto y coma
	 * final es opcional. Las entidades nombradas no se decodifican.
	 */
	@Override
	public Character decodificarCaracter(PilaString input) {
		input.mark();
		Character first = input.next();
		if (first == null || first.charValue() != '&') {
			input.reset();
			return null;
		}
		Character second = input.next();
		if (second == null || second.charValue() != '#') {
			input.reset();
			return null;
		}
		Character c = input.next();
		int base = 10;
		if (c != null && Character.toLowerCase(c.charValue()) == 'x') {
			base = 16;
			c = input.next();
		}
		StringBuilder sb = new StringBuilder();
		while (c != null && Character.digit(c.charValue(), base) >= 0) {
			sb.append(c);
			c = input.next();
		}
		if (c != null && c.charValue() != ';') {
			input.setPushback(c);
		}
		try {
			int i = Integer.parseInt(sb.toString(), base);
			if (Character.isValidCodePoint(i)) {
				return (char) i;
			}
		} catch (NumberFormatException e) {
			// no es una entidad numérica
		}
		input.reset();
		return null;
	}
}
