/*
 * Holds the agent's runtime configuration: the Configuracion it was built from, wrappers for its
 * connection and local properties, and system and company parameter sets, operating system and
 * parent directory that are supplied later through setters. It builds full service URLs from the
 * system parameters' server name, ports and endpoint map, reads company-held parameters as text,
 * int or boolean, and writes the property sets back through the encryption service. The parameter
 * sets start null and the URL and parameter methods dereference them, so setParametriaSistema and
 * setParametriaEmpresa must run before those methods.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models;

import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.ParametriaException;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.Configuracion;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.PropertiesConexion;
import com.zalbetro.cb.agenteligero.comunesagente.models.encriptado.PropertiesLocal;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EndpointEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.SistemaOperativo;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.EndpointServicio;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaEmpresa;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ParametriaSistema;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.Parametro;
import com.zalbetro.cb.agenteligero.comunesagente.services.EncriptadoDesencriptadoServiceImpl;
import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Modelo creado para tener la configuración global del sistema
 */
public class ConfiguracionGlobal {

	private Configuracion configuracion;
	/**
	 * Both wrappers are built once in the constructor; guardarPropiedades re-reads the property
	 * sets from the Configuracion itself, not from these wrappers.
	 */
	private final PropertiesConexion propertiesConexion;
	private final PropertiesLocal propertiesLocal;


	/**
	 * Null until set; obtenerParametroSistemaStr reads parametriaEmpresa and the URL methods read
	 * parametriaSistema, neither with a null check.
	 */
	private ParametriaEmpresa parametriaEmpresa;
	private ParametriaSistema parametriaSistema;
    private SistemaOperativo sistemaOperativo;
    private String directorioPadre;

	/**
	 * The configuracion argument must be non-null, since it is dereferenced at once to build both
	 * property wrappers.
	 */
	public ConfiguracionGlobal(Configuracion configuracion) {
		this.configuracion = configuracion;
		this.propertiesConexion = new PropertiesConexion(configuracion.getPropertiesConexion());
		this.propertiesLocal = new PropertiesLocal(configuracion.getPropertiesLocal());
		
	}

	public Configuracion getConfiguracion() {
		return this.configuracion;
	}

    /**
     * Obtener el nombre de la empresa de la configuración
     * @return Nombre de la empresa
     */
    public String  empresa() {
        return this.configuracion.getStringEmpresa();
    }

	public PropertiesConexion getPropertiesconexion() {
		return this.propertiesConexion;
	}

	public PropertiesLocal getPropertiesLocal() {
		return this.propertiesLocal;
	}



	public ParametriaSistema getParametriaSistema() {
		return this.parametriaSistema;
	}

	public void setParametriaSistema(ParametriaSistema parametriaSistema) {
		this.parametriaSistema = parametriaSistema;
	}

	public ParametriaEmpresa getParametriaEmpresa() {
		return this.parametriaEmpresa;
	}

	public void setParametriaEmpresa(ParametriaEmpresa parametriaEmpresa) {
		this.parametriaEmpresa = parametriaEmpresa;
	}



    /**
     * Método que regresa la URL completa de un Endpoint de la lista de servicios cargada en el sistema
     * @param nombreServicio Nombre unico del servicio
     * @return Url completa del servicio 'https://nombreservidor:puertoservicios/direccionservicio'
     */
    public String obtenerURLServicio(String nombreServicio) {
        // Stays empty, and is returned as is, when the endpoint map is null, the service is not in
        // it, or its address is empty.
        String urlServicio = "";
        String urlServidor = this.parametriaSistema.getNombreServidor();

        // No server name yields an empty string rather than an exception, so callers must check
        // for it.
        if(urlServidor == null || urlServidor.isEmpty()) {
            return "";
        }
        if(!urlServidor.toLowerCase().contains("http")){
            urlServidor = "https://"+urlServidor;
        }
        // Only the authentication service name, matched case-insensitively, takes the auth port;
        // every other name takes the services port.
        String puertoServidor = nombreServicio.equalsIgnoreCase(EndpointEnum.ENDPOINT_AUTENTICACION.getNombreServicio()) ?
        this.parametriaSistema.getPuertoServidorAuth() : this.parametriaSistema.getPuertoServidorServicios();
        
        if(!Utils.isNumeric(puertoServidor)) {
            puertoServidor = "";
        }
                
        if (this.parametriaSistema.getEndpointsServicioMap() != null){
            EndpointServicio endpoint = this.parametriaSistema.getEndpointsServicioMap().get(nombreServicio);
            // The address is appended verbatim, with no slash inserted between host or port and
            // the address.
            if(endpoint != null && !endpoint.getDireccionServicio().isEmpty())
                urlServicio = urlServidor + (!puertoServidor.isEmpty() ? (":" + puertoServidor) : "" ) + endpoint.getDireccionServicio();
        }
        return urlServicio;
    }

    /**
     * Obtener el valor de un parámetro del sistema
     * @param nombreParametro El nombre del parámetro
     * @return El valor del parámetro
     * @throws ParametriaException Se lanza si no se encontró el parámetro o el
     * sistema
     */
    public String obtenerParametroSistemaStr(String nombreParametro) throws ParametriaException {
        // Reads from the company parameter set, not parametriaSistema; a missing map and a missing
        // or blank value each raise ParametriaException, so a successful return is never blank.
        if (this.parametriaEmpresa.getParametrosSistemaMap() == null)
            throw new ParametriaException("No se encontraron los parámetros del sistema");
        Parametro parametro = this.parametriaEmpresa.getParametrosSistemaMap().get(nombreParametro);
        if(parametro == null || parametro.getValor().isBlank())
            throw new ParametriaException("No se encontró el valor de: " + nombreParametro);
        return parametro.getValor();
    }

    public int obtenerParametroSistemaInt(String nombreParametro) throws ParametriaException{
        // Inherits the not-found and blank checks above; how non-numeric text converts is left to
        // Utils.getInt.
        String valorStr = this.obtenerParametroSistemaStr(nombreParametro);
        return Utils.getInt(valorStr);
    }

    public boolean obtenerParametroSistemaBoolean(String nombreParametro) throws ParametriaException{
        // Inherits the not-found and blank checks above; how text maps to true or false is left to
        // Utils.getBoolean.
        String valorStr = this.obtenerParametroSistemaStr(nombreParametro);
        return Utils.getBoolean(valorStr);
    }


    /**
     * Método que regresa la dirección de todos los servicios cargados en el sistema.
     * Se excluye la url de autenticación
     * @return Lista de las direcciones de los servicios
     */
    public List<String> obtenerListaURIS() {
        // Collects relative addresses only, not full URLs, in the map's iteration order; a null
        // endpoint map throws NullPointerException here, unlike obtenerURLServicio, which checks
        // it.
        List<String> uris = new ArrayList<>();
        for (EndpointServicio endpointServicio : this.parametriaSistema.getEndpointsServicioMap().values()) {

            // The auth endpoint is excluded by the endpoint's own name field, not by its map key.
            if(!endpointServicio.getNombreServicio().equalsIgnoreCase(EndpointEnum.ENDPOINT_AUTENTICACION.getNombreServicio()))
            uris.add(endpointServicio.getDireccionServicio());
        }
        return uris;
    }




    // guarda properties
    public void guardarPropiedades() throws BusinessException {
        // Serializes the Configuracion's local and connection property sets to bytes, then hands
        // both, local first, together with the parent directory, to a newly created
        // EncriptadoDesencriptadoServiceImpl.
        byte[] propertiesLocal = Utils.getBytesFromProperties(this.getConfiguracion().getPropertiesLocal());
        byte[] propertiesConexion = Utils.getBytesFromProperties(this.getConfiguracion().getPropertiesConexion());
        EncriptadoDesencriptadoServiceImpl encriptadoDesencriptado = new EncriptadoDesencriptadoServiceImpl();
        encriptadoDesencriptado.cifradoIdentidadProperties(this.getDirectorioPadre(), propertiesLocal, propertiesConexion);
    }


    /**
     * @return the directorioPadre
     */
    public String getDirectorioPadre() {
        return directorioPadre;
    }
    /**
     * @param directorioPadre the directorioPadre to set
     */
    public void setDirectorioPadre(String directorioPadre) {
        // Set this before guardarPropiedades, which passes it on to the encryption service.
        this.directorioPadre = directorioPadre;
    }

    public SistemaOperativo getSOperativo() {
        return sistemaOperativo;
    }
    
    public void setSOperativo(SistemaOperativo sistemaOperativo) {
        this.sistemaOperativo = sistemaOperativo;
    }

	
    
}
