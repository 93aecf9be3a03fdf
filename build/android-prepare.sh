#!/usr/bin/env bash
# Prepares the Android parts of the Maven build:
#  0. target/src = src/main/java less the paths in build/excluded.txt (files that don't compile yet)
#  1. unpacks the AARs and puts their classes into target/classes (always on the compile and test class path)
#  2. compiles the app's resources with those of every AAR using Debian's aapt (v1): R.java for the app and
#     every library package, the resources apk, and Robolectric's test_config.properties
#  3. generates the kotlinx.android.synthetic stand-ins from the layouts (synthetic-shim.pl)
# args: basedir targetdir app-package framework extra-packages
set -euo pipefail
BASE=$1; TARGET=$2; PKG=$3; FRAMEWORK=$4; EXTRA=${5:-}
AARS=$TARGET/aars
GEN=$TARGET/generated-sources/r
OUT=$TARGET/android
SRC=$TARGET/src
CFG=$TARGET/generated-test-resources/robolectric/com/android/tools
CLASSES=$TARGET/classes
HERE=$(cd "$(dirname "$0")" && pwd)
rm -rf "$GEN" "$OUT" "$AARS" "$SRC"; mkdir -p "$GEN" "$OUT" "$CFG" "$OUT/assets" "$CLASSES" "$AARS" "$SRC"

# 0. sources in the build
( cd "$BASE/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort ) > "$TARGET/all-sources.txt"
grep -v '^\s*\(#\|$\)' "$HERE/excluded.txt" | sed 's|^src/main/java/||' | sort -u > "$TARGET/excluded-sources.txt" || true
comm -23 "$TARGET/all-sources.txt" "$TARGET/excluded-sources.txt" | while IFS= read -r f; do
  mkdir -p "$SRC/$(dirname "$f")"; cp -p "$BASE/src/main/java/$f" "$SRC/$f"
done
# Kotlin and Java classes from excluded files must not survive in target/classes from an earlier build
rm -rf "$CLASSES/com/obvobex" "$CLASSES/info/obvobex" "$CLASSES/stubs"

# 1. unpack each AAR and put its classes.jar (and libs/*.jar) into target/classes
while IFS= read -r aar; do
  rel=${aar#"$TARGET/aar-files/"}; d="$AARS/$(dirname "$rel")"
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$CLASSES"; fi
  done
done < <(find "$TARGET/aar-files" -name '*.aar' | sort)
rm -rf "$CLASSES/META-INF/MANIFEST.MF" "$CLASSES/module-info.class" "$CLASSES/META-INF/versions"

# 2. AAR resources made digestible for aapt v1 (AARs are built for aapt2)
find "$AARS" -type d -name res -print0 | xargs -0 -r perl "$HERE/aapt1-compat.pl"

res_args=(-S "$BASE/src/main/res")
pkgs=()
while IFS= read -r mf; do
  d=$(dirname "$mf")
  p=$(grep -o 'package="[^"]*"' "$mf" | head -1 | sed 's/package="\(.*\)"/\1/')
  if [ -n "$p" ] && [ "$p" != "$PKG" ]; then pkgs+=("$p"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$OUT/assets/"; fi
done < <(find "$AARS" -name AndroidManifest.xml | sort)
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets/." "$OUT/assets/"; fi
extra=$( { printf '%s\n' "${pkgs[@]}"; printf '%s\n' "$EXTRA" | tr ':' '\n'; } | grep -v '^$' | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$OUT/assets" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$OUT/resources.ap_"

# 3. kotlinx.android.synthetic stand-ins
perl "$HERE/synthetic-shim.pl" "$PKG" "$GEN" "$BASE/src/main/res"

cp "$BASE/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
cat > "$CFG/test_config.properties" <<CFGEOF
android_merged_manifest=$OUT/AndroidManifest.xml
android_merged_resources=$OUT/res
android_merged_assets=$OUT/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
CFGEOF
echo "sources: $(comm -23 "$TARGET/all-sources.txt" "$TARGET/excluded-sources.txt" | wc -l) in the build, $(wc -l < "$TARGET/excluded-sources.txt") excluded; aapt: $(( ${#res_args[@]} / 2 )) res dirs"
