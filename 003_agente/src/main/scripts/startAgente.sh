#!/bin/sh
# Arranca el agente desde su carpeta bin; Utils.reiniciarAplicacion lo ejecuta tras una actualización.
# Espera a que el agente anterior termine y toma el agente_new.jar que dejó la actualización en updates/.
trap '' HUP  # sigue vivo aunque se cierre la terminal en la que corría el agente anterior
cd "$(dirname "$0")"
sleep "${1:-15}"
if [ -f ../updates/agente_new.jar ]; then mv agente.jar "../respaldoComponentes/agente_$(date +%F).jar"; mv ../updates/agente_new.jar agente.jar; fi
exec java -jar agente.jar > /dev/null 2>&1
