# Puts each AAR's classes in target/classes and links src/main/res with their resources into R and an apk for Robolectric.
set -e
cd target
res=(-S ../src/main/res) packages=
for aar in aar/*.aar; do
  dir=${aar%.aar}
  mkdir -p $dir classes && (cd $dir && jar xf ../../$aar)
  (cd classes && jar xf ../$dir/classes.jar)
  [ -d $dir/res ] && res+=(-S $dir/res)
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)
done
mkdir -p r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" --extra-packages ${packages#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F res.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' $PWD/res.apk $(realpath ../src/main/AndroidManifest.xml) \
  > test-classes/com/android/tools/test_config.properties
