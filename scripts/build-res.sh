#!/bin/bash
# Runs aapt (v1) over src/main/res + every unpacked AAR's res/, writes R.java for the app
# package and every AAR package, plus target/resources.ap_ and test_config.properties for Robolectric.
set -euo pipefail
APP_PKG="$1"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
T="${2:-$BASE/target}"
FW=/usr/share/android-framework-res/framework-res.apk
RES_ARGS=(-S "$BASE/src/main/res")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r" "$T/aars"
# attribute names the framework-res (API 29) knows
[ -s "$T/fw-attrs.txt" ] || aapt dump resources "$FW" 2>/dev/null \
  | sed -n 's#.*spec resource 0x[0-9a-f]* android:attr/\([A-Za-z0-9_]*\).*#\1#p' | sort -u > "$T/fw-attrs.txt"
# unpack each AAR once (jar is in every JDK)
for f in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$f" .aar)"
  if [ ! -f "$d/.fixed" ]; then
    rm -rf "$d"; mkdir -p "$d" && (cd "$d" && jar xf "$f")
    [ -d "$d/res" ] && perl "$BASE/scripts/fix-aar-res.pl" "$d/res" "$T/fw-attrs.txt" "$d/.compat-attrs"
    touch "$d/.fixed"
  fi
done
for d in "$T"/aars/*/; do
  name=$(basename "$d")
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
done
# local stand-ins for styleable entries naming android: attrs newer than API 29 (e.g. android:lStar)
mkdir -p "$T/compat-res/values"
{ echo '<resources>'; cat "$T"/aars/*/.compat-attrs 2>/dev/null | sort -u | sed 's#.*#  <attr name="android_&" format="float|integer|boolean|color|dimension|fraction|string|reference"/>#'; echo '</resources>'; } > "$T/compat-res/values/compat_attrs.xml"
RES_ARGS+=(-S "$T/compat-res")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  "${RES_ARGS[@]}" \
  -J "$T/generated-sources/r" \
  --output-text-symbols "$T" \
  -F "$T/resources.ap_"
# R.java for each AAR package that has resources (names from its R.txt, IDs from the app's R.txt)
for d in "$T"/aars/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ "$pkg" = "$APP_PKG" ] && continue
  perl "$BASE/scripts/gen-lib-r.pl" "$T/R.txt" "$d/R.txt" "$pkg" "$T/generated-sources/r"
done
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
