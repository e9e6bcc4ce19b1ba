package com.zalbetro.cb.agenteligero.agente.config;

import com.zalbetro.cb.agenteligero.comunesagente.models.log.CallLog;

import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;

/**
 * Configuracion de seguridad web de la aplicacion.
 */
@EnableWebSecurity
@Configuration
public class WebSecurityConfig extends WebSecurityConfigurerAdapter {

    /**
     * Objeto que guarda los logs para errores e informes
     */
    private static CallLog callLog = new CallLog();

    /**
     * Constante que define el modulo que se guarda en el log
     */
    public static final String MODULO = "WebSecurityConfig";

    /**
     * Deshabilita la proteccion CSRF.
     * @param http Entidad de seguridad
     */
    @Override
    protected void configure(HttpSecurity http) {
        try{
            http
                    .csrf().disable();

        }catch (Exception e){
            callLog.getLoggerError(MODULO, "Error en WebSecurityConfig " + e.getMessage(), "E1-" + "configure");
        }
    }
}
