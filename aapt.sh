#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has
# copied the AARs: target/aar-main/*.aar (compile/runtime) and target/aar-test/*.aar (test).
# 1. unpacks each AAR, puts its classes.jar (and libs/*.jar) into target/classes or target/test-classes
# 2. patches AAR resources that aapt v1 cannot read (AAPT2-only syntax)
# 3. runs aapt: R.java for the app package and every AAR package that has resources, and the resource APK
# 4. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
PKG=com.magnetreload.apk                 # the app's R package (= manifest package)
FW=/usr/share/android-framework-res/framework-res.apk
T=$PWD/target
command -v aapt >/dev/null && [ -f $FW ] || { echo "aapt.sh: needs 'apt-get install aapt android-framework-res'" >&2; exit 1; }
rm -rf $T/aar $T/generated-sources/r $T/aapt
mkdir -p $T/aar $T/generated-sources/r $T/aapt $T/classes $T/test-classes/com/android/tools

res=() pkgs=
unpack() {  # $1 = folder of .aar files, $2 = where their classes go
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$T/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -e "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
    # an R class for the AAR's package, unless the AAR has no resources (empty R.txt)
    if [ -s "$d/R.txt" ]; then pkgs=${pkgs:+$pkgs:}$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' "$d/AndroidManifest.xml"); fi
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      res+=(-S "$d/res")
      # AAPT2-only syntax in AAR resources, rewritten for aapt v1:
      #  <id name="x"/>                         -> <item type="id" name="x"/>
      #  <attr format="..." name="android:x"/>  -> <attr name="android:x"/>   (no re-declaring framework attrs)
      #  "@id/x" in layouts etc. (forward refs) -> "@+id/x"
      #  <dimen name="x">30%</dimen>             -> <item name="x" type="dimen" format="fraction">30%</item>
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"\s*/>#<attr name="\1"/>#g' \
        -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      # drop API 30+ folders: they use framework resources (android:color/system_*, android:attr/lStar)
      # that API 29's framework-res.apk lacks; Robolectric then uses the lower-API variants
      rm -rf "$d"/res/*-v3[0-9]
    fi
  done
}
unpack $T/aar-main $T/classes
unpack $T/aar-test $T/test-classes
rm -rf $T/aar-main $T/aar-test     # copied afresh next build: no stale versions after a version change

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I $FW -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$pkgs" \
  -J $T/generated-sources/r -F $T/aapt/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=$PKG
PROPS
