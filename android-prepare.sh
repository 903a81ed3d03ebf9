#!/bin/sh
# Run by Maven in generate-sources: unpacks each AAR that copy-dependencies left in target/aars,
# puts its classes into target/classes and makes R with aapt from the app's and the AARs' resources.
set -e
cd "$(dirname "$0")"
res=""
packages=""
for aar in target/aars/*.aar; do
	dir=target/aar/$(basename "$aar" .aar)
	rm -rf "$dir"
	mkdir -p "$dir" target/classes
	unzip -q -o "$aar" -d "$dir"
	if [ -f "$dir/classes.jar" ]; then
		# exit code 11: a jar without META-INF
		unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d target/classes || [ $? -eq 11 ]
	fi
	if [ -d "$dir/res" ]; then
		res="$res -S $dir/res"
	fi
	package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
	packages="$packages${packages:+:}$package"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
	-I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
	-F target/resources.ap_ --extra-packages "$packages"
