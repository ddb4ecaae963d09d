#!/bin/bash
# Unpacks the AARs that Maven resolved (target/aar-main.txt, target/aar-test.txt) onto the class paths and
# runs aapt once over the app's resources and every AAR's resources (see BUILD-NOTES).
set -e
T=${1:-target}
mkdir -p $T/aar $T/classes $T/aar-classes $T/test-aar-classes $T/generated-sources/aapt
unpack() { # list-file class-dir
  local n=0
  tr ':' '\n' < "$1" | while read -r aar; do
    [ -n "$aar" ] || continue
    n=$((n+1)); name=$(basename "$aar" .aar); d=$T/aar/$2-$(printf %02d $n)-$name
    if [ ! -f "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$3"
      for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$3"; done
      if [ -d "$d/res" ]; then
        find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name=("[^"]*")\s*/>#<item type="id" name=\1/>#g' {} +
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
        find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
      fi
      touch "$d/.done"
    fi
  done
}
unpack $T/aar-main.txt main $T/aar-classes
cp -r $T/aar-classes/. $T/classes/
unpack $T/aar-test.txt test $T/test-aar-classes
RES="-S src/main/res"; PKGS="com.weldeno.demo:com.weldeno.moduel.floatmain:com.lanvetor.chatui.sdk"
for d in $(ls -d $T/aar/main-* 2>/dev/null | sort); do
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ -d "$d/res" ] && PKGS="$PKGS:$p"
  fi
done
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/aapt \
  --extra-packages "$PKGS" -F $T/resources.ap_
