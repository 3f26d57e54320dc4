#!/usr/bin/env bash
# Makes the key pair of the stand-in backend (StubBackend) and a trust store holding its cert:
#   target/stubs/server.p12  self-signed key pair, SAN = every host in stubs/hosts
#   target/stubs/trust.p12   trust store with that cert
# Both PKCS12, password "changeit". Does nothing when both exist.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/stubs
if [[ -f $out/server.p12 && -f $out/trust.p12 ]]; then exit 0; fi
keytool=keytool
if [[ -n "${JAVA_HOME:-}" && -x "$JAVA_HOME/bin/keytool" ]]; then keytool="$JAVA_HOME/bin/keytool"; fi
mkdir -p "$out"
rm -f "$out/server.p12" "$out/trust.p12" "$out/server.crt"
san=$(awk '!/^#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' stubs/hosts)ip:127.0.0.1
"$keytool" -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=stub backend" -ext "SAN=$san" \
  -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit -keypass changeit
"$keytool" -exportcert -rfc -alias stub -keystore "$out/server.p12" -storepass changeit -file "$out/server.crt"
"$keytool" -importcert -noprompt -alias stub -file "$out/server.crt" \
  -storetype PKCS12 -keystore "$out/trust.p12" -storepass changeit
