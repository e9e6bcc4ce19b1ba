/*
 * Exposes an AppInstanceValidatorService bean that wraps the AppInstanceValidator port found in
 * the context; without such a bean, Spring cannot create this one.
 */
package com.zalbetro.cb.agenteligero.agente.config;

import com.zalbetro.cb.agenteligero.comunesagente.ports.AppInstanceValidator;
import com.zalbetro.cb.agenteligero.comunesagente.services.AppInstanceValidatorService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AppValidatorConfig {

    @Bean
    public AppInstanceValidatorService appInstanceValidatorService(AppInstanceValidator appInstanceValidator) {
        return new AppInstanceValidatorService(appInstanceValidator);
    }
}
