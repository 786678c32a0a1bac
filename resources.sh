# Run by exec-maven-plugin (process-sources) after dependency:copy-dependencies put every AAR into
# target/dependency: unpacks their classes, builds R with Debian's aapt and packs the resources
# into target/app.apk for Robolectric.
set -e
B=$PWD; cd target
mkdir -p classes r test-classes/com/android/tools
S= P=
for a in dependency/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
done
# aapt2-only syntax in the libraries' resources, rewritten for aapt v1
find dependency -path '*/res/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
find dependency -path '*/res/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
aapt package -f -m --auto-add-overlay -M $B/src/main/AndroidManifest.xml -S $B/src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J r --extra-packages ${P#:} -F app.apk
javac -nowarn -d classes $(find r -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.inmobi.cmp\n' \
  $B/target/app.apk $B/src/main/AndroidManifest.xml > test-classes/com/android/tools/test_config.properties
