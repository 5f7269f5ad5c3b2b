#!/bin/bash
# Unpacks the aars copied by maven-dependency-plugin into target/aars, puts their classes into
# target/classes, runs Debian's aapt (v1) on app + library resources to produce R.java for app,
# res and every library package, plus target/resources.ap_, and writes Robolectric's
# com/android/tools/test_config.properties (binary resources mode).
set -euo pipefail
cd "$(dirname "$0")"
BASE=$PWD
T=$(realpath -m "${1:-target}")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/native" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

resdirs=() pkgs=()
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar); d="$T/aar/$n"
  mkdir -p "$d"; (cd "$d" && unzip -qo "$a")
  # library classes -> target/classes (javac + surefire see them there)
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*'
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 compat: aapt2 shorthand <id name=".."/>; android:lStar (API 31) unknown in API-29 framework-res
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    resdirs+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
extra=${extra%:}

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
# Android's PackageParser (used by Robolectric on the apk) rejects a manifest package without a '.',
# so the compiled manifest gets an application id with a dot; R stays in package "app" (+ "res").
APP_ID=${APP_ID:-app.vpnclient}
aapt package -f -m --auto-add-overlay --rename-manifest-package "$APP_ID" \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -F "$T/resources.ap_" -J "$T/generated-sources/r" --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=app
P
