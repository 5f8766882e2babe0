#!/usr/bin/env bash
# Android build step that Maven runs before the compilers: unpacks the AARs that
# maven-dependency-plugin copied to target/aar/<scope>, links the app's and the libraries'
# resources with aapt2 against Debian's framework-res.apk, writes the R classes and tells
# Robolectric where the linked resources are.
set -euo pipefail
base=$1
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt2 >/dev/null && [ -f "$fw" ] || {
    echo "android-prepare: aapt2 or $fw not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }

rm -rf "$t/aar-x" "$t/android" "$t/generated-sources/aapt"
mkdir -p "$t/aar-x" "$t/android/flat" "$t/generated-sources/aapt" "$t/classes" "$t/test-classes/com/android/tools"

overlays=()
packages=(azt.com.aztmobilesslsdk)
for scope in compile provided runtime test; do
    [ -d "$t/aar/$scope" ] || continue
    for aar in "$t/aar/$scope"/*.aar; do
        name=$(basename "$aar" .aar)
        x=$t/aar-x/$name
        unzip -qq -o "$aar" -d "$x"
        dest=$t/classes
        [ "$scope" = test ] && dest=$t/test-classes
        for jar in "$x/classes.jar" "$x"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -n "$jar" -d "$dest"
        done
        if [ "$scope" != test ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
            aapt2 compile --dir "$x/res" -o "$t/android/flat/$name.zip"
            overlays+=(-R "$t/android/flat/$name.zip")
            if [ -s "$x/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
            fi
        fi
    done
done

aapt2 compile --dir "$base/src/main/res" -o "$t/android/flat/app.zip"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link -I "$fw" --auto-add-overlay --manifest "$base/src/main/AndroidManifest.xml" \
    "${overlays[@]}" -R "$t/android/flat/app.zip" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    --java "$t/generated-sources/aapt" --output-text-symbols "$t/android/R.txt" \
    -o "$t/android/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/android/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.fenmevo.yxd
EOF
