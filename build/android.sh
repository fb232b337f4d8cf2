#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks the AAR libraries that Maven copied to
# <build>/aars onto the class paths (test-only ones onto the test class path) and compiles the
# app's res/ with every library's res/ by Debian's aapt into R classes and resources.ap_, which
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
T=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
X=$T/aar-x
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for aar in "$T"/aars/all/*.aar; do
    n=$(basename "$aar" .aar) d=$X/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    out=$T/test-classes; [ -f "$T/aars/main/$n.aar" ] && out=$T/classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
    if [ -d "$d/res" ]; then
        # aapt v1 takes no <id name="x"/> in values, and framework-res (API 29) has no android:lStar.
        find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s/\s*android:lStar="[^"]*"//g; /name="android:lStar"/d' {} +
        res+=(-S "$d/res")
    fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$ROOT/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$ROOT/src/main/res" "${res[@]}" \
    --min-sdk-version 24 --target-sdk-version 35 --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zalveren.app\n' \
    "$ROOT/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
