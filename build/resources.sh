#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (classes into the class paths) and runs
# Debian's aapt over the app's resources and the libraries' ones: R classes and a resource package
# that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
rm -rf "$t/aar" && mkdir -p "$t/aar"
res_args=()
packages=()
for aar in "$t"/aars/main/*.aar "$t"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    [ -d "$t/aar/$name" ] && continue
    unzip -q -o "$aar" -d "$t/aar/$name"
    if [[ $aar == */aars/main/* ]]; then
        classes=$t/classes
    else
        classes=$t/test-aar-classes
    fi
    [ -f "$t/aar/$name/classes.jar" ] && unzip -q -o "$t/aar/$name/classes.jar" -d "$classes" -x 'META-INF/*'
    if [[ $aar == */aars/main/* && -d "$t/aar/$name/res" && -n "$(ls -A "$t/aar/$name/res")" ]]; then
        res_args+=(-S "$t/aar/$name/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar/$name/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" -A src/main/assets -I "$framework" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=landetix.ringtonemaker
PROPS
