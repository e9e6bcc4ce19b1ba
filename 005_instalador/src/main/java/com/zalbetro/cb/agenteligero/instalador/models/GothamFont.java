/*
 * Loads and registers two bundled OTF typefaces as enum constants. Each font is read from the
 * classpath once, when the enum is first initialized, and is then shared through getFont. A failed
 * load is logged and leaves that constant's font null.
 */
package com.zalbetro.cb.agenteligero.instalador.models;

import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;

public enum GothamFont {
    MEDIUM("fonts/Gotham-Medium.otf"),
    BOOK("fonts/Gotham-Book.otf");

    Font font;
    
    private CallLog logLocal = new CallLog();
    
    GothamFont(String rutaFont){
        Font customFont = null;
        // Field initializers such as logLocal run before this body, so the catch blocks can
        // already log. The leading slash makes the resource path absolute rather than relative to
        // this package.
        try (InputStream fontR = getClass().getResourceAsStream("/"+rutaFont)){
            customFont = Font.createFont(Font.TRUETYPE_FONT, fontR);
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            ge.registerFont(customFont);
        }catch (IOException e){
            logLocal.getLoggerError("Instalador_GothamFont", "No se encontró el tipo de letra personalizado: " + "GOTHAM " + name(),"ERROR");
        }catch(FontFormatException e){
            logLocal.getLoggerError("Instalador_GothamFont", "El formato del tipo de letra no es válido: " + "GOTHAM " + name(),"ERROR");
        }
        
        this.font = customFont;
    }
    
    /**
     * deriveFont returns a new Font at the given point size and leaves the shared instance
     * unchanged.
     */
    public Font getFont(float size){
        return font.deriveFont(size);
    }
    
    public Font getFont(){
        return font;
    }
}
