#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven resolved (their classes into the
# class folders, their resources beside them), then has Debian's aapt make R and the resources
# apk that Robolectric reads, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
t=target
mkdir -p $t/aars $t/classes $t/test-classes/com/android/tools $t/generated-sources/r

res_args=()
packages=()
unpack() { # $1: file listing the AARs, $2: folder for their classes
    [ -s "$1" ] || return 0
    local paths
    paths=$(cat "$1")
    IFS=':' read -ra aars <<< "$paths" || true
    for aar in "${aars[@]}"; do
        [ -n "$aar" ] || continue
        local dir=$t/aars/$(basename "$aar" .aar)
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
        done
        if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -n 1)" ]; then
            # aapt v1 refuses a format on an <attr> that redefines an android: attribute.
            find "$dir/res" -name '*.xml' -exec sed -i -E \
                -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
                -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
            res_args+=(-S "$dir/res")
            local pkg
            pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2 || true)
            # androidx.cardview.R is kept in src/main/java with its numbers.
            if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then
                packages+=("$pkg")
            fi
        fi
    done
}
unpack $t/aar-main.txt $t/classes
unpack $t/aar-test.txt $t/test-classes
rm -f $t/classes/META-INF/MANIFEST.MF $t/test-classes/META-INF/MANIFEST.MF

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$extra" -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/resources.ap_
android_custom_package=harry.bjg.birthdaysongwithname
EOF
