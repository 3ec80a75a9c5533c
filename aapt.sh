#!/bin/bash
# Run by Maven after it copies the AARs to target/aar: unpacks their classes, makes R for the app and
# each support package, and the resource package and test_config.properties that Robolectric loads.
set -e
cd target
for aar in aar/test/*.aar; do unzip -qo -p "$aar" classes.jar > aar/classes.jar; unzip -qo aar/classes.jar -d test-classes; done
res= packages=
for aar in aar/compile/*.aar; do
    unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "${aar%.aar}"
    unzip -qo "${aar%.aar}/classes.jar" -d classes
    [ -d "${aar%.aar}/res" ] && res="$res -S ${aar%.aar}/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar%.aar}/AndroidManifest.xml")"
done
mkdir -p r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" -J r -F app.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/app.ap_
android_custom_package=dev.converge.xtreme
END
