#!/usr/bin/env bash
# Run by Maven before compiling: puts each AAR's classes on the class path (target/classes) and links
# the app's, Capacitor's and the AARs' resources with Debian's aapt into target/resources.apk, with R.java
# for the app and each library package. aapt (API 29) can't read values-v31 or android:lStar, so the
# library copies drop them, and it knows ids only as <item type="id">.
set -euo pipefail
cd "$(dirname "$0")"
capacitor=node_modules/@capacitor/android/capacitor/src/main
rm -rf target/generated-sources/r
mkdir -p target/classes target/generated-sources/r
res=(-S src/main/res -S "$capacitor/res")
packages=com.getcapacitor.android
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d target/classes
  if [ -d "$dir/res" ]; then
    rm -rf "$dir"/res/values-v31
    find "$dir/res" -name '*.xml' -exec sed -i -e '/android:lStar/d' -e 's/<id name=/<item type="id" name=/' {} +
    res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A "$capacitor/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$packages" -F target/resources.apk
