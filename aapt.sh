#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars (Maven puts none on a class path) and makes R
# and the resource package that Robolectric loads, with Debian's aapt.
# $1: the AAR packages that get an R of their own beside the app's, colon-separated.
set -e
target=target
res=""
for kind in main test; do
	classes=$target/classes
	[ $kind = test ] && classes=$target/test-classes
	mkdir -p "$classes"
	for aar in $target/aars/$kind/*.aar; do
		dir=${aar%.aar}
		rm -rf "$dir"
		unzip -qo "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
		done
		[ $kind = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res="$res -S $dir/res"
	done
done
mkdir -p $target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
	-I /usr/share/android-framework-res/framework-res.apk -J $target/generated-sources/r \
	--extra-packages "$1" -F $target/resources.ap_
