#!/bin/bash
# Unpacks the AARs that Maven copied to TARGET_DIR/aar-files, puts their classes into the build's
# output, and makes R for com.talmezo.fluencyflex, com.talmezo.mobile and every unpacked AAR package from
# src/main/res and the AARs' res/, and the resource apk with its config that Robolectric loads.
# Usage: aapt.sh TARGET_DIR FRAMEWORK_RES_APK
set -e
target=$1
framework=$2
classes="$target/classes"
mkdir -p "$classes"
for file in "$target"/aar-files/*.aar; do
    aar="$target/aar/$(basename "$file" .aar)"
    if [ ! -d "$aar" ] || [ "$file" -nt "$aar" ]; then
        rm -rf "$aar"; mkdir -p "$aar"
        unzip -q -o "$file" -d "$aar"
        # support-compat (ACRA's JobIntentService) holds androidx core's resources under the same
        # names in other formats; the code uses androidx's, so only its classes are taken
        [ "$(basename "$aar")" = support-compat ] && rm -rf "$aar/res"
        # aapt reads ids declared as <item type="id">, not the newer <id> tag
        [ -d "$aar/res" ] && find "$aar/res" -path '*/values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
        done
    fi
done
res=()
packages=(com.talmezo.mobile)
for aar in "$target"/aar/*/; do
    [ -d "$aar/res" ] || continue
    res+=(-S "$aar/res")
    package=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages+=("$package")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p src/main/res "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=com.talmezo.fluencyflex
PROPS
