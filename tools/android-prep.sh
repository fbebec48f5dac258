#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: unpack the AARs' classes onto the class path, link the app's
# resources with the AARs' resources through Debian's aapt (R classes for every R package the code imports), and lay
# out the sources that are in the build (src/main/java less the files the README lists as not yet in the build).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
# R packages the code reads resources through (../shared/GUIDE.md); the app's own package is the manifest's.
app_packages=com.luck.picture.lib:com.velnovio.login:com.velnovio.cloud:com.base.common:com.velnovio.eduui:com.jalnelia.upload:com.lanrivex.res:com.velnovio.framework:com.velnovio.data_module

mkdir -p "$target/classes" "$target/test-classes" "$target/aar"
res_args=()
packages=$app_packages
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  out=$target/classes
  case $name in monitor-*) out=$target/test-classes ;; esac
  # the mark lies beside the unpacked classes, so a cleaned classes folder is filled again
  if [ ! -f "$out/.aar-$name" ] || [ "$aar" -nt "$out/.aar-$name" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/*.version' -d "$out"
    done
    # aapt v1 rejects <id name="x"/> in values files
    [ -d "$dir/res/values" ] && sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$dir"/res/values/*.xml
    touch "$out/.aar-$name"
  fi
  case $name in monitor-*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages=$packages:$pkg
  fi
done

rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  --extra-packages "$packages" \
  -I "$framework" \
  -F "$target/app.ap_"

# Sources in the build: src/main/java less the README's list of files not yet in the build.
inc=$target/generated-sources/included
rm -rf "$inc"; mkdir -p "$inc"
cp -r "$base/src/main/java/." "$inc/"
sed -n '/^<!-- not-in-build:start -->/,/^<!-- not-in-build:end -->/p' "$base/README.md" \
  | sed -n 's#^- `src/main/java/\(.*\)`.*#\1#p' | while read -r f; do rm -f "$inc/$f"; done
