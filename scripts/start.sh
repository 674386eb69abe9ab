#!/usr/bin/env bash
# The start: builds the app and runs it in its host, Robolectric, from the manifest's launcher
# activity, with the backend stand-in on 127.0.0.1 (net.quamebex.android.app.StartApp prints the
# screen's texts and draws it to target/start.png). Options: -Dbackend.port=8080 -Dstart.keep=600
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
