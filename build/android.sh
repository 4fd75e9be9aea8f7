#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to aar-files and puts its classes (classes.jar, libs/*.jar) in
# the classes folder, which is on the compile and test class paths. Then compiles the app's resources with those of the unpacked AARs (Debian's aapt), writes the R classes
# and the resource file that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
build=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$build/aars
mkdir -p "$aars" "$build/classes"
for file in "$build"/aar-files/*.aar; do
    dir=$aars/$(basename "$file" .aar)
    if [ ! -d "$dir" ] || [ "$file" -nt "$dir" ]; then
        rm -rf "$dir"
        unzip -q -o "$file" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$build/classes"; fi
    done
done
res=$build/aar-res
rm -rf "$res" "$build/generated-sources/r"
mkdir -p "$res" "$build/generated-sources/r" "$build/test-classes/com/android/tools"
args=()
packages=()
for dir in "$aars"/*/; do
    name=$(basename "$dir")
    if [ -f "$dir/AndroidManifest.xml" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    [ -d "$dir/res" ] || continue
    cp -r "$dir/res" "$res/$name"
    # What a resource merger does: a redeclared framework attribute carries no format, an id is
    # an item of type id, and layouts may name ids that they do not declare.
    find "$res/$name" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's/<id name="/<item type="id" name="/g' {} +
    find "$res/$name" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    args+=(-S "$res/$name")
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd: -)
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" "${assets[@]}" \
    -I "$framework" -J "$build/generated-sources/r" --extra-packages "com.karumi.dexter:$extra" \
    -F "$build/resources.ap_"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$build/resources.ap_
android_custom_package=com.briteria.kexuemian
PROPS
