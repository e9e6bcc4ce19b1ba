package com.zalbetro.utilidades;

import com.zalbetro.excepcion.ValidadorException;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Utilerías para la validación de archivos XML contra un DTD o un XSD.
 */
public final class UtilidadXML {

	private static final Logger logger = Logger.getLogger("UtilidadXML");

	private UtilidadXML() {
	}

	/**
	 * Valida el XML contra el DTD que declara.
	 * 
	 * @param pathXml ruta del XML
	 * @return true si es válido, false si no cumple el DTD
	 * @throws ValidadorException si el archivo no se puede leer
	 */
	public static boolean validarXmlDTD(String pathXml) throws ValidadorException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) {
					logger.log(Level.WARNING, e.getMessage());
				}

				public void error(SAXParseException e) throws SAXException {
					throw e;
				}

				public void fatalError(SAXParseException e) throws SAXException {
					throw e;
				}
			});
			builder.parse(new File(pathXml));
			return true;
		} catch (SAXException e) {
			logger.log(Level.SEVERE, "XML no valido contra su DTD: {0}", e.getMessage());
			return false;
		} catch (IOException | ParserConfigurationException e) {
			throw new ValidadorException("Error de archivo", "No se pudo leer el XML", e);
		}
	}

	/**
	 * Valida el XML contra el XSD.
	 * 
	 * @param pathXml ruta del XML
	 * @param pathXsd ruta del XSD
	 * @return true si es válido; false si no lo es o si algún archivo no se
	 *         puede leer
	 */
	public static boolean validarXmlXSD(String pathXml, String pathXsd) {
		try {
			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			factory.newSchema(new File(pathXsd)).newValidator().validate(new StreamSource(new File(pathXml)));
			return true;
		} catch (SAXException | IOException e) {
			logger.log(Level.SEVERE, "XML no valido contra el XSD: {0}", e.getMessage());
			return false;
		}
	}
}
