#!/usr/bin/env bash
# Starts or stops the servers that runs and tests of the app need on this machine:
#   bash stubs/servers.sh start|stop
# Each is started only when it is not already up, so several runs can share them.
set -u
cd "$(dirname "$0")/.."
STATE=${SSOUND_STATE:-/tmp/ssound-servers}
mkdir -p "$STATE"

case "${1:-}" in
  start)
    ;;
  stop)
    ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
