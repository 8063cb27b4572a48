#!/usr/bin/env bash
# Android build step, run by Maven (exec-maven-plugin, generate-sources) after
# maven-dependency-plugin copied every AAR dependency to $T/aar/<scope>/.
#  1. unpack each AAR; its classes.jar (+ libs/*.jar) goes to target/classes (main)
#     or target/test-classes (test-scoped AARs, e.g. androidx.test:monitor from Robolectric)
#  2. aapt: compile app + library resources and assets into $T/resources.ap_ and
#     generate R.java for the app (package `core`) and for every library package
#  3. javac the R classes into target/classes
#  4. write target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)/002_app
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "android.sh: needs Debian packages: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

res=() pkgs=()
for aar in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  dest=$T/classes; [ "$scope" = test ] && dest=$T/test-classes
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d" "$dest"
  (cd "$d" && jar xf "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$dest" && jar xf "$j"); fi
  done
  if [ "$scope" != test ] && [ -s "$d/R.txt" ]; then
    if [ -d "$d/res" ]; then
      res+=(-S "$d/res")
      # aapt2-only syntax that Debian's aapt (aapt1) rejects: <id name="x"/>
      sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done

assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
gen=$T/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" "${assets[@]}" \
  -I "$FW" -F "$T/resources.ap_" \
  -J "$gen" --custom-package core --extra-packages "$extra"
javac -nowarn --release 11 -d "$T/classes" $(find "$gen" -name R.java)

# What Robolectric 4.18 reads to find the app (same file and keys the Android Gradle plugin writes).
# Not android_custom_package: it would replace the manifest package (".App" -> "core.App").
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
echo "android.sh: $(find "$gen" -name R.java | wc -l) R classes, resources.ap_ $(stat -c %s "$T/resources.ap_") bytes"
