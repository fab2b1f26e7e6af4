#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the aars and puts their classes on the
# classpath (target/classes), makes R with Debian's aapt from src/main/res and the aars' res and
# compiles it there too, and writes Robolectric's test_config.properties for the binary resources.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen" "$target/test-classes/com/android/tools"
args=() pkgs=()
for file in "$target"/aars/*.aar; do
  aar=$target/aar/$(basename "$file" .aar)
  rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
  [ -f "$aar/classes.jar" ] && (cd "$target/classes" && jar xf "$aar/classes.jar")
  if [ -d "$aar/res" ]; then
    # Debian's aapt reads <item type="id"> but not the newer <id> tag
    find "$aar/res" -name '*.xml' -exec sed -i 's#<id name=\("[^"]*"\) */>#<item type="id" name=\1/>#g' {} +
    args+=(-S "$aar/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -J "$gen" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"
find "$gen" -name R.java > "$target/r-sources.txt"
javac -nowarn -d "$target/classes" @"$target/r-sources.txt"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.mivovel.hospital.selfservice
PROPS
