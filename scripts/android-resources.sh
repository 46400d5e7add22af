#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies into the class output
# folders, pins the ids of the checked-in R classes, and builds the resources with Debian's aapt.
# Usage: scripts/android-resources.sh <build directory>
set -euo pipefail
target=$1
out=$target/aapt
stamp=$out/resources.ap_
if [ -f "$stamp" ] && [ -z "$(find pom.xml src/main/res src/main/AndroidManifest.xml scripts -newer "$stamp" | head -1)" ]; then
    exit 0
fi
rm -rf "$target/aar" "$out"
mkdir -p "$target/aar" "$out/gen" "$out/public/values" "$target/classes" "$target/test-classes"

res_args=()
packages=()
# unpack <folder of .aar files> <class output folder>
unpack() {
    for aar in "$1"/*.aar; do
        local dir=$target/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        if [ -d "$dir/res" ]; then
            # aapt1 reads neither <id name=".."/> nor the API 31 attribute android:lStar.
            find "$dir/res" -path '*/values*/*.xml' -exec perl -pi -e \
                's#<id name="([^"]+)"\s*/>#<item name="$1" type="id"/>#g; $_ = "" if m#<attr name="android:lStar"\s*/>#' {} +
            res_args+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

# The checked-in R classes keep their numeric ids: declare each one public.
{
    echo '<resources>'
    for r in src/main/java/com/vellara/app/R.java src/main/java/androidx/loader/R.java; do
        awk '/static final class/ { type = $5 }
             type != "styleable" && /public static int [A-Za-z0-9_]+ = [0-9]+;/ {
                 name = $4; if (type == "style") gsub("_", ".", name)
                 printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, $6 }' "$r"
    done
    echo '</resources>'
} > "$out/public/values/public.xml"
# aapt1 sees ids made by "@+id/" in library layouts too late for public.xml: declare them here.
{
    echo '<resources>'
    sed -n 's#.*type="id" name="\([^"]*\)".*#  <item name="\1" type="id"/>#p' "$out/public/values/public.xml"
    echo '</resources>'
} > "$out/public/values/ids.xml"

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S "$out/public" -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/gen" -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The checked-in R.java is the app's R.
rm -f "$out/gen/com/vellara/app/R.java"
