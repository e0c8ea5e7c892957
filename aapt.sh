#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar and lets aapt build R and the resource apk.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
res=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  case "$d" in
    *androidx.test*) out=$T/test-classes ;;
    *) out=$T/classes ;;
  esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.coreui:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.transition:android.support.v7.cardview:android.support.fragment:android.support.graphics.drawable:com.afollestad.materialdialogs:com.afollestad.materialdialogs.commons:com.rey.material:me.zhanghai.android.patternlock:me.zhanghai.android.materialprogressbar:de.hdodenhof.circleimageview
