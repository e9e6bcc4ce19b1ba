package com.zalbetro.interfaz.impl;

import com.zalbetro.excepcion.ValidadorException;
import com.zalbetro.interfaz.Validador;
import com.zalbetro.utilidades.Codec;
import com.zalbetro.utilidades.CodecBaseDatos;
import com.zalbetro.utilidades.CodecHTML;
import com.zalbetro.utilidades.CodecJavaScript;
import com.zalbetro.utilidades.NullSafe;
import com.zalbetro.utilidades.SecureInputObject;
import com.zalbetro.utilidades.UtilidadArchivos;
import com.zalbetro.utilidades.UtilidadXML;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Clase para la validacion de cadenas y cortar inyeccion de codigo, SQL, etc.
 *
 *
 */
public class ValidadorImpl implements Validador{

	private static volatile Validador instance = null;
	public static Validador getInstance() {
		if (instance == null) {
			synchronized (ValidadorImpl.class) {
				if (instance == null) {
					instance = new ValidadorImpl();
				}
			}
		}
		return instance;
	}

	private static final Logger logger = Logger.getLogger("ValidadorImpl");

	private List<Codec> codecs = new ArrayList<Codec>();

	private static final char[] IMMUNE_HTML = { ',', '.', '-', '_', ' ' };
	private static final char[] IMMUNE_CODE = { '+', '-', '*', '/', ' ', '.', ','};
	private static final char[] IMMUNE_JAVASCRIPT = { ',', '.', '_' };
	private static final char[] IMMUNE_SQL = { ' ' };

	private CodecHTML codecHTML = new CodecHTML();
	private CodecJavaScript codecJavaScript = new CodecJavaScript();
	private CodecBaseDatos codecBaseDatos = new CodecBaseDatos();

	public ValidadorImpl() {
		codecs.add(codecHTML);
		codecs.add(codecJavaScript);
	}
	
	public String validarXSS(String input) {
		input = sanitizar(input);
		return codecHTML.encode( IMMUNE_HTML, input);
	}

	public String validarXSSDOM(String input) {
		input = sanitizar(input);
		return codecJavaScript.encode( IMMUNE_JAVASCRIPT, input);
	}

    public String validarInyeccionLDAP(String input)
    {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < input.length(); i++)
            {
                    char c = input.charAt(i);
                    switch (c)
                    {
                            case '\\':
                                    sb.append("\\5c");
                                    break;
                            case '*':
                                    sb.append("\\2a");
                                    break;
                            case '(':
                                    sb.append("\\28");
                                    break;
                            case ')':
                                    sb.append("\\29");
                                    break;
                            case '\u0000':
                                    sb.append("\\00");
                                    break;
                            default:
                                    sb.append(c);
                    }
            }
            return sb.toString();
    }
    
    public String validarInyeccionLDAPDN( String input){
    	 if ( input == null )
         {
                 return null;
         }

         StringBuilder sb = new StringBuilder();

         if ( input.length() > 0 && (input.charAt(0) == ' ' || input.charAt(0) == '#') )
         {
                 sb.append('\\'); // add the leading backslash
         }

         for ( int i = 0; i < input.length(); i++ )
         {
                 char c = input.charAt( i );
                 switch ( c )
                 {
                         case '\\' :
                                 sb.append("\\\\");
                                 break;
                         case ',' :
                                 sb.append("\\,");
                                 break;
                         case '+' :
                                 sb.append("\\+");
                                 break;
                         case '"' :
                                 sb.append("\\\"");
                                 break;
                         case '\'' :
                                 sb.append("\\'");
                                 break;
                         case '<' :
                                 sb.append("\\<");
                                 break;
                         case '>' :
                                 sb.append("\\>");
                                 break;
                         case ';' :
                                 sb.append("\\;");
                                 break;
                         case '(' :
                                 sb.append("\\(");
                                 break;
                         case ')' :
                                 sb.append("\\)");
                                 break;
                         case '/' :
                                 sb.append("\\/");
                                 break;
                         case '*' :
                                 sb.append("\\*");
                                 break;
                         case '\u0000':
                                 sb.append("\\00");
                                 break;
                         default :
                                 sb.append( c );
                 }
         }

         // escape a trailing space
         if ( input.length() > 1 && input.charAt(input.length()-1) == ' ' )
         {
                 sb.insert(sb.length()-1,'\\');
         }

         return sb.toString();

    }
	
    public String validarPath(String fileName)
    {
            fileName = codecHTML.decode(fileName);
            return UtilidadArchivos.normalize(fileName);
    }
	
	public String validarInyeccionSQL(String input) {
		return codecBaseDatos.encode( IMMUNE_SQL, input);
	}

    public byte[] serializacion(Object objeto) throws IOException{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(objeto);
            byte[] buffer = baos.toByteArray();
            oos.close();
            baos.close();
            return buffer;
    }
    
    public Object deserializacion(byte[] buffer, Class<?> clazz) throws IOException, ClassNotFoundException{
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream ois = new SecureInputObject(clazz, bais);
            Object obj = ois.readObject();
            ois.close();
            bais.close();
            return obj;
    }
    
    /**
     * Metodo para decodear y evitar inyeccion de parametros mediante procesos de decodeo.
     * @param entrada
     * @return la cadena limpia.
     */
    private String sanitizar(String entrada){
        String working = entrada;
        boolean clean = false;
        while(!clean) {
       		clean = true;
            Iterator<Codec> iterador = codecs.iterator();
            while(iterador.hasNext()) {
                Codec codec = iterador.next();
                String old = working;
                working = codec.decode(working);
                if(!old.equals(working)) 
               		clean = false;
            }
        }
        return working;
    }
    
    public String validarInyeccionDinamica(String entrada) {
    	entrada = sanitizar(entrada);
    	return codecHTML.encode( IMMUNE_CODE, entrada);
	}
    
    public boolean validarRedireccion(String url, List<String> listaBlanca) {
         if(listaBlanca != null && !listaBlanca.isEmpty() && url != null){
         	url = sanitizar(url);
            for (Iterator<String> iterator = listaBlanca.iterator(); iterator.hasNext();) {
                 String urlPermitida = iterator.next();
              	 if(url.equals(urlPermitida))
            		return true;
            }
        }
    	return false;
	}
    
    public boolean validarRedireccion(String url, String pattern) {
        if(url != null && pattern != null){
        	url = sanitizar(url);
        	Pattern p = Pattern.compile(pattern);
        	Matcher m = p.matcher (url);
        	if(m.matches())
        		return true;
        }
    	return false;
   }
  
    public boolean validarPeticionSSRF(URL url, List<String> listaBlancaFile, String protocolo, String host){
    	if(listaBlancaFile != null && !listaBlancaFile.isEmpty() && url != null && protocolo != null && host != null){
            for (Iterator<String> iterator = listaBlancaFile.iterator(); iterator.hasNext();) {
                String fichero = iterator.next();
                if(url.getProtocol().equals(protocolo) && url.getHost().equals(host)){
                	if(url.getFile().equals(fichero))
                		return true;
               }
            }
        }
    	return false;
    }

	@Override
	public boolean validarNulo(Object obj) {
		boolean isNull = NullSafe.esNulo(obj);
		if(!isNull && obj instanceof Collection)
			return NullSafe.esNuloOVacio((Collection) obj);
		return isNull;
	}

	@Override
	public boolean validarXmlDTD(String pathXml) throws ValidadorException {
		if(pathXml == null || pathXml.equals(""))
			throw new ValidadorException("Error de path", "Alguna de los path's es nula o vacia");
		return UtilidadXML.validarXmlDTD(pathXml);
	}

	@Override
	public boolean validarXmlXSD(String pathXml, String pathXSD) throws ValidadorException {
		if(pathXml == null || pathXml.equals(""))
			throw new ValidadorException("Error de path", "Alguna de los path's es nula o vacia");
		if(pathXSD == null || pathXSD.equals(""))
			throw new ValidadorException("Error de path", "Alguna de los path's es nula o vacia");
		return UtilidadXML.validarXmlXSD(pathXml, pathXSD);
	}

	@Override
	public boolean validarCargaArchivo(File file, List<String> listaBlanca, int limiteTamanioArchivo, boolean tamanioMB) throws ValidadorException {
		String nombreCompleto = file.getName();
		if(nombreCompleto.lastIndexOf(".") < 0)
			return false;
        String nombreArchivo = nombreCompleto.substring(0, nombreCompleto.lastIndexOf("."));
        String extension = nombreCompleto.substring(nombreCompleto.lastIndexOf("."));
        
        boolean esNombreValido = UtilidadArchivos.validarNombreArchivo(nombreArchivo);
        if(esNombreValido){
        	boolean esExtensionValida = UtilidadArchivos.validarExtension(listaBlanca, extension);
            if(esExtensionValida && limiteTamanioArchivo > 0){
                	long tamanioArchivoBytes = file.length();
                	long tamanioArchivo = (tamanioArchivoBytes + 1023) / 1024;
                	if(tamanioMB)
                		tamanioArchivo = (tamanioArchivoBytes + 1048575) / 1048576;
                	if(tamanioArchivo <= limiteTamanioArchivo)
                			return true;
                	else
                		logger.log(Level.SEVERE, "Error en el tamaño del archivo, favor de verificar");
             }else{
            	logger.log(Level.SEVERE, "Error en la extensión del archivo, favor de verificar");
             }
        }
		return false;
	}

	@Override
	public boolean validarComandosSO(String comando, List<String> listaBlanca) {
        if(listaBlanca != null && !listaBlanca.isEmpty() && comando != null){
        	comando = sanitizar(comando);
            for (Iterator<String> iterator = listaBlanca.iterator(); iterator.hasNext();) {
                String comandoPermitido = iterator.next();
                if(comando.equals(comandoPermitido))
            		return true;
            }
        }
    	return false;
	}

	@Override
	public String validarComandosDinamicosSO(String comando)
			throws ValidadorException {
		comando = sanitizar(comando);
		if(!Pattern.matches("[0-9A-Za-z@.]+", comando))
			throw new ValidadorException("Error", "El comando enviado podría ser malisioso");
		return comando;
	}

	@Override
	public String validarEncabezado(String encabezado) {
		encabezado = sanitizar(encabezado);
		return encabezado.replaceAll("[^a-zA-Z ]", "");
	}
}
