#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by maven-antrun-plugin in generate-sources:
# AAR classes onto the class paths, R (Debian's aapt) and BuildConfig, the resource apk that
# Robolectric reads, and the backend stub compiled for the tests.
# Usage: build/android.sh <versionCode> <gson jar>
set -euo pipefail
version_code=$1
gson=$2
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/generated-sources/buildconfig"

# Unpacking the AARs is slow, so it is redone only when the dependency list changed.
if [ ! "$t/aar.stamp" -nt pom.xml ]; then
    rm -rf "$t/aar" "$t/aar-res"
    mkdir -p "$t/aar"
    for kind in main test; do
        out=$t/classes
        [ "$kind" = test ] && out=$t/test-classes
        for aar in "$t/aars/$kind"/*.aar; do
            [ -e "$aar" ] || continue
            # The test scope's copy holds the main AARs too.
            if [ "$kind" = test ] && [ -e "$t/aars/main/$(basename "$aar")" ]; then continue; fi
            name=$(basename "$aar" .aar)
            dir=$t/aar/$name
            unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
            done
            if [ "$kind" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
                mkdir -p "$t/aar-res"
                cp -r "$dir/res" "$t/aar-res/$name"
                # Debian's aapt rejects <id name=…/> and the android:lStar attribute.
                find "$t/aar-res/$name" -name '*.xml' -exec sed -i \
                    -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' -e '/android:lStar/d' {} +
            fi
        done
    done
    touch "$t/aar.stamp"
fi

# Every library's own R class is made too, since library code reads its R ids.
res=()
pkgs=()
for dir in "$t"/aar/*/; do
    name=$(basename "$dir")
    if [ -d "$t/aar-res/$name" ]; then res+=(-S "$t/aar-res/$name"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --min-sdk-version 24 --target-sdk-version 34 \
    --version-code "$version_code" --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/app-resources.ap_"

bc=$t/generated-sources/buildconfig/com/tellevio/whatsapphost
mkdir -p "$bc"
cat > "$bc/BuildConfig.java" <<JAVA
package com.tellevio.whatsapphost;

public final class BuildConfig {
    public static final int VERSION_CODE = $version_code;
}
JAVA
find "$t/generated-sources/r" "$t/generated-sources/buildconfig" -name '*.java' > "$t/generated.list"
javac -nowarn -encoding UTF-8 --release 17 -d "$t/classes" "@$t/generated.list"
javac -encoding UTF-8 --release 17 -cp "$gson" -d "$t/test-classes" stubs/PortalStub.java
