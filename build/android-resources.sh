#!/bin/bash
# Run by Maven in generate-sources: puts the classes of every AAR in target/aars beside the app's
# classes, and makes R (for the app and for every AAR's package) and the resource package that
# Robolectric loads, with Debian's aapt.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
work="$target/aar-res"
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

resdirs=()
packages=()
for aar in "$target"/aars/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$work/$name"
    mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -x "META-INF/*" -d "$target/classes" 2>/dev/null || true; }
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 reads neither <id name="x"/> nor android:lStar (API 31)
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
            -e 's|<id name="\([^"]*\)"[ ]*/>|<item type="id" name="\1"/>|g' \
            -e '/android:lStar/d' {} +
        find "$dir/res" -name '*.xml' -exec sed -i -e 's/ android:lStar="[^"]*"//g' {} +
        resdirs+=(-S "$dir/res")
    fi
    # every AAR's package gets an R, also one without resources whose code reads R
    package="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" 2>/dev/null | head -1)"
    [ -n "$package" ] && packages+=("$package")
done

extra="$(printf "%s\n" "${packages[@]}" | sort -u | paste -sd:)"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
appres=()
[ -d "$base/src/main/res" ] && appres=(-S "$base/src/main/res")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${appres[@]}" "${resdirs[@]}" "${assets[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/app.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/app.ap_
android_custom_package=com.lansalio.fluenz
EOF
