#!/usr/bin/env bash
# Runs before compilation: unpacks the AARs (their classes go where javac finds them), makes R
# with Debian's aapt from src/main/res and the AARs' res, points Robolectric at the packed
# resources and builds the native stand-ins in stubs/native with gcc.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/native $T/test-classes/com/android/tools
res=() pkgs=()
for a in $T/aars/*.aar; do
	n=$(basename "$a" .aar)
	d=$T/aar/$n
	if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
		rm -rf "$d"
		unzip -qo "$a" -d "$d"
	fi
	case "$n" in androidx.test*) continue ;; esac
	for j in "$d"/classes.jar "$d"/libs/*.jar; do
		[ -f "$j" ] && { unzip -qo "$j" -d $T/classes -x 'META-INF/*' || [ $? = 11 ]; }
	done
	if [ -d "$d/res" ]; then
		res+=(-S "$d/res")
		pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
	fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
	-S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
	-F $T/resources.ap_ --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=com.umeye.PVMSPRO
PROPS
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/*.c; do
	[ -f "$c" ] || continue
	gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o $T/native/lib$(basename "$c" .c).so "$c"
done
