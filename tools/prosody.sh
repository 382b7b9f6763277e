#!/bin/bash
# The chat's XMPP server (Prosody, configured by tools/prosody.cfg.lua; state in target/xmpp/).
#   bash tools/prosody.sh setup   makes the certificate for "localhost" (once) and puts its CA into the
#                                 trust store of the JDK at $JAVA_HOME (or of the java on the PATH)
#   bash tools/prosody.sh start   setup, then starts Prosody in the background (unless it runs already)
#   bash tools/prosody.sh stop    stops the Prosody that start started
#   bash tools/prosody.sh run     setup, then runs Prosody in the foreground (stop it with Ctrl-C)
# Smack 3.2.1, as the app uses it, trusts a server whose chain ends in a CA of the JDK's cacerts and
# whose certificate names the host it connects to: so the CA goes there (alias below, password
# changeit). The CA's key is thrown away once it has signed the server's certificate.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cfg=$root/tools/prosody.cfg.lua
state=$root/target/xmpp
alias=russula-local-xmpp-ca

setup() {
  mkdir -p "$state/data"
  if [ ! -s "$state/localhost.pem" ] || [ ! -s "$state/localhost.key" ] || [ ! -s "$state/ca.pem" ]; then
    tmp=$(mktemp -d)
    openssl req -x509 -newkey rsa:2048 -sha256 -nodes -days 3650 -subj "/CN=Local XMPP test CA" \
      -addext "basicConstraints=critical,CA:TRUE" -addext "keyUsage=critical,keyCertSign,cRLSign" \
      -keyout "$tmp/ca.key" -out "$tmp/ca.pem" 2>/dev/null
    openssl req -new -newkey rsa:2048 -sha256 -nodes -subj "/CN=localhost" \
      -keyout "$tmp/localhost.key" -out "$tmp/localhost.csr" 2>/dev/null
    printf 'basicConstraints=CA:FALSE\nsubjectAltName=DNS:localhost\n' > "$tmp/ext"
    openssl x509 -req -sha256 -days 3650 -in "$tmp/localhost.csr" -CA "$tmp/ca.pem" -CAkey "$tmp/ca.key" \
      -CAcreateserial -extfile "$tmp/ext" -out "$tmp/localhost.crt" 2>/dev/null
    cat "$tmp/localhost.crt" "$tmp/ca.pem" > "$state/localhost.pem" # the chain up to the CA
    cp "$tmp/localhost.key" "$state/localhost.key"
    cp "$tmp/ca.pem" "$state/ca.pem"
    rm -rf "$tmp"
  fi
  java_home=${JAVA_HOME:-$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.home = //p')}
  keytool=$java_home/bin/keytool # -cacerts: the trust store of that JDK
  want=$(openssl x509 -in "$state/ca.pem" -noout -fingerprint -sha256 | sed 's/.*=//')
  have=$("$keytool" -list -cacerts -storepass changeit -alias "$alias" -v 2>/dev/null \
    | sed -n 's/^[[:space:]]*SHA256: *//p' || true)
  if [ "$have" != "$want" ]; then
    if [ -n "$have" ]; then
      "$keytool" -delete -cacerts -storepass changeit -alias "$alias" >/dev/null
    fi
    "$keytool" -importcert -noprompt -cacerts -storepass changeit -alias "$alias" \
      -file "$state/ca.pem" >/dev/null
  fi
}

running() {
  [ -s "$state/prosody.pid" ] && kill -0 "$(cat "$state/prosody.pid")" 2>/dev/null
}

case "${1:-}" in
  setup) setup ;;
  start)
    setup
    if running; then exit 0; fi
    # a Prosody that Debian's package started would hold the port with its own settings
    (service prosody stop || pkill -x prosody || true) >/dev/null 2>&1
    nohup prosody -F --config "$cfg" > "$state/prosody.out" 2>&1 &
    echo $! > "$state/prosody.pid"
    for _ in $(seq 150); do
      if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then echo "prosody listening on 127.0.0.1:5222"; exit 0; fi
      sleep 0.1
    done
    echo "prosody did not start: see $state/prosody.out and $state/prosody.log" >&2; exit 1 ;;
  stop)
    if running; then kill "$(cat "$state/prosody.pid")"; fi ;;
  run)
    setup
    exec prosody -F --config "$cfg" ;;
  *) echo "usage: $0 setup|start|stop|run" >&2; exit 2 ;;
esac
