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

# pdf.js for PdfActivity (file:///android_asset/pdfjs/web/viewer.html?file=...): the legacy build and
# viewer component of the npm package pdfjs-dist, plus the app's viewer page src/main/pdfjs/viewer.html.
pdfjs_version=2.16.105
pa=$t/pdfjs-assets/pdfjs
if [ ! -f "$pa/build/pdf.min.js" ]; then
    command -v npm >/dev/null || { echo "android-prepare: npm not found (apt-get install npm)" >&2; exit 1; }
    rm -rf "$t/pdfjs-npm" "$pa" && mkdir -p "$t/pdfjs-npm" "$pa/build" "$pa/web"
    (cd "$t/pdfjs-npm" && npm pack --silent "pdfjs-dist@$pdfjs_version" >/dev/null)
    tar xzf "$t/pdfjs-npm/pdfjs-dist-$pdfjs_version.tgz" -C "$t/pdfjs-npm"
    p=$t/pdfjs-npm/package
    cp "$p/legacy/build/pdf.min.js" "$p/legacy/build/pdf.worker.min.js" "$pa/build/"
    cp -r "$p/legacy/web/pdf_viewer.js" "$p/legacy/web/pdf_viewer.css" "$p/legacy/web/images" "$pa/web/"
    cp -r "$p/cmaps" "$p/LICENSE" "$pa/"
fi
cp "$base/src/main/pdfjs/viewer.html" "$pa/web/viewer.html"

aapt2 compile --dir "$base/src/main/res" -o "$t/android/flat/app.zip"
assets=(-A "$t/pdfjs-assets")
[ -d "$base/src/main/assets" ] && assets+=(-A "$base/src/main/assets")
aapt2 link -I "$fw" --auto-add-overlay --manifest "$base/src/main/AndroidManifest.xml" \
    "${overlays[@]}" -R "$t/android/flat/app.zip" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" --stable-ids "$base/build/stable-ids.txt" \
    --java "$t/generated-sources/aapt" --output-text-symbols "$t/android/R.txt" \
    -o "$t/android/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/android/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.fenmevo.yxd
EOF
