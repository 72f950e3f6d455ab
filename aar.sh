#!/bin/bash
# Unpacks every AAR that Maven copied to target/aar/<scope>/: classes.jar (and libs/*.jar) into
# target/classes, or target/test-classes for test-scope AARs; then links src/main/res with each
# AAR's res by aapt into target/resources.ap_ and one R.java per package in target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
S=(); P=(); A=()
for aar in "$T"/aar/*/*.aar; do
  d=${aar%.aar}; scope=$(basename "$(dirname "$aar")")
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
  if [ "$scope" = test ]; then out=$T/test-classes; else out=$T/classes; fi
  mkdir -p "$out"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$out" && jar xf "$j"); fi
  done
  if [ "$scope" = test ]; then continue; fi
  if [ -d "$d/res" ]; then S+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
if [ -d src/main/assets ]; then A=(-A src/main/assets); fi
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
