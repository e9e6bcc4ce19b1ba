/*
 * Registers the updater service as a Spring bean, built from the updater persistence port, the
 * authentication service and the error-log service, which Spring resolves by type from the
 * context.
 */
package com.zalbetro.cb.agenteligero.agente.config;

import com.zalbetro.cb.agenteligero.comunesagente.ports.ActualizadorPersistence;
import com.zalbetro.cb.agenteligero.comunesagente.ports.ActualizadorService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.services.ActualizadorServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ActualizacionAgenteConfig {

    @Bean
    public ActualizadorService actualizadorService(ActualizadorPersistence actualizadorPersistence,
                                                   AutenticacionService autenticacionService,
                                                   LogErroresService logErroresService) {
        // The constructor takes authentication first and persistence second, which differs from
        // this method's parameter order, so keep that order when editing.
        return new ActualizadorServiceImpl(autenticacionService, actualizadorPersistence, logErroresService);
    }
}
