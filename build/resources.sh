#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class paths, and
# links their resources with the app's (Debian's aapt2 against Debian's framework-res.apk) into
# R.java, a resource APK and the test_config.properties that Robolectric reads.
set -euo pipefail
target=$1
pkg=$2
root=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aapt
rm -rf "$work"
mkdir -p "$work/aar" "$work/flat" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
links=()
packages=()
for scope in compile test; do
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$work/aar/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    [ "$scope" = compile ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$work/flat/$name.zip"
      links+=(-R "$work/flat/$name.zip")
    fi
  done
done
aapt2 compile --dir "$root/src/main/res" -o "$work/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
  --manifest "$root/src/main/AndroidManifest.xml" \
  "${links[@]}" -R "$work/flat/app.zip" --auto-add-overlay \
  -A "$root/src/main/assets" \
  --java "$target/generated-sources/r" --extra-packages "$extra" \
  -o "$work/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$work/resources.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=$pkg
PROPS
