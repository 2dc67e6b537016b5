#!/usr/bin/env bash
# Makes R (for the app and for each AAR that has resources) and the resource APK with Debian's aapt.
# Debian's aapt is older than the AARs: it wants <item type="id"> and knows no android:lStar.
set -e
T=target; R=$T/aarres; rm -rf $R; mkdir -p $R $T/generated-sources/r
for a in $T/aar/*.aar; do
    n=$(basename $a .aar)
    case $n in utilcodex*) continue;; esac
    unzip -l $a | grep -q ' res/' || continue
    unzip -qo $a 'res/*' AndroidManifest.xml -d $R/$n
done
grep -rl '<id ' $R/*/res/values/ | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
grep -rl 'android:lStar' $R/*/res | xargs -r sed -i '/android:lStar/d'
S=$(for d in $R/*/res; do echo -n " -S $d"; done)
pk=$(for m in $R/*/AndroidManifest.xml; do grep -o 'package="[^"]*"' $m | cut -d'"' -f2; done | paste -sd:)
aapt package -f -m --auto-add-overlay --extra-packages $pk -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res $S -A src/main/assets -I "$1" -F $T/resources.ap_
