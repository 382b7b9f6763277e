#!/bin/bash
# Runs in generate-sources (exec-maven-plugin). usage: android-prebuild.sh BASEDIR BUILD_DIR
#  1. unpacks the AARs that maven-dependency-plugin copied to BUILD_DIR/aars/{main,test}
#     (Maven puts no AAR on a class path): classes.jar (+ libs/*.jar) of main AARs
#     -> BUILD_DIR/classes, of test AARs -> BUILD_DIR/test-classes
#     apklibs (BUILD_DIR/aars/apklib/*.apklib): src/ -> BUILD_DIR/generated-sources/apklib (a source root),
#     res/ and package go to aapt like an AAR's; their libs/*.jar are ignored
#  2. Debian's aapt compiles src/main/res + the main AARs' res:
#     R.java for the manifest package and for each AAR's package -> BUILD_DIR/generated-sources/r
#     (and for the stand-in SDK packages named below); resource apk for Robolectric -> BUILD_DIR/resources.ap_ ; symbol list -> BUILD_DIR/R.txt
set -euo pipefail
base=$1; build=$2
aapt=${AAPT:-/usr/bin/aapt}
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

unpack() { # AAR_DIR UNPACK_DIR CLASSES_DIR
  mkdir -p "$2" "$3"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$2/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$3"; fi
    done
  done
}
unpack "$build/aars/main" "$build/aar-main" "$build/classes"
unpack "$build/aars/test" "$build/aar-test" "$build/test-classes"

apksrc=$build/generated-sources/apklib
rm -rf "$apksrc"; mkdir -p "$apksrc"
for apklib in "$build"/aars/apklib/*.apklib; do
  [ -e "$apklib" ] || continue
  d="$build/aar-main/$(basename "$apklib" .apklib)-apklib"
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$apklib" -d "$d"
  if [ -d "$d/src" ]; then cp -r "$d/src/." "$apksrc/"; fi
done
# ViewPagerIndicator 2.4.1: a private method clashes with LinearLayout's @hide protected one, which
# android-all (unlike the SDK's android.jar) exposes to javac
f=$apksrc/com/viewpagerindicator/IcsLinearLayout.java
if [ -f "$f" ]; then sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' "$f"; fi

gen=$build/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
res=(-S "$base/src/main/res")
# resources of the SDK stand-ins in stubs/, and the SDK packages whose R the code reads
if [ -d "$base/stubs/res" ]; then res+=(-S "$base/stubs/res"); fi
pkgs=(com.sina.weibo.sdk com.qiniu)
for d in "$build"/aar-main/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
"$aapt" package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$fw" -J "$gen" -F "$build/resources.ap_" \
  --output-text-symbols "$build" "${extra[@]}"
