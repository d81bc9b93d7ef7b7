#!/bin/bash
# Run by Maven in generate-sources: fetches Capacitor from npm when it is missing, unpacks the
# AARs that Maven copied to target/aars, compiles the resources with Debian's aapt into the
# libraries' R classes and a resource APK, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")"
[ -d node_modules/@capacitor/android ] || npm ci
cap=node_modules/@capacitor/android/capacitor/src/main
out=$PWD/target
rm -rf "$out/aar-classes" "$out/aar-res" "$out/generated-sources/r"
mkdir -p "$out/aar-classes" "$out/aar-res" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(-S src/main/res -S $cap/res)
packages=com.getcapacitor.android
for aar in "$out"/aars/*.aar; do
  dir=$out/aar-res/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out/aar-classes"
  done
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  if [ -d "$dir/res" ]; then
    # aapt knows API 29 only: android:lStar becomes a plain attr (its R field keeps its name),
    # and <id name="x"/> the older form of an id.
    find "$dir/res" -name '*.xml' -exec sed -i -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' \
      -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --custom-package com.getcapacitor.android --extra-packages "$packages" \
  -J "$out/generated-sources/r" -F "$out/resources.apk"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/$cap/assets
android_resource_apk=$out/resources.apk
android_custom_package=dz.ilyasmsila.gros
PROPS
