#!/usr/bin/env bash
# Unpacks the androidx AARs that Maven resolved (classes into target/classes or, for test-only
# AARs, target/test-classes) and links the app's resources with theirs through Debian's aapt,
# writing R for the app and for each library package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}; work=$t/aar; gen=$t/generated-sources/aapt
mkdir -p $work $t/classes $t/test-classes $gen
main=$(tr ':' '\n' < $t/aar-main.txt)
res=(); pkgs=()
for aar in $(tr ':' '\n' < $t/aar-test.txt); do
  [ -n "$aar" ] || continue
  dir=$work/$(basename "$aar" .aar)
  rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  dest=$t/test-classes
  if grep -qxF "$aar" <<< "$main"; then dest=$t/classes; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $dest
  done
  if [ -d "$dir/res" ] && [ "$dest" = $t/classes ]; then
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ] && [ "$dest" = $t/classes ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $gen --extra-packages "$extra" -F $t/app.ap_
