#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs
# to target/aar (compile/runtime scope) and target/aar-test (test scope).
# Unpacks them, puts their classes on the class path (target/classes, target/test-classes),
# runs aapt (R.java + resources.ap_) and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res) pkgs=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi; done
  case $d in
    *androidx.core.core-*)  # its attrs clash with support-compat's: take only its ids
      mkdir -p $T/ax-ids/values
      { echo '<resources>'; grep '^int id ' "$d/R.txt" | awk '{print "<item type=\"id\" name=\""$3"\"/>"}'; echo '</resources>'; } > $T/ax-ids/values/ids.xml
      res+=(-S $T/ax-ids);;
    *) if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi;;
  esac
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for a in $T/aar-test/*.aar; do unzip -qo "$a" classes.jar -d "${a%.aar}" && unzip -qo "${a%.aar}/classes.jar" -d $T/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I $FW \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=selnozo.com.disturb
EOP
