package com.zalbetro.cb.agenteligero.agente.models;

import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;

/**
 * Esta clase es un tipo Enum para la carga al uso de font Gotham en Agente Ligero.
 *
 */
public enum GothamFont {

	MEDIUM("fonts/Gotham-Medium.otf"),
	BOOK("fonts/Gotham-Book.otf");

	/**
	 * Objeto de tipo font para ser usado en la ejecucion.
	 */
	Font font;

	private static final String MODULO = "Agente_GothamFont";
	private static final String LOG_ERROR = "Error";
	/**
	 * Objeto de tipo calllog local para imprimir logs
	 */
	private CallLog logLocal = new CallLog();

	/**
	 * Unico constructor de clase
	 * @param rutaFont ruta relativa de la font
	 */
	GothamFont(String rutaFont) {
		Font customFont = null;

		// The leading slash resolves the path from the classpath root, not from this enum's
		// package.
		try (InputStream  fontR = this.getClass().getResourceAsStream("/"+rutaFont)) {
			customFont = Font.createFont(Font.TRUETYPE_FONT, fontR);
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			// Registering lets other components find the font by family name, as well as through
			// this enum.
			ge.registerFont(customFont);
		} catch (IOException e) {
			logLocal.getLoggerError(MODULO, "No se encontró el tipo de letra personalizado: GOTHAM " + this.name(), LOG_ERROR);
		} catch (FontFormatException e) {
			logLocal.getLoggerError(MODULO, "El formato del tipo de letra no es válido: GOTHAM " + this.name(), LOG_ERROR);
		}
		// Stays null when loading failed. Then getFont() returns null and getFont(float) throws
		// NullPointerException.
		this.font = customFont;
	}

	/**
	 * Metodo que deriva la font Gotham al tamaño proporcionado
	 * @param size Tamaño en float de la font
	 * @return Font derivada al tamaño proporcionado
	 */
	public Font getFont(float size) {
		return font.deriveFont(size);
	}

	/**
	 * Metodo que devuelve la Font Gotham a su tamaño por default
	 * @return Font a su tamaño por default
	 */
	public Font getFont() {
		return font;
	}
}
