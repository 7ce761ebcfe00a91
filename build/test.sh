#!/usr/bin/env bash
# Builds the app and runs every test under Robolectric against the stand-in server (stubs/server).
set -eu
cd "$(dirname "$0")/.."
bash stubs/server/start.sh
trap 'bash stubs/server/stop.sh' EXIT
mvn -B test "$@"
