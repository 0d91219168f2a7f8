#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and, for the
# main build, runs Debian's aapt to make R (app and libraries) and the resource package.
set -e
kind="$1"
cd "$(dirname "$0")/.."
T=target
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  if [ "$(id -u)" = 0 ]; then apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null; fi
fi
classes=$T/classes; [ "$kind" = test ] && classes=$T/test-classes
mkdir -p "$classes" $T/aars
for aar in $T/aar-files/$kind/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar); dir=$T/aars/$name
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'; done
done
[ "$kind" = main ] || exit 0
res=(); pkgs=()
for aar in $T/aar-files/main/*.aar; do
  dir=$T/aars/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p $T/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk ${extra:+--extra-packages "$extra"} \
  -J $T/generated-sources/r -F $T/becozy.ap_
