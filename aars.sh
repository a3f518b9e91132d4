#!/usr/bin/env bash
# Called by the build as aars.sh <folder of AAR files> <target>. Unpacks each AAR, puts its
# classes into target/classes (Maven puts no AAR on a class path), then makes R for the app and
# for each AAR that brings resources, and the binary resources target/resources.ap_, with
# Debian's aapt. AndroidX AARs give their classes only: their resources are left out.
set -euo pipefail
aars=$1
target=$2
base=$(cd "$(dirname "$0")" && pwd)
classes="$target/classes"
mkdir -p "$classes" "$target/generated-sources/r" "$base/src/main/assets"
res_args=()
packages=()
for aar in "$aars"/*.aar; do
    dir="$aars/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$classes" && jar xf "$jar" && rm -rf META-INF)
        done
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    case "$package" in androidx.*|"") continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$package")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
