#!/usr/bin/env bash
# Makes R.java (app and library packages) and the resource apk from src/main/res and the AARs' res.
# usage: build/aapt.sh <project dir> <target dir>
set -euo pipefail
base=$1; target=$2
# Debian's aapt refuses framework attrs redeclared with a format inside declare-styleable.
find "$target/aar" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
  -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g'
args=(); pkgs=(com.galvaren.printaphotie com.galvaren.paymentsdk com.galvaren.materialapprater)
for d in "$target"/aar/*/; do
  # The old support library's res clashes with androidx core; its classes stay.
  case "$(basename "$d")" in support-compat-*) continue ;; esac
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
