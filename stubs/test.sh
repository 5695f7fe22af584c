#!/usr/bin/env bash
# The README's test command: starts the servers the tests need, runs the tests, stops them.
set -u
cd "$(dirname "$0")/.."
bash stubs/servers.sh start || exit 1
mvn -B test "$@"; rc=$?
bash stubs/servers.sh stop
exit $rc
