#!/usr/bin/env bash
# The README's start command: bash stubs/start.sh [PHONE_DIR]. Starts the servers (stubs/servers.sh),
# builds the app and its test tree, and runs the app under Robolectric as its host (AppRunner in
# src/test) on the phone of the folder (its address book, kept data and SD card; default
# $SSOUND_STATE/phone): SsoundApplication, then the manifest's launcher activity. It prints each
# screen and reads commands from the terminal (see README). The servers stay up afterwards:
# bash stubs/servers.sh stop ends them.
set -eu
PHONE=${1:-${SSOUND_STATE:-/tmp/ssound-servers}/phone}
mkdir -p "$PHONE"; PHONE=$(cd "$PHONE" && pwd)
cd "$(dirname "$0")/.."
bash stubs/servers.sh start
B=${SSOUND_BUILD:-target}
mvn -B -q test-compile dependency:build-classpath -DbuildDir="$B" -Dmdep.includeScope=test \
    -Dmdep.outputFile="$B/start.classpath"
exec java -Drobolectric.usePreinstrumentedJars=false -Dssound.phone="$PHONE" -Djdk.net.hosts.file=stubs/hosts \
    -Djavax.net.ssl.trustStore=stubs/imax-trust.p12 -Djavax.net.ssl.trustStorePassword=changeit \
    -cp "$B/test-classes:$B/classes:$B/monitor/classes.jar:$(cat "$B/start.classpath")" \
    com.garlero.ssound.AppRunner
