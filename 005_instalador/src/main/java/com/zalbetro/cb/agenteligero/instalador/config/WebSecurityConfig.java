/*
 * Adjusts the Spring Security web configuration by turning off CSRF protection. Any exception from
 * the builder is caught and only printed, so startup goes on with the rest of the defaults.
 */
package com.zalbetro.cb.agenteligero.instalador.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;

@EnableWebSecurity
@Configuration
public class WebSecurityConfig extends WebSecurityConfigurerAdapter {

    @Override
    protected void configure(HttpSecurity http) {
        try {
            http
                    .csrf().disable();

        } catch (Exception e) {
            System.out.print("Error en WebSecurityConfig");
        }
    }
}
