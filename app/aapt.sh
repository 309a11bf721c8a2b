#!/bin/bash
# One aapt run makes R for de.galveno.egmmobil, de.galveno.egmmobil.lib, com.chaos.view (the PIN view stand-in)
# and each library package, and the resource table Robolectric reads; then the test config that points
# Robolectric at the manifest and table.
set -e
app=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$app")
libs=$root/android-libs/target/aar
out=${1:-$app/target}
mkdir -p "$out/generated-sources/r" "$out/test-config/com/android/tools"
args=()
packages=de.galveno.egmmobil.lib:com.chaos.view
while read -r name pkg; do
    args+=(-S "$libs/$name/res")
    packages="$packages:$pkg"
done < "$libs/packages.txt"
for assets in "$libs"/*/assets; do args+=(-A "$assets"); done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$root/src/main/res" "${args[@]}" \
    -J "$out/generated-sources/r" --extra-packages "$packages" \
    -F "$out/resources.ap_"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=de.galveno.egmmobil
PROPS
