#!/usr/bin/env bash
# Android build step for Maven (called by maven-antrun-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied into target/aar, puts their classes on the
# class path (target/classes) and runs Debian's aapt over the app's and the AARs' resources, which
# writes R.java for every package into target/generated-sources/r and the resources into
# target/resources.ap_ for Robolectric.
set -euo pipefail
base=$1 target=$2 framework=$3
aars=$target/aar classes=$target/classes gen=$target/generated-sources/r
mkdir -p "$classes" "$gen"
res_args=(-S "$base/src/main/res")
packages=com.gartenix.liberty.online
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -f "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
for stub_res in "$base"/stubs/src/main/res; do
  [ -d "$stub_res" ] && res_args+=(-S "$stub_res")
done
assets_args=()
[ -d "$base/src/main/assets" ] && assets_args=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  "${assets_args[@]}" -I "$framework" -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$packages"
