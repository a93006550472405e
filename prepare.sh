#!/usr/bin/env bash
# Run by Maven in generate-sources: fetches the libraries of androidx.txt, unpacks their classes into
# target/classes (test ones into target/test-classes), then builds the resource APK and the libraries'
# R classes with aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
libs=$(grep -v '^#' androidx.txt | sed 's/^test //')
if [ ! -d "$t/lib" ]; then
  mkdir -p "$t/classes" "$t/test-classes" "$t/aar"
  deps=""
  for c in $libs; do
    IFS=: read -r g a v ty <<<"$c"
    deps+="<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${ty:-aar}</type>"
    deps+="<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done
  echo "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>$deps</dependencies></project>" >"$t/androidx-pom.xml"
  mvn -q -B -f "$t/androidx-pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory="$t/lib.tmp" -Dmdep.prependGroupId=true
  grep -v '^#' androidx.txt | while read -r s c; do
    out=$t/classes; [ "$s" = test ] && out=$t/test-classes || c=$s
    IFS=: read -r g a v ty <<<"$c"
    f=$t/lib.tmp/$g.$a-$v.${ty:-aar}
    if [ -z "$ty" ]; then
      unzip -qo "$f" -d "$t/aar/$g.$a"
      # aapt reads <item type="id"> only, and the framework it knows has no lStar.
      find "$t/aar/$g.$a" -path '*/res/*.xml' -exec sed -i -e 's|<id name=|<item type="id" name=|; /android:lStar/d' {} +
      f=$t/aar/$g.$a/classes.jar
    fi
    unzip -qo "$f" -d "$out"
  done
  mv "$t/lib.tmp" "$t/lib"
fi
res="" pkgs=""
for d in "$t"/aar/*; do
  [ -d "$d/res" ] || continue
  res+=" -S $d/res"
  [ -s "$d/R.txt" ] && pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
rm -rf "$t/gen" && mkdir -p "$t/gen" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/gen" -F "$t/resources.apk" --extra-packages "${pkgs#:}"
# The app's own R.java stays in src/main/java, its ids pinned by res/values/public.xml.
rm "$t/gen/com/zallevo/codensms/R.java"
javac -nowarn -d "$t/classes" $(find "$t/gen" -name R.java)
printf '%s\n' "android_resource_apk=$t/resources.apk" "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
  android_custom_package=com.zallevo.codensms >"$t/test-classes/com/android/tools/test_config.properties"
