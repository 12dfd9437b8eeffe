#!/bin/bash
# Run by the build (generate-sources): unpacks the AndroidX and Material AARs, links the app's and
# their resources with Debian's aapt into target/resources.ap_ and the R classes, and tells
# Robolectric where the manifest and the resources are.
set -euo pipefail
root=$PWD
cd target
rm -rf aar res-app generated-sources/r
mkdir -p aar classes test-classes/com/android/tools generated-sources/r

for f in libs/*.jar; do unzip -qo "$f" -d classes; done
for f in test-libs/*.aar; do unzip -qo "$f" classes.jar -d aar && unzip -qo aar/classes.jar -d test-classes; done
packages=()
for f in libs/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

# aapt 1 reads none of these aapt2 forms: <id name=".."/>, a format on an android: attr in a
# declare-styleable, and a forward "@id/x" in a layout.
find aar -path '*/res/values*/*.xml' -exec sed -i -E \
  -e 's#<id name=#<item type="id" name=#g; s#</id>#</item>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
find aar -path '*/res/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

# aapt 1 wants attr as type 1, where R.java has anim: link with anim as type 2, then swap the two.
cp -r "$root/src/main/res" res-app
sed -i 's/0x7f01/0x7f02/' res-app/values/public.xml
args=()
for d in aar/*/res; do args+=(-S "$d"); done
extra=$(IFS=:; echo "${packages[*]}")
if ! out=$(aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S res-app "${args[@]}" -J generated-sources/r \
    --custom-package com.zalmevik.apps.reversespeak.linked --extra-packages "$extra" -F resources.ap_ 2>&1); then
  echo "$out" >&2
  exit 1
fi
java "$root/src/build/SwapTypes.java" resources.ap_ generated-sources/r

cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/resources.ap_
android_custom_package=com.zalmevik.apps.reversespeak
EOF
