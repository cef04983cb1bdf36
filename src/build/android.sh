#!/bin/bash
# Maven helper for an Android app without the Android Gradle plugin.
#   android.sh classes <aar dir> <unpack dir> <classes dir>
#       unzip every *.aar of <aar dir> into <unpack dir>/<name>/ and its classes.jar (+ libs/*.jar)
#       into <classes dir> (target/classes or target/test-classes: both are on Maven's class paths)
#   android.sh aapt <unpack dir> <manifest> <app res dir> <gen dir> <apk>
#       Debian's aapt (1): R.java for the app package and every AAR package into <gen dir>,
#       and the binary resources apk that Robolectric loads (android_resource_apk).
set -euo pipefail
case $1 in
classes)
  aardir=$2 unpack=$3 classes=$4
  mkdir -p "$unpack" "$classes"
  for aar in "$aardir"/*.aar; do
    [ -e "$aar" ] || continue
    d="$unpack/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      # exit code 1 is only a warning (an empty classes.jar, as in ssp-android)
      if [ -e "$j" ]; then unzip -q -o "$j" -d "$classes" || [ $? -eq 1 ]; fi
    done
  done ;;
aapt)
  unpack=$2 manifest=$3 appres=$4 gen=$5 apk=$6
  framework=${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
  res=(-S "$appres") pkgs=()
  for d in "$unpack"/*/; do
    d=${d%/}
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -f "$d/AndroidManifest.xml" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
      [ -n "$p" ] && pkgs+=("$p")
    fi
  done
  extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
  rm -rf "$gen"; mkdir -p "$gen" "$(dirname "$apk")"
  exec aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$manifest" "${res[@]}" -I "$framework" \
    --extra-packages "$extra" -J "$gen" -F "$apk" ;;
*) echo "usage: $0 classes|aapt ..." >&2; exit 2 ;;
esac
