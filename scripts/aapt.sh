#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aar, puts their classes into the class output
# (androidx.test:monitor's into the test class output, for Robolectric), and compiles the app's
# resources (src/main/res, stubs/res and each AAR's res/) with Debian's aapt into the R classes
# the sources import and the resource table Robolectric loads.
# Usage: aapt.sh <target dir> <classes dir> <test classes dir>
set -euo pipefail
cd "$(dirname "$0")/.."
target=$1 classes=$2 testclasses=$3
res=(-S src/main/res)
[ -d stubs/res ] && res+=(-S stubs/res)
pkgs=net.norbenix:net.quamebex.scan:com.luck.picture.lib:com.baidu.mapapi
mkdir -p "$classes" "$testclasses"
for file in "$target"/aar/*.aar; do
  name=$(basename "$file" .aar) dir="$target/aar/$(basename "$file" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$file")
    if [ -f "$dir/classes.jar" ]; then
      out=$classes; [ "$name" = test-monitor ] && out=$testclasses
      (cd "$out" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    fi
  fi
  [ "$name" = test-monitor ] && continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=":$pkg"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$pkgs"
