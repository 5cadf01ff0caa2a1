#!/bin/bash
# Build step for the Android parts that plain Maven lacks (called by pom.xml):
#   main: unpack each AAR that Maven copied to target/aars/main (classes into target/classes,
#         res for aapt), then run Debian's aapt to make R (app + each library package) and the
#         resource apk that Robolectric reads.
#   test: unpack the test-only AARs (target/aars/test) into target/test-classes.
set -e
cd "$(dirname "$0")/.."
T="$PWD/target"
unpack() { # $1 aar, $2 classes dir
    local d="$T/aar-x/$(basename "$1" .aar)"
    AAR_DIR="$d"
    # Already unpacked into this target folder by an earlier build.
    [ -f "$2/.$(basename "$1").done" ] && return 0
    rm -rf "$d"; mkdir -p "$d" "$2"
    (cd "$d" && jar xf "$1")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && jar xf "$j")
    done
    rm -rf "$2/META-INF"
    # This aapt rejects <id name="x"/> in values files.
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    touch "$2/.$(basename "$1").done"
}
if [ "$1" = test ]; then
    for a in "$T"/aars/test/*/*.aar; do unpack "$a" "$T/test-classes"; done
    exit 0
fi
res=(); pkgs=()
for a in "$T"/aars/main/*/*.aar; do
    unpack "$a" "$T/classes"
    if [ -d "$AAR_DIR/res" ] && [ -n "$(ls -A "$AAR_DIR/res")" ]; then
        res+=(-S "$AAR_DIR/res")
        pkgs+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$AAR_DIR/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
assets=(); [ -d src/main/assets ] && assets=(-A "$PWD/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$PWD/src/main/AndroidManifest.xml" \
    -S "$PWD/src/main/res" "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.zenmeren.apptransporteurbano
PROPS
