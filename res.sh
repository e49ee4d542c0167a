#!/usr/bin/env bash
# Called by the pom: puts the AARs' classes into target/classes (Maven puts no AAR on a class path),
# makes R and the resource apk with Debian's aapt, and tells Robolectric where they are.
set -e
cd target
rm -rf x r && mkdir -p x r classes test-classes/com/android/tools
res="" pkgs=""
for a in aar/*.aar; do
  n=x/$(basename $a .aar)
  unzip -qo $a -d $n
  for j in $n/classes.jar $n/libs/*.jar; do
    if [ -f $j ]; then unzip -qo $j -d classes; fi
  done
  if [ -d $n/res ]; then
    res="$res -S $n/res"
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' $n/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
rm -rf aar
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res --extra-packages ${pkgs#:} -J r -F res.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.MitaFen\n' \
  "$PWD/../src/main/AndroidManifest.xml" "$PWD/res.apk" > test-classes/com/android/tools/test_config.properties
