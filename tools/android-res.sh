#!/usr/bin/env bash
# Builds R.java and target/resources.ap_ from src/main/res, src/main/assets and the manifest with
# Debian's aapt, and puts each AAR's classes on the class paths (unzipped into target/classes, or
# target/test-classes for test-only AARs). Called by the pom in generate-sources.
set -euo pipefail
base="$1"; target="$2"
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
    if [ "$(id -u)" = 0 ]; then
        apt-get install -y -qq aapt android-framework-res >/dev/null || { apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null; }
    else
        echo "android-res.sh: needs aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1
    fi
fi
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
rm -rf "$target/aars"; mkdir -p "$target/aars"
main=$(cat "$target/aar-main.txt" 2>/dev/null || true)
test=$(cat "$target/aar-test.txt" 2>/dev/null || true)
res_args=(); packages=(); n=0
IFS=':' read -ra test_aars <<< "$test"
for aar in "${test_aars[@]}"; do
    [ -n "$aar" ] || continue
    n=$((n + 1)); dir="$target/aars/$(printf %03d $n)-$(basename "$aar" .aar)"
    unzip -qq -o "$aar" -d "$dir"
    out="$target/test-classes"
    case ":$main:" in *":$aar:"*) out="$target/classes" ;; esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qq -o "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]
    done
    if [ "$out" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages+=("$pkg")
        case "$pkg" in androidx.*) ;; *) res_args+=(-S "$dir/res") ;; esac
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" -I "$fw" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --custom-package io.takers.android ${extra:+--extra-packages "$extra"}
