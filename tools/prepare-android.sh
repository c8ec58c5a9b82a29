#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that the dependency plugin copied to
# target/aar (main AARs into target/classes, test ones into target/test-classes), makes R with
# Debian's aapt from our resources and the AARs', and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
# unzip exits 11 when a jar holds nothing but META-INF
unjar() { unzip -qo "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
res_args=()
packages=()
for scope_dir in "$t"/aar/*/; do
    scope=$(basename "$scope_dir")
    dest=$t/classes
    [ "$scope" = test ] && dest=$t/test-classes
    for aar in "$scope_dir"*.aar; do
        x=$t/aar-x/$(basename "$aar" .aar)
        rm -rf "$x" && mkdir -p "$x" && unzip -qo "$aar" -d "$x"
        [ -f "$x/classes.jar" ] && unjar "$x/classes.jar" "$dest"
        for jar in "$x"/libs/*.jar; do
            [ -f "$jar" ] && unjar "$jar" "$dest"
        done
        [ "$scope" = test ] && continue
        if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
            res_args+=(-S "$x/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res_args[@]}" "${assets[@]}" -I "$framework" -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" ${extra:+--extra-packages "$extra"}
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
PROPS
