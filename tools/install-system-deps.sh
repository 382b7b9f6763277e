#!/bin/bash
# Debian packages the build and tests need (a new java-maven machine lacks aapt, android-framework-res, prosody,
# unzip; openssl makes the chat server's certificate in tools/prosody.sh).
set -euo pipefail
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] \
   || ! command -v prosody >/dev/null || ! command -v unzip >/dev/null || ! command -v openssl >/dev/null; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends \
    aapt android-framework-res prosody unzip openssl
fi
