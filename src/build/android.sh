#!/usr/bin/env bash
# Build steps that Maven has no plugin for, run by exec-maven-plugin:
# - unpacks each AAR that maven-dependency-plugin copied to target/aar: its classes.jar and
#   libs/*.jar go into target/classes, where javac and the tests find them;
# - links src/main/res with the AARs' res by Debian's aapt into target/resources.ap_ and writes the
#   libraries' R classes and the downloader stand-in's (the app's own R.java stays in
#   src/main/java), with src/main/assets, from which Robolectric opens the assets;
# - writes com/android/tools/test_config.properties, which tells Robolectric where those are;
# - compiles the native engine stand-in stubs/shared_game2.c into target/native.
# Usage: android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/../.." && pwd)
main=$base/src/main

rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/generated-sources/r" "$target/native" \
    "$target/test-config/com/android/tools"

res_args=(-S "$main/res")
packages=()
for aar in "$target"/aar/*.aar; do
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 does not take <id name="..."/>: write it the older way.
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# The expansion downloader's stand-in in stubs/ reads the app's resources through an R of its own.
packages+=(com.google.android.vending.expansion.downloader)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" -A "$main/assets" \
    --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The app's R is src/main/java/com/pridaria/game2/R.java.
rm -rf "$target/generated-sources/r/com/king"

cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_custom_package=com.pridaria.game2
PROPS

java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libshared_game2.so" "$base/stubs/shared_game2.c"
