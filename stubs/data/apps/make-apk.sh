#!/bin/bash
# Makes one minimal APK of the stand-in catalog (run from the repository root): aapt over a one-line manifest, signed
# with the stand-in key. e.g. stubs/data/apps/make-apk.sh com.example.weatherly 3 1.2 Weatherly stubs/data/apps/weatherly.apk
# usage: build.sh package versionCode versionName label out.apk
set -e
d=$(mktemp -d)
cat > $d/AndroidManifest.xml <<M
<?xml version="1.0" encoding="utf-8"?>
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$1" android:versionCode="$2" android:versionName="$3">
  <uses-sdk android:minSdkVersion="21" android:targetSdkVersion="34"/>
  <application android:label="$4" android:hasCode="false"/>
</manifest>
M
aapt package -f -M $d/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -F $d/u.apk
jarsigner -keystore stubs/data/stub-keystore.p12 -storepass stubpass -sigalg SHA256withRSA -digestalg SHA-256 -signedjar $5 $d/u.apk stub >/dev/null
rm -rf $d
