/*
 * Base class for the console installer steps. Every subclass shares one Scanner on System.in, one
 * Util, one CallLog and the ConfiguracionInstalador field con, which a subclass must set before
 * using it. imprimir cleans up badly encoded accents before printing. readNextLine and readInt
 * keep prompting until the input is acceptable. validadorPass reads a password without echo from
 * the system console.
 */
package com.zalbetro.cb.agenteligero.instalador.consola;

import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;
import com.zalbetro.cb.agenteligero.instalador.models.ConfiguracionInstalador;
import com.zalbetro.cb.agenteligero.instalador.utils.Util;

import java.io.Console;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class ConstanteConsole {

    private static final String MODULO = "ConstanteConsole";

    protected ConfiguracionInstalador con;
    /**
     * One Scanner per instance, reading System.in; each console step creates its own object, so
     * each has its own Scanner on the same stream.
     */
    protected Scanner scan = new Scanner(System.in);

    protected Util utilerias = new Util();

    protected CallLog callLog = new CallLog();

    protected static final String CABECERA = "=========================================================================================================================================================================================================================";
    protected static final String OPCION_INVALIDA = "Por favor introduzca un n\u00famero de opci\u00f3n permitida";

    protected void imprimir(String message) {

        // Sustituye acentos mal codificados (UTF-8 leído como Latin-1) por su letra base
        message = message.replace("\u00c3\u00a1", "a");
        message = message.replace("\u00c3\u00a9", "e");
        message = message.replace("\u00c3\u00ad", "i");
        message = message.replace("\u00c3\u00b3", "o");
        message = message.replace("\u00c3\u00ba", "u");
        message = message.replace("\u00c3\u00bc", "u");
        message = message.replace("\u00c3\u00b1", "n");

        // The same letters in upper case, replaced by upper-case base letters. This runs after
        // the lower-case pass.
        message = message.replace("\u00c3\u0081", "a".toUpperCase());
        // toUpperCase on a single ASCII letter gives the plain capital, for example "e" becomes
        // "E".
        message = message.replace("\u00c3\u0089", "e".toUpperCase());
        message = message.replace("\u00c3\u008d", "i".toUpperCase());
        message = message.replace("\u00c3\u0093", "o".toUpperCase());
        message = message.replace("\u00c3\u009a", "u".toUpperCase());
        message = message.replace("\u00c3\u009c", "u".toUpperCase());
        message = message.replace("\u00c3\u0091", "n".toUpperCase());

        System.out.println(message);

    }

    protected String readNextLine() {
        try {
            String[] caracteresInvalidos = {";", ":", "|", "\"", ">\\", "<\\",
                    "*\\", ">/", "</", "*/", "-", "+", "*", "/\\", "!", "<", ">", "\u00b0", "\u00b4", "\u00a1", "?", "\u00bf", "$", "%", "~", "`", "{", "}", "^", ",", "_", "(", ")", "[", "]", "#", "@", "\u00ac"};
            // Lines are trimmed before any check, so "  quit  " also exits and trailing spaces
            // never count as a trailing character.
            String cadenaIngresada = scan.nextLine().trim();

            // The comparison is case-sensitive: "QUIT" is not taken as the exit word.
            if (cadenaIngresada.equals("quit")) {
                System.exit(0);
            }

            // Only the end of the line is checked. "/opt/a-b/x.key" is accepted, while "ruta;" or
            // "x.key," are logged and the line is read again by a recursive call.
            for (String caracterInvalido : caracteresInvalidos) {
                if (cadenaIngresada.endsWith(caracterInvalido)) {
                    callLog.getLoggerError(MODULO, "No ingresar caracteres especiales al final del texto",
                            "E1-validadorEntradaConsola");
                    return readNextLine();
                }
            }
            return cadenaIngresada;
        } catch (NoSuchElementException | IllegalStateException e) {
            // The input is closed or at its end, so no later line can come: the installer stops.
            callLog.getLoggerError(MODULO, "No ingresar caracteres especiales al final del texto", "E1-read");
            // Passes the codes 0 and 2 to Utils.cierreAgente; the empty string is returned only if
            // that call comes back.
            Utils.cierreAgente(0, 2);
            return "";
        }

    }


    protected int readInt() {
        int digito;
        try {
            // A successful nextInt leaves the line end unread, so the next readNextLine returns
            // whatever remained on that line.
            digito = scan.nextInt();
        } catch (Exception e) {
            // The bad token is discarded first; without this, nextInt would see the same token
            // again and the recursive retry would fail forever.
            scan.nextLine();
            callLog.getLoggerError(MODULO, "Favor de ingresar un digito valido", "E1-readInt");
            digito = readInt();
        }
        return digito;
    }

    public char[] validadorPass() {
        Console console = System.console();
        if (console == null) {
            imprimir("Consola no disponible");
            Utils.cierreAgente(5, 1);
        }
        // readPassword does not echo the typed characters.
        char[] pass = console.readPassword("Ingrese la contrase\u00f1a de la llave privada de CECOBAN: ");


        // A new array is returned, so filling it with blanks later does not change the array that
        // readPassword returned.
        return new String(pass).toCharArray();
    }

}
