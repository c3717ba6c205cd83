#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that maven-dependency-plugin copied: their
# classes go onto the class paths (main or test), their res to aapt. Debian's aapt then makes R for
# the app and for every library with resources, and the resource package that Robolectric reads.
set -e
cd "$(dirname "$0")"
t=$PWD/target
res=() extra=""
for aar in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    d=$t/unpacked/$(basename "$aar" .aar)
    out=$t/classes
    [[ $aar == */test-aars/* ]] && out=$t/test-classes
    mkdir -p "$d" "$out"
    (cd "$d" && jar xf "$aar")
    [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar")
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && extra+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"):
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "${extra%:}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
