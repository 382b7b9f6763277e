#!/bin/bash
# The start (README "The start"): starts the stand-in servers, launches the program's launcher
# activity under Robolectric and lets it run to the main tab screen
# (src/test/java/com/dorvarex/LaunchProgram.java), prints what that screen shows, and stops the
# servers. Run from the project root: bash tools/start.sh
set -euo pipefail
cd "$(dirname "$0")/.."
work=$(mktemp -d)
pids=()
stop() {
  for pid in "${pids[@]}"; do kill "$pid" 2>/dev/null || true; done
  bash tools/prosody.sh stop || true
  rm -rf "$work"
}
trap stop EXIT

# 1. the chat's XMPP server (Prosody, tools/prosody.sh: its first start puts its CA into the JDK's
#    trust store, so run that one as root); the backend makes each chat visitor's account on it
if ! bash tools/prosody.sh start > "$work/prosody.log" 2>&1; then
  echo "Prosody did not start:"; cat "$work/prosody.log"; exit 1
fi

# 2. the backend stand-in, on a free port; the home look is the one stubs/backend/data.json names
python3 stubs/backend/server.py --port 0 --prosody-config tools/prosody.cfg.lua --xmpp-host localhost \
  > "$work/backend.log" 2>&1 &
pids+=($!)
for _ in $(seq 100); do
  grep -q 'listening on' "$work/backend.log" && break
  sleep 0.1
done
url=$(grep -o 'http://127\.0\.0\.1:[0-9]*' "$work/backend.log" | head -n 1 || true)
if [ -z "$url" ]; then
  echo "the backend stand-in did not start:"; cat "$work/backend.log"; exit 1
fi
echo "backend stand-in: $url"

# 3. the program, under Robolectric (Maven runs the one class; its log goes to a file)
if mvn -B -q test -Dtest=LaunchProgram -Dsurefire.failIfNoSpecifiedTests=false \
    -Dbackend.url="$url" -Dxmpp.host=localhost -Dstart.out="$work/screen.txt" > "$work/mvn.log" 2>&1; then
  cat "$work/screen.txt"
else
  cat "$work/screen.txt" 2>/dev/null || true
  echo "the run failed; the end of Maven's log:"
  tail -n 60 "$work/mvn.log"
  exit 1
fi
