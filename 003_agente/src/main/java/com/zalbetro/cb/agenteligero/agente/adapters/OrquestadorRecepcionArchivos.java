/*
 * Downloads response files that a server reports as available, passes each one through
 * decompression, decryption and a copy into the agent's reception folder, and reports each stage
 * to a traceability service. recepcionArchivo lists the batches, skips UNK entries and moves ZIP
 * files from EDC.PDF batches into a shared queue instead of downloading them;
 * recepcionArchivosSFTP later fetches those queued files over SFTP with the same pipeline. Both
 * retry each file up to the configured number of attempts, try to remove leftover local files
 * after every attempt, and send an error status when no attempt succeeds. setConfiguracionAgente
 * must run first, since both public methods read the configuration it stores, and
 * recepcionArchivosSFTP only has work once recepcionArchivo has filled the queue.
 */
package com.zalbetro.cb.agenteligero.agente.adapters;

import com.zalbetro.cb.agenteligero.agente.models.ConfiguracionAgente;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.BusinessException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.DescompactadoException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.DesencriptadoException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.LogErroresException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.RecepcionArchivoException;
import com.zalbetro.cb.agenteligero.comunesagente.exceptions.TrazabilidadException;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.Archivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.ArchivoGenerico;
import com.zalbetro.cb.agenteligero.comunesagente.models.archivo.RutasArchivo;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EndpointEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.EstatusArchivoEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.enums.ParametroSistemaEnum;
import com.zalbetro.cb.agenteligero.comunesagente.models.parametria.ServicioContratado;
import com.zalbetro.cb.agenteligero.comunesagente.ports.AutenticacionService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.CompactadoDescompactadoService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.DesencriptadoServicePort;
import com.zalbetro.cb.agenteligero.comunesagente.ports.LogErroresService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.ParametriaService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TransferenciaArchivosSFTPService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TransferenciaArchivosService;
import com.zalbetro.cb.agenteligero.comunesagente.ports.TrazabilidadService;
import com.zalbetro.cb.agenteligero.comunesagente.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Service;

@Service
public class OrquestadorRecepcionArchivos {

	/**
	 * Module tag passed as the first argument of every log call in this class.
	 */
	private static final String MODULO = "AdministradorRecepcionArchivos";
	/**
	 * Index 0 (RES), 1 (RTP) and 2 (ERR) each select one family of status constants in the ternary
	 * chains below; the whole array is also handed to the decompress and decrypt services.
	 */
	private final String[] listaTiposArchivos = {"RES", "RTP", "ERR"};

	private final LogErroresService log;
	private final CompactadoDescompactadoService compactadoDescompactadoService;
	private final TransferenciaArchivosService transferenciaArchivosService;
	private final TransferenciaArchivosSFTPService transferenciaArchivosSFTPService;
	private final DesencriptadoServicePort desencriptadoServicePort;
	private final TrazabilidadService trazabilidadService;
	private final AutenticacionService autenticacionService;
	private final ParametriaService parametriaService;

	// Variables propias del proceso
	private ConfiguracionAgente configuracionAgente;
	/**
	 * Spring keeps one instance of this service, so this queue and the configuration are shared by
	 * every caller. recepcionArchivo empties the queue before it lists the files, and
	 * recepcionArchivosSFTP empties it after each run.
	 */
	private List<RutasArchivo> archivosEdcPdf;

	/**
	 * Spring supplies every collaborator here. The configuration is not among them and stays null
	 * until setConfiguracionAgente is called.
	 */
	public OrquestadorRecepcionArchivos(LogErroresService logErroresService,
										CompactadoDescompactadoService compactadoDescompactadoService,
										TransferenciaArchivosService transferenciaArchivosService,
										TransferenciaArchivosSFTPService transferenciaArchivosSFTPService,
										DesencriptadoServicePort desencriptadoServicePort,
										TrazabilidadService trazabilidadService, AutenticacionService autenticacionService,
										ParametriaService parametriaService) {

		// Clases de dependencia
		this.log = logErroresService;
		this.compactadoDescompactadoService = compactadoDescompactadoService;
		this.transferenciaArchivosService = transferenciaArchivosService;
		this.transferenciaArchivosSFTPService = transferenciaArchivosSFTPService;
		this.desencriptadoServicePort = desencriptadoServicePort;
		this.trazabilidadService = trazabilidadService;
		this.autenticacionService = autenticacionService;
		this.parametriaService = parametriaService;

		// Starting with an empty list lets the first call to recepcionArchivo clear it and lets
		// edcPdfActivos callers test isEmpty without a null check.
		archivosEdcPdf = new ArrayList<>();
	}

	/**
	 * Returns true only when the company's contracted services list is non-null, non-empty and
	 * holds at least one service whose key equals "EDC" ignoring case. It reads
	 * configuracionAgente, so it needs setConfiguracionAgente to have run.
	 */
	private boolean edcPdfActivos() {
        var servicioContratadoLista =
                configuracionAgente.getParametriaEmpresa().getServiciosContratados();
        return servicioContratadoLista != null
                        && !servicioContratadoLista.isEmpty()
                        && servicioContratadoLista.stream()
                                .map(ServicioContratado::getClaveServicio)
                                .anyMatch(s -> s.equalsIgnoreCase("EDC"));
	}

	/**
	 * Filtra los archivos UNK y los ZIP de lotes EDC.PDF; estos últimos se guardan para recibirse posteriormente por SFTP
	 * @param identificador UUID del lote
	 * @param archivo Archivo recibido
	 * @return verdadero si el archivo es UNK o un ZIP de EDC.PDF, en caso contrario falso
	 */
	private boolean filtroArchivos(String identificador, Archivo archivo){
		// UNK entries are skipped without being queued, so neither download path ever handles
		// them.
		if(archivo.getTipoArchivo().equalsIgnoreCase("UNK")) return true;
		// Both checks ignore case: identifier "lote.edc.pdf" with file "a.Zip" matches, while the
		// same file under an identifier without "EDC.PDF" goes on to the REST download.
		if(archivo.getNombreArchivo().toUpperCase().endsWith(".ZIP") && identificador.toUpperCase().contains("EDC.PDF")){
			// The stored name joins identifier, underscore and file name, for example "id_a.zip";
			// separadorNombreEdc later strips the part up to the first underscore to recover
			// "a.zip".
			archivosEdcPdf.add(new RutasArchivo(
				identificador.concat("_").concat(archivo.getNombreArchivo()),
				identificador,
				archivo.getTipoArchivo()
			));
			return true;
		}
		return false;
	}

	/**
	 * Función encargada de recibir los archivos que estén listos para descargar
	 */
	public void recepcionArchivo() {

		// Holds the name of an EstatusArchivoEnum constant, which the traceability calls turn back
		// into a constant with valueOf to read its status key.
		String conceptoEstatus = "";
		String mensajeErrorArchivo = "";
		// Entries queued by an earlier run are dropped here before this run's filtering adds new
		// ones.
		archivosEdcPdf.clear();

		try {
			// With zero or fewer attempts the retry loop never runs, so each downloadable file
			// goes straight to the error branch after it.
			int numIntentos = configuracionAgente.getParametriaSistema().getNumeroIntentos();

			log.getLoggerInfo(MODULO, "Validando conexión con el servidor", "I2-recepcionArchivo");
			// When the server check fails, nothing is listed and only the E9 error is logged.
			if (parametriaService.validarConexionServidor()) {

				log.getLoggerInfo(MODULO, "Ejecutando servicio de consulta de archivos por estatus", "I3-recepcionArchivo");
				String token = autenticacionService.obtenerToken();

				// Lists the batches whose status is FILE_RESPONSE_AVAILABLE for the company. The
				// company value is parsed as an int, so a non-numeric value raises
				// NumberFormatException, which is not a BusinessException and is not caught in
				// this method.
				List<RutasArchivo> lotes = transferenciaArchivosService.consultarArchivosEstatus(
						Integer.parseInt(configuracionAgente.empresa()),
						EstatusArchivoEnum.FILE_RESPONSE_AVAILABLE.getClaveEstatuArchivo(),
						configuracionAgente.obtenerURLServicio(EndpointEnum.ENDPOINT_CONSULTA_ARCHIVOS_ESTATUS.getNombreServicio()),
						token);

				if (!lotes.isEmpty()) {
					log.getLoggerInfo(MODULO, "Se encontraron " + lotes.size()
									+ " listas de respuestas posibles, para ser obtenidas del servidor",
							"I4-recepcionArchivo");

					for (RutasArchivo lote : lotes) {
						// Variables para el procesamiento del archivo por intentos
						String identificadorUnico = lote.getUUID();
						String rutaArchivoRespuesta = lote.getRutaArchivo();
						List<Archivo> nombreAndTipoArchivo = lote.getNombresArchivos();
						// Each batch can hold several files; each one that passes the filter is
						// downloaded and retried on its own.
						for (int k = 0; k < nombreAndTipoArchivo.size(); k++) {
							var archivoTem = nombreAndTipoArchivo.get(k);
							if(filtroArchivos(identificadorUnico, archivoTem)) continue;
							// A fresh record per file carries the batch UUID, server route, name
							// and type to the download and the traceability calls, and later holds
							// the downloaded file so the finally block can find it.
							var archivoParaDescargar = new RutasArchivo();
							archivoParaDescargar.setUUID(identificadorUnico);
							archivoParaDescargar.setRutaArchivo(rutaArchivoRespuesta);
							archivoParaDescargar.setNombreArchivo(archivoTem.getNombreArchivo());
							archivoParaDescargar.setTipoArchivo(archivoTem.getTipoArchivo());

							String nombreArchivoRespuesta = archivoParaDescargar.getNombreArchivo();
							String tipoArchivoRespuesta = archivoParaDescargar.getTipoArchivo();

							log.getLoggerInfo(MODULO,
									numIntentos + " intentos permitidos para el archivo: "
											+ nombreArchivoRespuesta + " con el IU: " + identificadorUnico
											+ " del tipo " + tipoArchivoRespuesta,
									"I5-recepcionArchivo");

							boolean procesoCompletado = false;
							// Reset per file so a message from a previous file is not reported for
							// this one.
							mensajeErrorArchivo = "";
							// Es el contador de intentos
							for (int j = 1; j <= numIntentos && !procesoCompletado; j++) {
								try {
									log.getLoggerInfo(MODULO, "Intento de descarga número:" + j,
											"I6-recepcionArchivo");

									// A new token is requested on every attempt, not reused from
									// the listing call.
									token = autenticacionService.obtenerToken();
									ArchivoGenerico file = transferenciaArchivosService.descargaArchivoRespuesta(identificadorUnico,
													nombreArchivoRespuesta, configuracionAgente.obtenerURLServicio(
															EndpointEnum.ENDPOINT_RECEPCION_ARCHIVOS.getNombreServicio()),
													token);

									// A response without a file counts as a failed attempt; the
									// else branch logs the remaining count, e.g. numIntentos 3 and
									// j 1 log "Quedan 2 intentos".
									if (!Objects.isNull(file.getArchivo())) {
										mensajeErrorArchivo = "";
										// The three ternaries test the type against RES, RTP and
										// ERR in turn, ignoring case; for "rtp" only the second
										// matches, giving RESPUESTARTP_OBTENIDA_CON_EXITO.
										conceptoEstatus = tipoArchivoRespuesta.equalsIgnoreCase(listaTiposArchivos[0])
												? EstatusArchivoEnum.RESPUESTARES_OBTENIDA_CON_EXITO.name()
												: conceptoEstatus;
										conceptoEstatus = tipoArchivoRespuesta.equalsIgnoreCase(listaTiposArchivos[1])
												? EstatusArchivoEnum.RESPUESTARTP_OBTENIDA_CON_EXITO.name()
												: conceptoEstatus;
										conceptoEstatus = tipoArchivoRespuesta.equalsIgnoreCase(listaTiposArchivos[2])
												? EstatusArchivoEnum.RESPUESTAERR_OBTENIDA_CON_EXITO.name()
												: conceptoEstatus;

										log.getLoggerInfo(MODULO, "El archivo " + nombreArchivoRespuesta
														+ " se descargó y tienen un tamaño de " + file.getArchivo().length()
														+ " bytes",
												"I7-recepcionArchivo");

										log.getLoggerInfo(MODULO,
												"Registrando en trazabilidad el estatus: " + conceptoEstatus,
												"I8-recepcionArchivo");
										// First status for this file: obtained, sent with the
										// current attempt number j.
										trazabilidadService.envioTrazabilidad(archivoParaDescargar,
												nombreArchivoRespuesta, j, EstatusArchivoEnum.valueOf(conceptoEstatus)
														.getClaveEstatuArchivo());

										File archivoTemporal = file.getArchivo();
										// Attaching the file before decompressing means that, if a
										// later step throws, the finally block still sees the
										// downloaded file and deletes it.
										archivoParaDescargar.setArchivo(archivoTemporal);

										log.getLoggerInfo(MODULO, "Pasando el archivo " + nombreArchivoRespuesta
														+ " a descompactar",
												"I9-recepcionArchivo");
										// The download is decompressed into files under the
										// agent's parent directory, using the file type and the
										// type list.
										List<RutasArchivo> archivoList = compactadoDescompactadoService
												.descompactarArchivoRecibido(archivoParaDescargar, tipoArchivoRespuesta,
														listaTiposArchivos,
														configuracionAgente.getDirectorioPadre(),
														true);

										log.getLoggerInfo(MODULO, "Pasando el archivo " + nombreArchivoRespuesta
														+ " a desencriptar",
												"I10-recepcionArchivo");
										// The decrypted list replaces the decompressed one, and
										// only these results are copied to the final folder.
										archivoList = desencriptadoServicePort.descifrarListArchivos(
												archivoList, archivoTemporal.getName(),
												tipoArchivoRespuesta, listaTiposArchivos, configuracionAgente);

										log.getLoggerInfo(MODULO, "Moviendo el archivo " + nombreArchivoRespuesta
														+ " a la carpeta final",
												"I11-recepcionArchivo");
										// Target folder is the parent directory plus the reception
										// subfolder, e.g. "/agente" and "recepcion" give
										// "/agente/recepcion" on a Unix-like system.
										String directorioFinal = configuracionAgente.getDirectorioPadre()
												.concat(File.separator)
												.concat(configuracionAgente.getPropertiesconexion().getRecepcion());

										for (var archivoDesencriptado : archivoList) {
											FileUtils.copyArchivo(archivoDesencriptado, directorioFinal);
										}

										log.getLoggerInfo(MODULO, "El archivo temporal esta siendo eliminado",
												"I12-recepcionArchivo");
										// A failed delete is only logged; the attempt still counts
										// as successful.
										if (archivoTemporal.exists() && !archivoTemporal.delete()) {
											log.getLoggerError(MODULO,
													"No se pudo eliminar el archivo " + archivoTemporal.getName(),
													"E1-recepcionArchivo");
										}
										// This is set before the last traceability call. Once the
										// files reach the final folder, a later exception here no
										// longer makes the file count as failed below.
										procesoCompletado = true;
										// Unlike the first chain, this one starts from an empty
										// string instead of the previous status.
										conceptoEstatus = tipoArchivoRespuesta
												.equalsIgnoreCase(listaTiposArchivos[0])
												? EstatusArchivoEnum.RESPUESTARES_DEPOSITADA_EN_BUZON.name()
												: "";
										conceptoEstatus = tipoArchivoRespuesta
												.equalsIgnoreCase(listaTiposArchivos[1])
												? EstatusArchivoEnum.RESPUESTARTP_DEPOSITADA_EN_BUZON.name()
												: conceptoEstatus;
										conceptoEstatus = tipoArchivoRespuesta
												.equalsIgnoreCase(listaTiposArchivos[2])
												? EstatusArchivoEnum.RESPUESTAERR_DEPOSITADA_EN_BUZON.name()
												: conceptoEstatus;

										log.getLoggerInfo(MODULO,
												"Registrando en trazabilidad el estatus: " + conceptoEstatus,
												"I13-recepcionArchivo");
										// Second status for this file: deposited in the mailbox,
										// with the same attempt number.
										trazabilidadService.envioTrazabilidad(archivoParaDescargar,
												nombreArchivoRespuesta, j, EstatusArchivoEnum.valueOf(conceptoEstatus)
														.getClaveEstatuArchivo());
									} else {
										mensajeErrorArchivo = "No se obtuvo un archivo respuesta del servidor. Archivo relacionado: "
												+ nombreArchivoRespuesta;
										log.getLoggerError(MODULO, mensajeErrorArchivo + " Quedan "
														+ (numIntentos - j) + " intentos",
												"E2-recepcionArchivo");
									}
								} catch (BusinessException ex) {
									String nombreFichero = nombreArchivoRespuesta + " con el UUID " + identificadorUnico;
									if (ex instanceof TrazabilidadException) {
										log.registroArchivoLogError(MODULO,
												"Error al enviar la Trazabilidad al servicio. El archivo relacionado es: "
														+ nombreFichero + " Debido a: " + ex.getMessage(),
												"E3-recepcionArchivo", identificadorUnico);
									} else if (ex instanceof RecepcionArchivoException) {
										mensajeErrorArchivo = "Se enviará el archivo log ya que ocurrió un error al recibir el archivo: "
												+ nombreFichero + ". " + ex.getMessage();
									} else if (ex instanceof DescompactadoException) {
										mensajeErrorArchivo = "Se enviará el archivo log ya que ocurrió un error en el proceso de descompactado del archivo: "
												+ nombreFichero + ". " + ex.getMessage();
									} else if (ex instanceof DesencriptadoException) {
										mensajeErrorArchivo = "Se enviará el archivo log ya que ocurrió un error en el proceso de desencriptado del archivo: "
												+ nombreFichero + ". " + ex.getMessage();
									} else {
										mensajeErrorArchivo = "Se enviará el archivo log ya que ocurrió un error en el proceso de recepción del archivo: "
												+ nombreFichero;
									}

									log.registroArchivoLogError(MODULO,
											"Intento #" + j + ". " + mensajeErrorArchivo,
											"E4-recepcionArchivo", identificadorUnico);
									// Each business failure overwrites mensajeErrorArchivo, so
									// after the last attempt only the latest reason reaches the
									// E7 error log.
									continue;
								} catch (Exception ex) {
									log.registroArchivoLogError(MODULO,
											"Ocurrió un error inesperado en la manipulación del archivo: "
													+ nombreArchivoRespuesta + " '" + ex.getMessage() + "'",
											"E5-recepcionArchivo", identificadorUnico);
									// Skips the completion check below; the loop condition alone
									// decides whether another attempt follows.
									continue;
								} finally {
									// Runs after every attempt. It removes the downloaded file
									// when a failure left it on disk. After a success it was
									// already deleted above, so nothing happens unless that
									// delete failed.
									if (archivoParaDescargar.getArchivo() != null
											&& archivoParaDescargar.getArchivo().exists()) {
										log.getLoggerInfo(MODULO,
												"Ocurrió un error con el archivo " + nombreArchivoRespuesta
														+ " y será eliminado",
												"I14-recepcionArchivo");
										if (!archivoParaDescargar.getArchivo().delete()) {
											log.getLoggerError(MODULO,
													"No se pudo eliminar el archivo " + nombreArchivoRespuesta,
													"E6-recepcionArchivo");
										}
									}
								}

								if (procesoCompletado)
									break;
							}
							// Reached after the last attempt when none finished the pipeline. The
							// E7 entry is written only when the batch has a non-empty UUID, but
							// the error status is sent either way.
							if (!procesoCompletado) {
								if (!identificadorUnico.isEmpty()) {
									mensajeErrorArchivo = mensajeErrorArchivo.isEmpty()
											? "Ocurrió un error al recepcionar el archivo "
													+ nombreArchivoRespuesta + " con el UUID: " + identificadorUnico
											: mensajeErrorArchivo;
									log.registroArchivoLogError(MODULO, mensajeErrorArchivo,
											"E7-recepcionArchivo", identificadorUnico);
								}

								// Same RES, RTP, ERR choice as above, but picking the
								// obtained-with-error status for the file type.
								conceptoEstatus = tipoArchivoRespuesta.equalsIgnoreCase(listaTiposArchivos[0])
										? EstatusArchivoEnum.RESPUESTARES_OBTENIDA_CON_ERROR.name()
										: "";
								conceptoEstatus = tipoArchivoRespuesta.equalsIgnoreCase(listaTiposArchivos[1])
										? EstatusArchivoEnum.RESPUESTARTP_OBTENIDA_CON_ERROR.name()
										: conceptoEstatus;
								conceptoEstatus = tipoArchivoRespuesta.equalsIgnoreCase(listaTiposArchivos[2])
										? EstatusArchivoEnum.RESPUESTAERR_OBTENIDA_CON_ERROR.name()
										: conceptoEstatus;

								log.getLoggerInfo(MODULO,
										"Registrando en trazabilidad el estatus: " + conceptoEstatus,
										"I15-recepcionArchivo");
								// The attempt count sent is numIntentos, not the number of the
								// last attempt. This call is outside the per-attempt try, so a
								// BusinessException from it goes to the outer catch and ends the
								// whole run, skipping any remaining files and batches.
								trazabilidadService.envioTrazabilidad(archivoParaDescargar,
										nombreArchivoRespuesta, numIntentos, EstatusArchivoEnum.valueOf(conceptoEstatus)
												.getClaveEstatuArchivo());
							}
						}
					}
					log.getLoggerInfo(MODULO,
							"Se terminaron de descargar todos los archivos disponibles del servidor",
							"I16-recepcionArchivo");
				} else {
					log.getLoggerInfo(MODULO, "No hay archivos para ser transferidos desde el servidor",
							"I17-recepcionArchivo");
				}
			} else {
				log.getLoggerError(MODULO,
						"No se pudo establecer conexión con el servidor, por lo que no se puede iniciar la recepción de archivos",
						"E9-recepcionArchivo");
			}
		} catch (BusinessException ex) {
			// Handles BusinessExceptions raised outside the per-attempt try, such as from the
			// listing query or the calls after a retry loop. They are logged with getLoggerError,
			// with no batch UUID, and the run stops.
			String mensajeError;

			if (ex instanceof TrazabilidadException) {
				mensajeError = "Error al enviar la Trazabilidad al servicio. " + ex.getMessage();
			} else if (ex instanceof RecepcionArchivoException) {
				mensajeError = "Error al recibir la lista de archivos para recepcionar debido a: " + ex.getMessage();
			} else if (ex instanceof LogErroresException) {
				mensajeError = "No se pudo enviar el log de errores debido a: " + ex.getMessage();
			} else {
				mensajeError = "Ocurrió un error en el proceso de recepción de archivos";
			}
			log.getLoggerError(MODULO, mensajeError, "E10-recepcionArchivo");
		}
	}

	/**
	 * Función encargada de recibir los estados de cuentas que se encuentre a través del SFTP
	 */
	public void recepcionArchivosSFTP() {
		// Runs only when the company has the EDC service contracted and recepcionArchivo has
		// queued at least one EDC.PDF ZIP; otherwise the method does nothing and logs nothing.
		if (edcPdfActivos() && !archivosEdcPdf.isEmpty()) {

			log.getLoggerInfo(MODULO, "Inicia proceso de recepción de archivos vía SFTP",
					"I1-recepcionArchivosSFTP");

			log.getLoggerInfo(MODULO, "Se encontraron " + archivosEdcPdf.size()
							+ " estados de cuenta disponibles, para ser obtenidos del servidor",
					"I2-recepcionArchivosSFTP");

			// Variables comunes
			int numIntentos = configuracionAgente.getParametriaSistema().getNumeroIntentos();
			// Otras de trabajo con archivos
			String directorioPadre = configuracionAgente.getDirectorioPadre();
			String directorioFinal = directorioPadre.concat(File.separator)
					.concat(configuracionAgente.getPropertiesconexion().getRecepcion());

			try {
				// The SFTP input directory comes from a system parameter and is stored on each
				// record as its route once the file arrives.
				String rutaServidor = configuracionAgente.obtenerParametroSistemaStr(
						ParametroSistemaEnum.DIRECTORIO_ENTRADA_SFTP.getClave());

				// Se intenta abrir la conexion, si no es posible se finaliza el proceso
				if (transferenciaArchivosSFTPService.abrirConexion()) {
					// Each queued record is changed in place: its name is shortened here and its
					// route and file are set during the attempts.
					for (RutasArchivo archivoADescargar : archivosEdcPdf) {
						// Turns the queued "uuid_name.zip" form back into the file name used on
						// the SFTP server.
						String nombreReal = separadorNombreEdc(archivoADescargar.getNombreArchivo());
						archivoADescargar.setNombreArchivo(nombreReal);
						String identificadorUnico = archivoADescargar.getUUID();
						String tipoArchivo = archivoADescargar.getTipoArchivo();
						// Declared per file so the final E6 entry reports only this file's last
						// failure reason.
						String mensajeErrorArchivo = "";

						log.getLoggerInfo(MODULO,
								numIntentos + " intentos permitidos para el EDC: " + nombreReal + " con el IU: "
										+ identificadorUnico + " del tipo " + tipoArchivo,
								"I3-recepcionArchivosSFTP");

						log.getLoggerInfo(MODULO,
								"Archivo por descargar: " + nombreReal + ". "
										+ "Número de intentos permitidos: " + numIntentos,
								"I4-recepcionArchivosSFTP");

						boolean exito = false;
						String conceptoEstatusEDC = "";
						// Attempt numbers here start at 0, and the log and traceability add 1.
						// Exceptions other than IOException and BusinessException leave both loops
						// and end the method after the finally blocks run.
						for (int i = 0; i < numIntentos; i++) {
							try {
								log.getLoggerInfo(MODULO, "Intento de transferencia número :" + (i + 1),
										"I5-recepcionArchivosSFTP");
								// A null result counts as a failed attempt; e.g. numIntentos 3 on
								// the first attempt (i 0) logs "Quedan 2 intentos".
								File archivoTemporal =
										transferenciaArchivosSFTPService.recibirArchivo(archivoADescargar);

								if (archivoTemporal == null) {
									mensajeErrorArchivo =
											"No se obtuvo un archivo " + nombreReal + " del servidor. Quedan "
													+ (numIntentos - (i + 1)) + " intentos";
									log.getLoggerError(MODULO, mensajeErrorArchivo, "E1-recepcionArchivosSFTP");
								} else {
									// EDC files always use the RES status family, whatever type
									// the queued record holds.
									conceptoEstatusEDC = EstatusArchivoEnum.RESPUESTARES_OBTENIDA_CON_EXITO.name();
									archivoADescargar.setRutaArchivo(rutaServidor);

									// Files.size can throw IOException, which the IOException
									// catch treats as a failed attempt.
									log.getLoggerInfo(MODULO,
											"El archivo " + nombreReal + " se descargó y tienen un tamaño de "
													+ Files.size(archivoTemporal.toPath()) + " bytes",
											"I6-recepcionArchivosSFTP");

									log.getLoggerInfo(MODULO,
											"Registrando en trazabilidad el estatus: " + conceptoEstatusEDC,
											"I7-recepcionArchivosSFTP");
									trazabilidadService.envioTrazabilidad(archivoADescargar, nombreReal, i + 1,
											EstatusArchivoEnum.valueOf(conceptoEstatusEDC).getClaveEstatuArchivo());

									archivoADescargar.setArchivo(archivoTemporal);

									log.getLoggerInfo(MODULO,
											"Pasando el archivo " + nombreReal + " a descompactar",
											"I8-recepcionArchivosSFTP");
									// Unlike the REST path, no file type is passed for
									// decompression; the type list and parent directory are the
									// same.
									List<RutasArchivo> archivosDescompactados =
											compactadoDescompactadoService.descompactarArchivoRecibido(
													archivoADescargar, null, listaTiposArchivos,
													directorioPadre, true);

									log.getLoggerInfo(MODULO,
											"Pasando el archivo " + nombreReal + " a desencriptado",
											"I9-recepcionArchivosSFTP");
									// Decryption receives the shortened name in place of the
									// temporary file's name.
									archivosDescompactados =
											desencriptadoServicePort.descifrarListArchivos(archivosDescompactados,
													nombreReal, tipoArchivo, listaTiposArchivos, configuracionAgente);

									log.getLoggerInfo(MODULO, "Moviendo los archivos a la carpeta final",
											"I10-recepcionArchivosSFTP");
									// The record's file is overwritten for each decompressed
									// result, so after this loop it refers to the last one, which
									// the finally block below deletes if it still exists.
									for (var archivoDescompactado : archivosDescompactados) {
										archivoADescargar.setArchivo(archivoDescompactado.getArchivo());
										archivoADescargar.setNombreArchivo(nombreReal);
										FileUtils.copyArchivo(archivoDescompactado, directorioFinal);
									}

									log.getLoggerInfo(MODULO, "El archivo local temporal esta siendo eliminado",
											"I11-recepcionArchivosSFTP");
									if (archivoTemporal.exists() && !archivoTemporal.delete()) {
										log.getLoggerError(MODULO,
												"No se pudo eliminar el archivo local " + archivoTemporal.getName(),
												"E2-recepcionArchivosSFTP");
									}

									conceptoEstatusEDC =
											EstatusArchivoEnum.RESPUESTARES_DEPOSITADA_EN_BUZON.name();

									log.getLoggerInfo(MODULO,
											"Registrando en trazabilidad el estatus: " + conceptoEstatusEDC,
											"I12-recepcionArchivosSFTP");
									// If this last status call throws, exito stays false and the
									// next attempt downloads the file again.
									trazabilidadService.envioTrazabilidad(archivoADescargar, nombreReal, i + 1,
											EstatusArchivoEnum.valueOf(conceptoEstatusEDC).getClaveEstatuArchivo());
									// Only reached after both status calls succeed; the break
									// skips the remaining attempts.
									exito = true;
									break;
								}
							} catch (IOException ex) {
								mensajeErrorArchivo =
										"Ocurrió un error en la manipulación del archivo: " + nombreReal
												+ " debido a: " + ex.getMessage();
								log.registroArchivoLogError(MODULO, mensajeErrorArchivo,
										"E3-recepcionArchivosSFTP", archivoADescargar.getUUID());
							} catch (BusinessException ex) {
								mensajeErrorArchivo = "Intento #" + (i + 1)
												+ ". Ocurrió un problema con el archivo " + nombreReal
												+ " durante el proceso general de la recepción del archivo vía SFTP debido a: "
												+ ex.getMessage();
								log.registroArchivoLogError(MODULO, mensajeErrorArchivo,
										"E4-recepcionArchivosSFTP", archivoADescargar.getUUID());
							} finally {
								// Checks whatever file the record held last: the downloaded file
								// if the pipeline stopped early, or the last decompressed file
								// after a full pass.
								File archivoAComprobar = archivoADescargar.getArchivo();
								if (archivoAComprobar != null && archivoAComprobar.exists()) {
									if (!archivoAComprobar.delete()) {
										// A failed delete replaces the stored reason, so the E6
										// entry may report the delete failure rather than the
										// download error.
										mensajeErrorArchivo = "No se pudo eliminar el archivo " + nombreReal;
										log.getLoggerError(MODULO, mensajeErrorArchivo,
												"E5-recepcionArchivosSFTP");
									}
								}
							}
						}
						// No attempt finished the pipeline: write the E6 entry when the UUID is
						// non-empty, then send the error status with numIntentos as the attempt
						// count.
						if (!exito) {
							if (!identificadorUnico.isEmpty()) {
								// Uses isBlank here where recepcionArchivo uses isEmpty, so a
								// message of only spaces also falls back to the generic text.
								mensajeErrorArchivo = mensajeErrorArchivo.isBlank()
										? "Ocurrió un error al recepcionar el archivo " + nombreReal
												+ " con el UUID: " + identificadorUnico
										: mensajeErrorArchivo;

								log.registroArchivoLogError(MODULO, mensajeErrorArchivo,
										"E6-recepcionArchivosSFTP", identificadorUnico);
							}

							conceptoEstatusEDC = EstatusArchivoEnum.RESPUESTARES_OBTENIDA_CON_ERROR.name();

							log.getLoggerInfo(MODULO,
									"Registrando en trazabilidad el estatus: " + conceptoEstatusEDC,
									"I13-recepcionArchivosSFTP");
							trazabilidadService.envioTrazabilidad(archivoADescargar, nombreReal, numIntentos,
									EstatusArchivoEnum.valueOf(conceptoEstatusEDC).getClaveEstatuArchivo());
						}
					}
					log.getLoggerInfo(MODULO, "Se terminaron de transferir todos los archivos del servidor SFTP",
							"I14-recepcionArchivosSFTP");
				} else {
					// Returning inside the try still runs the finally block, which closes the
					// connection and empties the queue, but the closing I16 log is skipped and no
					// error is logged for the failed connection.
					return;
				}
			} catch (BusinessException e) {
				log.getLoggerError(MODULO, "Ocurrió un error debido a: " + e.getMessage(),
						"E7-recepcionArchivosSFTP");
			} finally {
				log.getLoggerInfo(MODULO, "Cerrando conexión con el servidor SFTP",
						"I15-recepcionArchivosSFTP");
				// Runs whether the loop finished, threw a BusinessException or returned early.
				transferenciaArchivosSFTPService.cerrarConexion();
				archivosEdcPdf.clear();
			}
			log.getLoggerInfo(MODULO, "Finaliza el proceso de recepción de archivos vía SFTP",
					"I16-recepcionArchivosSFTP");
		}
	}

	/**
	 * Función utilizada para obtener el nombre original del EDC PDF, se quita el uuid del lote que antecede al
	 * primer guion bajo para poder compararlo con el nombre localizado en el SFTP
	 * @param nombreCompleto String con el nombre completo provenia del servicio(uuid_nombrearchivo.zip)
	 * @return String con el nombre original del EDC PDF
	 */
	private String separadorNombreEdc(String nombreCompleto){
		// Cuts at the first underscore: "id_a.zip" gives index 2 + 1 = 3 and returns "a.zip". With
		// no underscore, indexOf gives -1, the start becomes 0 and the whole name is returned. A
		// name is recovered this way only when the identifier part contains no underscore.
		int	inicioNombreArchivo = nombreCompleto.indexOf("_")+1;
		return 	nombreCompleto.substring(inicioNombreArchivo);
	}

	/**
	 * Función que hara la inyección de la dependencia de las configuraciones para llevar a cabo la ejecución de
	 * los diferentes servicios que lo requieran (descompactado, trazabilidad y SFTP)
	 * @param configuracionAgente instancia de las configuraciones necearias para la ejecución del agente ligero
	 */
	public void setConfiguracionAgente(ConfiguracionAgente configuracionAgente) {
		// Stores the configuration for this class and passes the same instance to the
		// decompression, traceability and SFTP services. The decrypt service gets it as an
		// argument on each call instead.
		this.configuracionAgente = configuracionAgente;
		compactadoDescompactadoService.setConfiguracion(configuracionAgente);
		trazabilidadService.setConfiguracionGlobal(configuracionAgente);
		transferenciaArchivosSFTPService.setConfiguracion(configuracionAgente);
	}
}
