#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar-files (main and test), puts their classes.jar
# and libs/*.jar into target/classes (test ones into target/test-classes), then links src/main/res
# with the res of every main AAR, using Debian's aapt against its framework-res.apk: writes R for
# the app and for each library package (not androidx.cardview, whose R.java the project keeps), the
# resource package Robolectric loads, and the test_config.properties through which it finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || {
  echo "aapt.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2
  exit 1
}

unpack() { # aar-files subfolder, classes folder
  local file name dir jar
  mkdir -p "$target/$2"
  for file in "$target/aar-files/$1"/*.aar; do
    name=$(basename "$file" .aar)
    dir=$target/aar/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      (cd "$dir" && jar xf "$file")
    fi
    [ -f "$target/$2/.$name" ] && continue
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then (cd "$target/$2" && jar xf "$jar"); fi
    done
    touch "$target/$2/.$name"
  done
}
unpack main classes
unpack test test-classes

res=()
packages=()
for file in "$target"/aar-files/main/*.aar; do
  aar=$target/aar/$(basename "$file" .aar)
  if [ -d "$aar/res" ]; then
    # aapt v1 rejects a format on an android: attr inside declare-styleable (constraintlayout).
    find "$aar/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
    res+=(-S "$aar/res")
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && [ "$package" != androidx.cardview ] && packages+=("$package")
done

mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --min-sdk-version 21 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$framework" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=ge.lemondo.moitane.shopper
PROPERTIES
