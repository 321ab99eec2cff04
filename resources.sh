#!/bin/bash
# Build step that Maven runs at generate-sources: unpacks the library AARs that copy-dependencies put
# in target/aars (classes into target/classes), then builds R.java and the resource table with
# Debian's aapt, and tells Robolectric where that table is.
set -e
t=target; gen=$t/generated-sources/r
mkdir -p $t/classes $t/libs $t/ids/values $gen $t/test-classes/com/android/tools
res=(-S src/main/res); pkgs=()
for aar in $t/aars/*.aar; do
  d=$t/libs/$(basename $aar .aar)
  if [ ! -d $d ]; then
    unzip -qo $aar -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $t/classes; done
    # aapt1 reads neither <id name=".."/> nor format= on android: attributes inside styleables.
    [ -d $d/res ] && find $d/res -path '*values*' -name '*.xml' -exec sed -i -E \
      's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" (name="android:)/<attr \1/g
      s/(<attr name="android:[^"]*")[^>]*format="[^"]*"/\1/g' {} +
  fi
  [ -d $d/res ] && res+=(-S $d/res) && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
# Every id that a layout names, declared once, so that @id/x may come before @+id/x.
{ echo '<resources>'; grep -rhoE '@\+?id/\w+' src/main/res $t/libs/*/res | sed -E 's/.*\///' | sort -u |
  sed 's/.*/<item type="id" name="&"\/>/'; echo '</resources>'; } > $t/ids/values/ids.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -S $t/ids \
  -I /usr/share/android-framework-res/framework-res.apk -J $gen -F $t/resources.ap_
# Each library reads its own R: a small one whose classes extend the app's.
r=$gen/com/valtezo/hdwallpapers/R.java
sed -i 's/public static final class/public static class/' $r
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  mkdir -p $gen/${p//.//}
  { echo "package $p; public final class R {"
    grep -oE 'public static class \w+' $r | sed -E 's/.* (\w+)$/public static class \1 extends com.valtezo.hdwallpapers.R.\1 {}/'
    echo '}'; } > $gen/${p//.//}/R.java
done
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > $t/test-classes/com/android/tools/test_config.properties
