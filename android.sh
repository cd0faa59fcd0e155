#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs copied to target/aars, puts their classes in
# target/classes, and has aapt link the app's resources with theirs into target/resources.ap_
# (which Robolectric loads), writing R for the app and for each library package.
set -e
cd "$(dirname "$0")"
out=$PWD/target
rm -rf "$out/aar"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
res=()
packages=()
for aar in "$out"/aars/*.aar; do
    dir=$out/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$out/classes" && jar xf "$dir/classes.jar")
    fi
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
aapt package -f -m -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -F "$out/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
