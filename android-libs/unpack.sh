#!/bin/bash
# Unpacks each copied AAR into target/aar/NAME, its classes into target/classes, and rewrites its res/
# for Debian's aapt (v1): <id name> items, no format on android: attrs in styleables, "@id/ -> "@+id/ in layouts.
set -e
cd "$(dirname "$0")/target"
mkdir -p aar classes
: > aar/packages.txt
for f in aar-files/*.aar; do
    name=$(basename "$f" .aar)
    dir=aar/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$f" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d classes 
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d classes ; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g; s#(<attr name="android:[^"]*") format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        echo "$name $pkg" >> aar/packages.txt
    else
        rm -rf "$dir/res"
    fi
done
