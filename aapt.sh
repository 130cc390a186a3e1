#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes on the class path and makes R with aapt.
set -euo pipefail
t=target
for scope in main test; do
  dest=$t/classes; [ $scope = test ] && dest=$t/test-classes
  mkdir -p "$dest"
  for aar in $t/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    [ $scope = test ] && [ -e $t/aar/main/$(basename "$aar") ] && continue
    d=$t/aar/$scope/$(basename "$aar" .aar); mkdir -p "$d"; unzip -oq "$aar" -d "$d"
    # exit code 11: an empty classes.jar (support-v4 is only a bundle of other AARs)
    [ -f "$d/classes.jar" ] && { unzip -oq "$d/classes.jar" -d "$dest" -x 'META-INF/*' >/dev/null || [ $? -eq 11 ]; }
  done
done
res=(-S src/main/res); pkgs=(app.daltarex com.pf.common com.pf.common.res com.pf.makeup.resources com.pf.makeupcam.res com.torletro.beautycircle com.pf.exoplayer2)
for d in $t/aar/main/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res") && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p $t/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
P
