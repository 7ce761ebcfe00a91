#!/bin/bash
# Stops the stand-in server that stubs/server/start.sh started (pid in target/server/pid).
cd "$(dirname "$0")/../.."
P=target/server/pid
[ -f "$P" ] || { echo "stand-in server not running (no $P)"; exit 0; }
PID=$(cat "$P")
if kill "$PID" 2>/dev/null; then
  for i in $(seq 1 20); do kill -0 "$PID" 2>/dev/null || break; sleep 0.25; done
  kill -9 "$PID" 2>/dev/null || true
  echo "stand-in server stopped (pid $PID)"
fi
rm -f "$P"
