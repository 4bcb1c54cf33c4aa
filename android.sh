#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path,
# makes R and target/resources.apk with aapt, and the stub portal's certificate.
# Usage: bash android.sh FRAMEWORK_RES_APK   (from the project's root)
set -euo pipefail
framework=$1
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/tmp $t/aar/x
for scope in main test; do
	out=$t/classes; [ $scope = test ] && out=$t/test-classes
	for a in $t/aar/$scope/*.aar; do
		[ -e "$a" ] || continue
		x=$t/aar/x/$(basename "$a" .aar)
		rm -rf "$x"; unzip -qo "$a" -d "$x"
		[ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d $out
	done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
	-S $t/aar/x/appcompat-v7-*/res -A src/main/assets -I "$framework" \
	--extra-packages android.support.v7.appcompat -J $t/generated-sources/r -F $t/resources.apk
# One key pair serves the stub portal over HTTPS and, as the test JVM's trust store, lets the app trust it.
[ -f $t/portal.p12 ] || keytool -genkeypair -keystore $t/portal.p12 -storetype PKCS12 -storepass portal \
	-alias portal -keyalg RSA -keysize 2048 -validity 3650 -dname CN=portal.example \
	-ext san=dns:portal.example,dns:training.example,dns:lookup.example >/dev/null 2>&1
