#!/bin/sh
# STAND-IN (sustituto) launcher: runs the stand-in for the remote file-exchange server and the
# command that lays out a sample customer bundle. Not part of the product.
# Build first: mvn -B -q -f stubs/pom.xml install
#   sustituto.sh paquete CARPETA                          bundle in CARPETA, CARPETA-cliente, CARPETA-servidor
#     (other ports: SUSTITUTO_OPTS="-Dsustituto.puerto.autenticacion=N -Dsustituto.puerto.servicios=N -Dsustituto.puerto.sftp=N")
#   sustituto.sh servidor CARPETA-servidor/servidor.properties   start HTTPS + SFTP (stop with Ctrl-C or "detener")
#   sustituto.sh detener CARPETA-servidor/servidor.properties    stop the stand-in started with those settings
#   sustituto.sh cifrar AJUSTES EMPRESA SALIDA [--firma-ajena] ENTRADA...   encrypted file for the customer (.gz/.zip)
set -e
RAIZ=$(cd "$(dirname "$0")/.." && pwd)
CP="$RAIZ/stubs/target/stubs-1.0.jar:$(cat "$RAIZ/stubs/target/classpath.txt")"
ORDEN=$1
[ $# -gt 0 ] && shift
case "$ORDEN" in
    paquete) exec java $SUSTITUTO_OPTS -cp "$CP" com.zalbetro.cb.agenteligero.sustituto.Paquete "$1" "$RAIZ" ;;
    servidor) exec java -cp "$CP" com.zalbetro.cb.agenteligero.sustituto.ServidorSustituto "$@" ;;
    detener) kill "$(cat "$(dirname "$1")/servidor.pid")" ;;
    cifrar) exec java -cp "$CP" com.zalbetro.cb.agenteligero.sustituto.ServidorSustituto cifrar "$@" ;;
    *) echo "uso: $0 paquete CARPETA | servidor AJUSTES | detener AJUSTES | cifrar AJUSTES EMPRESA SALIDA [--firma-ajena] ENTRADA..." >&2
       exit 2 ;;
esac
