#!/usr/bin/env bash
# Builds the app and runs its tests (mvn arguments pass through), with the stubs API server up.
set -e
cd "$(dirname "$0")"
python3 stubs/server.py &
server=$!
trap 'kill $server' EXIT
mvn -B test "$@"
