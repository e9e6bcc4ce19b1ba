/*
 * Assembles the operation-rules validator bean from four collaborators: the sending persistence
 * port, the authentication service, the error-log service and the traceability service. It shares
 * the EnvioArchivosPersistence bean with the transfer service from TransferenciaArchivosConfig.
 */
package com.zalbetro.cb.agenteligero.agente.config;

import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.EnvioArchivosPersistence;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TrazabilidadService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.ValidadorReglasOperacionService;
import com.zalbetro.cb.agenteligero.comunesagente.services.ValidadorReglasOperacionServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ValidadorReglasOperacionConfig {

    @Bean
    public ValidadorReglasOperacionService validadorReglasOperacionService(EnvioArchivosPersistence envioArchivosPersistence,
                                                                           AutenticacionService autenticacionService,
                                                                           LogErroresService logErroresService,
                                                                           TrazabilidadService trazabilidadService) {
        // All four are passed in the same order as the method parameters. If any of them is
        // missing from the context, Spring cannot create this bean and application startup stops.
        return new ValidadorReglasOperacionServiceImpl(envioArchivosPersistence, autenticacionService, logErroresService, trazabilidadService);
    }
}
