#!/usr/bin/env bash
# Android resource step for a plain-Maven build (run by exec-maven-plugin in generate-sources).
#
# Inputs (prepared by maven-dependency-plugin:copy-dependencies):
#   $BUILD/aar-files/main/*.aar   compile-scope AARs  -> classes into $BUILD/classes, res into aapt
#   $BUILD/aar-files/test/*.aar   test-scope AARs     -> classes into $BUILD/test-classes (no res)
# Outputs:
#   $BUILD/aar/<name>/                 unpacked (and aapt1-sanitized) AARs
#   $BUILD/classes/**                  classes of compile-scope AARs (so javac, kotlinc and surefire see them)
#   $BUILD/test-classes/**             classes of test-scope AARs (androidx.test:monitor, ...)
#   $BUILD/generated-sources/r/**/R.java   app R (aapt) + one R per library package (from the library's R.txt)
#   $BUILD/resources.ap_               binary resource APK (with src/main/assets) that Robolectric reads
#   $BUILD/R.txt                       all symbols with final ids
#
# Usage: android-resources.sh BASEDIR BUILDDIR APP_PACKAGE
set -euo pipefail

BASE=${1:?basedir}
BUILD=${2:?build dir}
APP_PACKAGE=${3:?app package}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

MANIFEST="$BASE/src/main/AndroidManifest.xml"
APP_RES="$BASE/src/main/res"
APP_ASSETS="$BASE/src/main/assets"
GEN="$BUILD/generated-sources/r"
STAMP="$BUILD/android-resources.stamp"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# Up to date? (nothing newer than the stamp among AARs, app res, manifest, this script)
if [ -f "$STAMP" ] && [ -f "$BUILD/resources.ap_" ] && [ -d "$GEN" ] && [ -d "$BUILD/classes" ] \
   && [ -z "$(find "$BUILD/aar-files" "$APP_RES" "$APP_ASSETS" "$MANIFEST" "$0" -newer "$STAMP" -print -quit 2>/dev/null)" ]; then
  echo "android-resources: up to date"
  exit 0
fi

mkdir -p "$BUILD/aar" "$BUILD/classes" "$BUILD/test-classes"

unpack() { # unpack AAR $1 into $BUILD/aar/<name>, its jars into $2
  local aar=$1 classes_dir=$2 name dir
  name=$(basename "$aar" .aar)
  dir="$BUILD/aar/$name"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes_dir"
  done
  return 0
}

shopt -s nullglob
MAIN_AARS=("$BUILD"/aar-files/main/*.aar)
TEST_AARS=("$BUILD"/aar-files/test/*.aar)
for aar in "${MAIN_AARS[@]}"; do unpack "$aar" "$BUILD/classes"; done
for aar in "${TEST_AARS[@]}"; do unpack "$aar" "$BUILD/test-classes"; done

# aapt (v1, Android 10) does not accept a few aapt2-isms found in AAR resources:
#  * <id name="x"/>                          -> <item type="id" name="x"/>
#  * format="..." on <attr name="android:..."/> (a redefinition for aapt1) -> dropped
#  * forward references "@id/x" in layouts     -> "@+id/x"
for aar in "${MAIN_AARS[@]}"; do
  res="$BUILD/aar/$(basename "$aar" .aar)/res"
  [ -d "$res" ] || continue
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s/<id\s+name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/<id\s+name="([^"]+)"\s*>\s*<\/id>/<item type="id" name="$1"\/>/g;
    s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?name="android:[^"]+")}{$1$2}g;
    s{(<attr\b[^>]*?name="android:[^"]+"[^>]*?)\s+format="[^"]*"}{$1}g;'
  find "$res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's/="\@id\//="\@+id\//g'
done

# Resource directories: app first (first match wins in aapt), then every AAR that has resources.
RES_ARGS=(-S "$APP_RES")
LIBS=()   # "package|R.txt" of every library whose R.txt is non-empty (its classes use its own R class)
for aar in "${MAIN_AARS[@]}"; do
  dir="$BUILD/aar/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && LIBS+=("$pkg|$dir/R.txt")
  fi
done

rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" -A "$APP_ASSETS" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" --output-text-symbols "$BUILD" \
  -F "$BUILD/resources.ap_"

# One R class per library package, holding only that library's symbols (from its R.txt) with the
# final ids from the app's R.txt (what the Android Gradle plugin does; aapt --extra-packages would
# instead copy the full R into every package: ~2 MB of source each).
for entry in "${LIBS[@]}"; do
  pkg=${entry%%|*}; rtxt=${entry#*|}
  out="$GEN/$(echo "$pkg" | tr . /)/R.java"
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; jt[k] = $1; next }
    {
      k = $2 " " $3
      if (!(k in val) || (k in done)) next
      done[k] = 1
      if (!($2 in body)) order[n++] = $2
      body[$2] = body[$2] "    public static " (jt[k] == "int[]" ? "int[] " : "int ") $3 " = " val[k] ";\n"
    }
    END {
      print "/* Generated by build-tools/android-resources.sh. Do not edit. */"
      print "package " pkg ";"
      print ""
      print "public final class R {"
      for (i = 0; i < n; i++) { print "  public static final class " order[i] " {"; printf "%s", body[order[i]]; print "  }" }
      print "}"
    }' "$BUILD/R.txt" "$rtxt" > "$out"
done

touch "$STAMP"
echo "android-resources: $(( ${#RES_ARGS[@]} / 2 )) res dirs, R for $APP_PACKAGE + ${#LIBS[@]} library packages, $(( ${#MAIN_AARS[@]} + ${#TEST_AARS[@]} )) AARs unpacked"
