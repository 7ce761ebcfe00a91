#!/usr/bin/env bash
# Starts the app: the stand-in server, then the launcher activity in Robolectric, its host (src/test/java/com/home/qori/AppStart.java).
# Prints what the main screen shows and saves its picture to target/screen.png.
set -eu
cd "$(dirname "$0")/.."
bash stubs/server/start.sh
trap 'bash stubs/server/stop.sh' EXIT
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
