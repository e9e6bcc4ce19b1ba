/*
 * Agent-specific configuration type that adds no fields or behaviour, so all its state and getters
 * come from ConfiguracionGlobal.
 */
package com.zalbetro.cb.agenteligero.agente.models;

import com.zalbetro.cb.agenteligero.comunesagente.models.ConfiguracionGlobal;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.Configuracion;

/**
 * Almacena los datos del agente
 */
public final class ConfiguracionAgente extends ConfiguracionGlobal {

    /**
     * The Configuracion passes unchanged to the base constructor.
     */
    public ConfiguracionAgente(Configuracion configuracion) {
        super(configuracion);
    }
}
