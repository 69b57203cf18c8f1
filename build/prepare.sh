#!/bin/bash
# copies the sources that build (all of src/main/java but those listed in build/excluded.txt) to target/src,
# unzips each AAR's classes into target/classes, makes its resources readable by aapt, and links them with the app's
set -e
cd "$(dirname "$0")/.."
T=target; rm -rf $T/src; cp -r src/main/java $T/src
# stand-ins for vendor and device APIs that can't be had here are compiled with the app
[ -d stubs/device ] && cp -r stubs/device/. $T/src/
grep -v '^#' build/excluded.txt | sed '/^$/d' | while read f; do rm -f "$T/src/${f#src/main/java/}"; done
mkdir -p $T/classes $T/aar-res $T/generated-sources/r
# protobuf-lite messages of the consent library (ac.*, xchange.Domain/Error, Configuration) from src/main/proto
rm -rf $T/generated-sources/proto; mkdir -p $T/generated-sources/proto
protoc -Isrc/main/proto --java_out=lite:$T/generated-sources/proto $(find src/main/proto -name '*.proto' | sort)
# the AIDL interfaces of the partner-app service (src/main/aidl) become Java with Debian's aidl
rm -rf $T/generated-sources/aidl; mkdir -p $T/generated-sources/aidl
find src/main/aidl -name '*.aidl' | sort | xargs -r aidl --lang=java -I src/main/aidl -I build/aidl -o $T/generated-sources/aidl
# drop the app's own classes of an earlier build, so that a file left out now is not found there
rm -rf $T/maven-status
rm -rf $T/classes/com/welsavel $T/classes/com/ValnoMex $T/classes/com/fenmelio $T/classes/com/cybemex $T/classes/com/pelvatix $T/classes/xchange $T/classes/ac
S=""; P=""
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); d=$T/aar/$n
  if [ ! -f $d/.done ] || [ ! -f $T/classes/.aars-unzipped ]; then
    rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    touch $d/.done
  fi
  if [ -d $d/res ]; then
    rm -rf $T/aar-res/$n; cp -r $d/res $T/aar-res/$n
    S="$S -S $T/aar-res/$n"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
touch $T/classes/.aars-unzipped
python3 build/fixres.py $T/aar-res
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${P#:}:com.ValnoMex.LogiaDeck:com.fenmelio.appconsentv3.ui
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.welsavel.igniteui
P
