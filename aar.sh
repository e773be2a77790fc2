#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project directory:
#   aar.sh <build dir> <file listing the compile AARs> <file listing all AARs incl. test>
# 1. unpacks every AAR, puts its classes.jar (and libs/*.jar) into target/classes (test-only AARs into
#    target/test-classes), so javac, kotlinc and surefire all see them without any extra class path;
# 2. links src/main/res + every AAR's res/ with Debian's aapt into one resource APK, and writes R.java
#    for the app package (aapt -J) and for each library package (from the AAR's R.txt, see below);
# 3. writes Robolectric's com/android/tools/test_config.properties (binary resources mode; Robolectric
#    4.18 reads android_merged_manifest, android_resource_apk and android_custom_package from it; the
#    assets travel inside the resource APK, put there by aapt -A).
# Needs bash, unzip, sed, awk, and Debian's aapt + android-framework-res.
set -euo pipefail
shopt -s nullglob
T=$1; MAIN=$(cat "$2"); ALL=$(cat "$3")
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
OUT=$T/android
rm -rf "$T/aar" "$OUT" "$T/generated-sources/r"
mkdir -p "$T/aar" "$OUT/assets" "$OUT/symbols" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res=(-S src/main/res)
[ -d src/main/assets ] && cp -r src/main/assets/. "$OUT/assets/"
for aar in ${ALL//:/ }; do                     # dependency:build-classpath order: nearest first
  d=$T/aar/$(basename "$aar" .aar)
  mkdir -p "$d" && (cd "$d" && unzip -qo "$aar")
  case ":$MAIN:" in *":$aar:"*) dest=$T/classes ;; *) dest=$T/test-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest"
  done
  [ "$dest" = "$T/classes" ] || continue       # test-only AARs (androidx.test:monitor): classes only
  if [ -d "$d/res" ]; then
    # AARs are built for aapt2; rewrite the aapt2-only forms that Debian's aapt (v1) rejects:
    # <id name=".."/> (v1 wants <item type="id">), a format= on a framework attr in a styleable,
    # a fraction in <dimen> (v1 wants <item type="dimen">),
    # and forward references @id/x to an id that the same file declares later with @+id/x.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$OUT/assets/"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -f "$d/R.txt" ] && cat "$d/R.txt" >> "$OUT/symbols/$pkg"   # the symbols this library's code uses
done

# Left-to-right precedence: app res first, then AARs nearest-first; --auto-add-overlay adds resources
# that exist only in later -S directories.
aapt package -f -m --auto-add-overlay --max-res-version 29 \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res[@]}" -A "$OUT/assets" \
  -J "$T/generated-sources/r" --output-text-symbols "$OUT" -F "$OUT/resources.ap_" \
  2> >(grep -v '^max res 29, skipping' >&2)

# An R class for each library package, as AGP makes them: the symbols listed in the library's R.txt
# with the final ids of this link (aapt's --extra-packages would write all ~6000 symbols into each of
# ~50 packages: 115 MB of Java, +15 s of javac).
for f in "$OUT"/symbols/*; do
  pkg=$(basename "$f"); java=$T/generated-sources/r/${pkg//.//}/R.java
  mkdir -p "$(dirname "$java")"
  sort -u -k2,2 -k3,3 "$f" | awk -v pkg="$pkg" '
    BEGIN     { print "package " pkg ";\npublic final class R {" }
    NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); id[$2 " " $3] = v; next }
    ($2 " " $3) in id {
      if ($2 != t) { if (t != "") print "  }"; t = $2; print "  public static final class " t " {" }
      print "    public static final " $1 " " $3 " = " id[$2 " " $3] ";" }
    END { if (t != "") print "  }"; print "}" }' "$OUT/R.txt" - > "$java"
done

# The SDK packages of this project use the app's resources under their own package names
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
for pkg in com.zenvovan.keyboard.sdk com.norbemex.sdk; do
  mkdir -p "$T/generated-sources/r/${pkg//.//}"
  sed "1,/^package /s/^package .*;/package $pkg;/" "$T/generated-sources/r/${app//.//}/R.java" > "$T/generated-sources/r/${pkg//.//}/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
EOF
