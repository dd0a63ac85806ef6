#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources).
# 1. unpacks each AAR of target/aar-files/{main,test} into target/aars/<name>/
# 2. unpacks their classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
# 3. runs Debian's aapt (API 29 framework-res.apk) over src/main/res + every AAR's res/:
#    R.java for the app package and for every AAR package, and target/resources.ap_ for Robolectric.
# Usage: android-prep.sh <basedir> <builddir> <framework-res.apk>
set -euo pipefail
base=$1; out=$2; framework=$3
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1; }

unzip_to() { # zip dest [exclude-pattern]
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

res_args=(-S "$base/src/main/res")
pkgs=()
for kind in main test; do
  classes="$out/classes"; [ $kind = test ] && classes="$out/test-classes"
  for aar in "$out/aar-files/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d="$out/aars/$name"
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
      # aapt2 syntax that Debian's aapt (v1) rejects: <id name=".."/>, and a format on an android: attr
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
          -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
      fi
      for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip_to "$j" "$classes"; done
    fi
    [ $kind = test ] && continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$framework" \
  -J "$out/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$out/resources.ap_"
