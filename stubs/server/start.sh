#!/bin/bash
# Starts the stand-in server for the outside hosts (stubs/server/StandInServer.java) in the background.
# Makes target/server/keystore.jks (a self-signed certificate for every host in stubs/server/hosts) and
# target/server/truststore.jks (that certificate) when missing or when the hosts changed; both password changeit.
# pid in target/server/pid, log in target/server/log. Waits until ports 80 and 443 answer.
set -e
cd "$(dirname "$0")/../.."
D=target/server
mkdir -p "$D"
if [ ! -f "$D/keystore.jks" ] || ! cmp -s stubs/server/hosts "$D/hosts.used"; then
  rm -f "$D/keystore.jks" "$D/truststore.jks" "$D/server.crt"
  SAN=$(awk '!/^#/ && NF >= 2 { printf "dns:%s,", $2 }' stubs/server/hosts)ip:127.0.0.1
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" \
    -ext "SAN=$SAN" -keystore "$D/keystore.jks" -storepass changeit -keypass changeit -noprompt
  cp stubs/server/hosts "$D/hosts.used"
fi
if [ ! -f "$D/truststore.jks" ]; then
  keytool -exportcert -rfc -alias standin -keystore "$D/keystore.jks" -storepass changeit -file "$D/server.crt"
  keytool -importcert -noprompt -alias standin -file "$D/server.crt" -keystore "$D/truststore.jks" -storepass changeit
fi
if [ -f "$D/pid" ] && kill -0 "$(cat "$D/pid")" 2>/dev/null; then
  echo "stand-in server already running (pid $(cat "$D/pid"))"
  exit 0
fi
nohup java stubs/server/StandInServer.java stubs/server/data "$D/keystore.jks" > "$D/log" 2>&1 &
echo $! > "$D/pid"
answers() {  # $1 = http|https: the control page answers on that port
  if command -v curl > /dev/null; then curl -sf --cacert "$D/server.crt" -o /dev/null "$1://stand-in.control/control" \
      --resolve stand-in.control:80:127.0.0.1 --resolve stand-in.control:443:127.0.0.1
  else (exec 3<>/dev/tcp/127.0.0.1/$([ "$1" = http ] && echo 80 || echo 443)) 2>/dev/null; fi
}
for i in $(seq 1 120); do
  if answers http && answers https; then echo "stand-in server started (pid $(cat "$D/pid"))"; exit 0; fi
  if ! kill -0 "$(cat "$D/pid")" 2>/dev/null; then echo "stand-in server failed to start:"; cat "$D/log"; exit 1; fi
  sleep 0.5
done
echo "stand-in server did not answer in 60 s:"; cat "$D/log"; exit 1
