#!/usr/bin/env bash
# Runs in generate-sources: unzips every AAR into target/aar/<groupId>.<artifactId>/, then
#  1. unzips each AAR's classes.jar (+ libs/*.jar) into target/classes  -> compile + test class path
#  2. runs Debian's aapt v1 once: R.java for the app and every library package, and the resources APK
#  3. writes com/android/tools/test_config.properties for Robolectric's binary-resource mode
# (the .aar files are copied to target/aar-files/{main,test} by maven-dependency-plugin:copy-dependencies)
# usage: android-res.sh <basedir> <build-dir> <app-package>
set -euo pipefail
BASEDIR=$1; TARGET=$2; APP_PKG=$3
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS=$TARGET/aar
GEN=$TARGET/generated-sources/aapt
OUT_CLASSES=$TARGET/classes
APK=$TARGET/watermark-resources.ap_
CFG_DIR=$TARGET/test-classes/com/android/tools

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$GEN" "$OUT_CLASSES" "$CFG_DIR"

# 0. explode the .aar files copied by maven-dependency-plugin:copy-dependencies
rm -rf "$AARS" "$TARGET/aar-test"; mkdir -p "$AARS" "$TARGET/aar-test"
for f in "$TARGET"/aar-files/main/*.aar; do
  d="$AARS/$(basename "$f" .aar)"; mkdir -p "$d"
  unzip -q -o "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
done
# aapt2-era AAR resources that aapt v1 rejects:
#  - <id name="x"/> shorthand ("Found tag id where item is expected")   -> <item type="id" name="x"/>
#  - <attr format=".." name="android:x"/> inside declare-styleable ("Attribute android:x has already been defined") -> drop format
find "$AARS" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
#  - forward references "@id/x" in layouts (aapt2 tolerates them, aapt v1 says "No resource found") -> "@+id/x"
find "$AARS" -path '*/res/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
# test-only AARs: their classes.jar goes to surefire's additionalClasspathElements
for f in "$TARGET"/aar-files/test/*.aar; do
  unzip -q -p "$f" classes.jar > "$TARGET/aar-test/$(basename "$f" .aar).jar"
done

# 1. AAR classes onto the class path (Maven itself never puts an AAR on a class path)
for aar in "$AARS"/*/; do
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$OUT_CLASSES"
  done
done

# 2. aapt: app res first (highest priority), then every library res dir, as overlays
res_args=(-S "$BASEDIR/src/main/res")
extra=()
for aar in "$AARS"/*/; do
  [ -d "${aar}res" ] && res_args+=(-S "${aar}res")
  if [ -s "${aar}R.txt" ] || [ -d "${aar}res" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && extra+=("$pkg")
  fi
done
extra_pkgs=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)

rm -f "$APK"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  --extra-packages "$extra_pkgs" \
  -J "$GEN" \
  -F "$APK"
set +x

# 3. Robolectric (4.18.1 reads only these three keys of this file)
cat > "$CFG_DIR/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
echo "android-res.sh: $(ls "$AARS" | wc -l) AARs, R for $APP_PKG + ${#extra[@]} library packages, apk $(stat -c %s "$APK") bytes"
