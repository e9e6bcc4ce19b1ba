/*
 * Gathers a company's configuration: flags, contact and key strings, a map of system parameters,
 * and lists of contracted services, subservices, file naming rules, subservice statuses and
 * schedules. The JSONObject constructor is the main path. It reads the top-level snake_case keys
 * and hands each array element to the matching type's JSONObject constructor. After that
 * constructor every list except rutaDirectorios is non-null; rutaDirectorios is set only through
 * its setter. Getters return, and setters keep, the very collections passed, so changes made by a
 * caller show through.
 */
package com.zalbetro.cb.agenteligero.comunesagente.models.parametria;

import com.zalbetro.cb.agenteligero.comunesagente.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ParametriaEmpresa {

	private boolean instalaAgente;
	private boolean actualizacionAutomatica;
	private String correoEmpresa;
	private Map<String, Parametro> parametrosSistemaMap;
	private List<ServicioContratado> serviciosContratados;
	private List<SubservicioContratado> subserviciosContratados;
	private List<Nomenclatura> nomenclaturaNombreArchivos;
	private String claveEncriptado;
	private List<EstatusSubservicio> estatusSubservicios;
	private List<HorarioServicio> horarioServicios;
	private List<RutaDirectorio> rutaDirectorios;
	private String claveCompactado;
	private String claveTransmision;
	private String estatusEmpresa;
	
	/**
	 * Leaves both flags false and every string, map and list null.
	 */
	public ParametriaEmpresa() {
		super();
		
	}
	
	

	/**
	 * Parsing runs top to bottom. Any JSONException from a required key stops construction, so a
	 * partly filled instance never escapes.
	 */
	public ParametriaEmpresa(JSONObject json) {
	this();
		// Both flags use optString, which yields "" when the key is absent, so Utils.getBoolean
		// receives text rather than null.
		setInstalaAgente(Utils.getBoolean(json.optString("instala_agente")));
		setActualizacionAutomatica(Utils.getBoolean(json.optString("actualizacion_automatica")));
		// correo_empresa, clave_transmision and estatus_empresa are required, and getString throws
		// when any of them is missing. clave_compactado on the next step falls back to "" instead.
		setCorreoEmpresa(json.getString("correo_empresa"));
		setClaveCompactado(json.optString("clave_compactado"));
		
		setClaveTransmision(json.getString("clave_transmision"));
		setEstatusEmpresa(json.getString("estatus_empresa"));
		// The array is turned back into JSON text because Parametro.getMapFromJSON takes a string.
		// The map it returns is stored as is.
		JSONArray jsonArrayParametrosSistema = json.getJSONArray("parametros_sistema");
		setParametrosSistemaMap(Parametro.getMapFromJSON(jsonArrayParametrosSistema.toString(),true));
		
		// Each list is created empty before its array is read, so an empty array in the input
		// still leaves a non-null empty list.
		serviciosContratados = new ArrayList<>();
		// getJSONArray throws JSONException when the key is missing or is not an array. This makes
		// "servicios_contratados" and each array key below required.
		JSONArray jsonArrayServiciosContratados = json.getJSONArray("servicios_contratados");
		if(jsonArrayServiciosContratados != null) {
			
			for (int i = 0; i < jsonArrayServiciosContratados.length(); i++) {
				// getJSONObject throws if an element is not an object. Elements keep their input
				// order.
				JSONObject jsonServiciocontratado=jsonArrayServiciosContratados.getJSONObject(i);
				ServicioContratado servicioContratado = new ServicioContratado(jsonServiciocontratado);
				serviciosContratados.add(servicioContratado);
			}
		}
		
		subserviciosContratados = new ArrayList<>();
		JSONArray jsonSubserviciosContratado = json.getJSONArray("subservicios_contratados");
		if(jsonSubserviciosContratado !=null) {
			
			for (int i = 0; i < jsonSubserviciosContratado.length(); i++) {
				JSONObject jsonSubservicioContratado = jsonSubserviciosContratado.getJSONObject(i);
				SubservicioContratado subservicioContratado = new SubservicioContratado(jsonSubservicioContratado);
				subserviciosContratados.add(subservicioContratado);
			}
		}
		
		nomenclaturaNombreArchivos = new ArrayList<>();
		// Each entry goes to Nomenclatura(JSONObject), which reads the six snake_case keys. Unlike
		// Nomenclatura.getListFromJson, no Utils.scapeSlash step is applied here.
		JSONArray jsonArraynomenclaturaNombreArchivos= json.getJSONArray("nomenclatura_nombre_archivos");
		if(jsonArraynomenclaturaNombreArchivos != null) {
			
			for (int i = 0; i < jsonArraynomenclaturaNombreArchivos.length(); i++) {
				JSONObject jsonNomenclaturaNombreArchivos = jsonArraynomenclaturaNombreArchivos.getJSONObject(i);
				Nomenclatura nomenclatura = new Nomenclatura(jsonNomenclaturaNombreArchivos);
				nomenclaturaNombreArchivos.add(nomenclatura);
			}
		}
		// Optional like clave_compactado: an absent key gives "".
		setClaveEncriptado(json.optString("clave_encriptado"));
		
		estatusSubservicios = new ArrayList<>();
		JSONArray jsonArrayestatusSubservicios = json.getJSONArray("estatus_subservicios");
		if(jsonArrayestatusSubservicios != null) {
			
			for (int i = 0; i < jsonArrayestatusSubservicios.length(); i++) {
				JSONObject jsonEstatusSubservicios=jsonArrayestatusSubservicios.getJSONObject(i);
				// EstatusSubservicio(JSONObject) reads "clave_subservicio" and "estatus" from each
				// element.
				EstatusSubservicio estatusSubservicio = new EstatusSubservicio(jsonEstatusSubservicios);
				estatusSubservicios.add(estatusSubservicio);
			}
		}
		
		horarioServicios = new ArrayList<>();
		JSONArray jsonArrayhorarioServicios=json.getJSONArray("horario_servicios");
		if(jsonArrayhorarioServicios!=null) {
			
			for (int i = 0; i < jsonArrayhorarioServicios.length(); i++) {
				JSONObject jsonHorarioServicio=jsonArrayhorarioServicios.getJSONObject(i);
				// Each element goes to HorarioServicio's JSONObject constructor in input order.
				HorarioServicio horarioServicio = new HorarioServicio(jsonHorarioServicio);
				horarioServicios.add(horarioServicio);
			}
		}
		
	}



	/**
	 * @return the instalaAgente
	 */
	public boolean isInstalaAgente() {
		return instalaAgente;
	}



	/**
	 * @param instalaAgente the instalaAgente to set
	 */
	public void setInstalaAgente(boolean instalaAgente) {
		this.instalaAgente = instalaAgente;
	}



	/**
	 * @return the actualizacionAutomatica
	 */
	public boolean isActualizacionAutomatica() {
		return actualizacionAutomatica;
	}



	/**
	 * @param actualizacionAutomatica the actualizacionAutomatica to set
	 */
	public void setActualizacionAutomatica(boolean actualizacionAutomatica) {
		this.actualizacionAutomatica = actualizacionAutomatica;
	}



	/**
	 * @return the correoEmpresa
	 */
	public String getCorreoEmpresa() {
		return correoEmpresa;
	}



	/**
	 * @param correoEmpresa the correoEmpresa to set
	 */
	public void setCorreoEmpresa(String correoEmpresa) {
		this.correoEmpresa = correoEmpresa;
	}



	/**
	 * @return the parametrosSistemaMap
	 */
	public Map<String, Parametro> getParametrosSistemaMap() {
		// Returns the map held by reference, or null when the object was built with the no-arg
		// constructor.
		return parametrosSistemaMap;
	}



	/**
	 * @param parametrosSistemaMap the parametrosSistemaMap to set
	 */
	public void setParametrosSistemaMap(Map<String, Parametro> parametrosSistemaMap) {
		// Stores the map as given; passing null makes getParametrosSistemaMap return null.
		this.parametrosSistemaMap = parametrosSistemaMap;
	}



	/**
	 * @return the serviciosContratados
	 */
	public List<ServicioContratado> getServiciosContratados() {
		// Returns the internal list itself, so adding to it changes this instance.
		return serviciosContratados;
	}



	/**
	 * @param serviciosContratados the serviciosContratados to set
	 */
	public void setServiciosContratados(List<ServicioContratado> serviciosContratados) {
		this.serviciosContratados = serviciosContratados;
	}



	/**
	 * @return the subserviciosContratados
	 */
	public List<SubservicioContratado> getSubserviciosContratados() {
		return subserviciosContratados;
	}



	/**
	 * @param subserviciosContratados the subserviciosContratados to set
	 */
	public void setSubserviciosContratados(List<SubservicioContratado> subserviciosContratados) {
		this.subserviciosContratados = subserviciosContratados;
	}



	/**
	 * @return the nomenclaturaNombreArchivos
	 */
	public List<Nomenclatura> getNomenclaturaNombreArchivos() {
		return nomenclaturaNombreArchivos;
	}



	/**
	 * @param nomenclaturaNombreArchivos the nomenclaturaNombreArchivos to set
	 */
	public void setNomenclaturaNombreArchivos(List<Nomenclatura> nomenclaturaNombreArchivos) {
		this.nomenclaturaNombreArchivos = nomenclaturaNombreArchivos;
	}



	/**
	 * @return the claveEncriptado
	 */
	public String getClaveEncriptado() {
		return claveEncriptado;
	}



	/**
	 * @param claveEncriptado the claveEncriptado to set
	 */
	public void setClaveEncriptado(String claveEncriptado) {
		this.claveEncriptado = claveEncriptado;
	}



	/**
	 * @return the estatusSubservicios
	 */
	public List<EstatusSubservicio> getEstatusSubservicios() {
		return estatusSubservicios;
	}



	/**
	 * @param estatusSubservicios the estatusSubservicios to set
	 */
	public void setEstatusSubservicios(List<EstatusSubservicio> estatusSubservicios) {
		this.estatusSubservicios = estatusSubservicios;
	}



	/**
	 * @return the horarioServicios
	 */
	public List<HorarioServicio> getHorarioServicios() {
		return horarioServicios;
	}



	/**
	 * @param horarioServicios the horarioServicios to set
	 */
	public void setHorarioServicios(List<HorarioServicio> horarioServicios) {
		this.horarioServicios = horarioServicios;
	}



	/**
	 * @return the rutaDirectorios
	 */
	public List<RutaDirectorio> getRutaDirectorios() {
		return rutaDirectorios;
	}



	/**
	 * @param rutaDirectorios the rutaDirectorios to set
	 */
	public void setRutaDirectorios(List<RutaDirectorio> rutaDirectorios) {
		this.rutaDirectorios = rutaDirectorios;
	}



	/**
	 * @return the claveCompactado
	 */
	public String getClaveCompactado() {
		return claveCompactado;
	}



	/**
	 * @param claveCompactado the claveCompactado to set
	 */
	public void setClaveCompactado(String claveCompactado) {
		this.claveCompactado = claveCompactado;
	}



	/**
	 * @return the claveTransmision
	 */
	public String getClaveTransmision() {
		return claveTransmision;
	}



	/**
	 * @param claveTransmision the claveTransmision to set
	 */
	public void setClaveTransmision(String claveTransmision) {
		this.claveTransmision = claveTransmision;
	}



	/**
	 * @return the estatusEmpresa
	 */
	public String getEstatusEmpresa() {
		return estatusEmpresa;
	}



	/**
	 * @param estatusEmpresa the estatusEmpresa to set
	 */
	public void setEstatusEmpresa(String estatusEmpresa) {
		this.estatusEmpresa = estatusEmpresa;
	}
	
	
}
