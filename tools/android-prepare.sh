#!/usr/bin/env bash
# Android build step run by Maven (exec-maven-plugin, phase generate-sources):
#  1. explode every AAR that maven-dependency-plugin:copy-dependencies put in
#     target/aars/{main,test}/*.aar into target/aars/{main,test}/<name>/
#  2. extract their classes.jar (+ libs/*.jar) into target/aar-classes (main AARs)
#     or target/aar-test-classes (test-only AARs); the pom puts these two dirs on
#     kotlinc's -classpath and on surefire's additionalClasspathElements
#  3. run aapt1 (Debian "aapt") against the API-29 framework-res.apk (Debian
#     "android-framework-res") over app res + every AAR res: writes R.java for
#     the app package and every AAR package, and the resource APK for Robolectric
#  4. link the app sources named in the source list (paths below the app package folder)
#     into APP_SRC, the folder kotlinc compiles
# Args: BASE AAR_DIR AAR_CLASSES_DIR AAR_TEST_CLASSES_DIR R_GEN_DIR RES_APK SOURCE_LIST APP_SRC
set -euo pipefail
BASE=$1; AARS=$2; CLASSES=$3; TEST_CLASSES=$4; GEN=$5; APK=$6; LIST=$7; APP_SRC=$8
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
cd "$BASE"

PKG_SRC=$BASE/src/main/java/com/pelvemex/mba/tsoperator
rm -rf "$APP_SRC"; mkdir -p "$APP_SRC"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$LIST" | while read -r p; do
  [ -n "$p" ] || continue
  if [ -d "$PKG_SRC/$p" ]; then mkdir -p "$APP_SRC/$p"; cp -rs "$PKG_SRC/$p/." "$APP_SRC/$p/"
  else mkdir -p "$(dirname "$APP_SRC/$p")"; ln -sf "$PKG_SRC/$p" "$APP_SRC/$p"; fi
done

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

# Extract a classes.jar into the shared class dir $2. Files that several jars may carry
# under the same name are kept apart instead of overwritten: META-INF/*.kotlin_module
# (kotlinc needs each one to find top-level functions) get a "<aar>__" prefix, and
# META-INF/services/* are concatenated.
uz() {        # unzip -q -o, minus its "caution: ... filename not matched" notes
  local rc=0 out
  out=$(unzip -q -o "$@" 2>&1) || rc=$?
  printf '%s\n' "$out" | grep -v -e '^caution: .*filename not matched' -e '^$' >&2 || true
  return $rc
}

add_jar() {   # $1 jar, $2 out dir, $3 tag (AAR name)
  local jar=$1 out=$2 tag=$3 tmp m v
  uz "$jar" -x 'META-INF/*.kotlin_module' 'META-INF/services/*' 'META-INF/MANIFEST.MF' -d "$out"
  tmp=$(mktemp -d)
  uz "$jar" 'META-INF/*.kotlin_module' 'META-INF/services/*' -d "$tmp" || [ $? -eq 11 ]   # 11: none there
  mkdir -p "$out/META-INF/services"
  for m in "$tmp"/META-INF/*.kotlin_module; do
    [ -f "$m" ] || continue
    # kotlinc 1.7 crashes (InvalidProtocolBufferException) on Kotlin >= 2.0 module files
    v=$(od -An -t d4 --endian=big -j 4 -N 4 "$m" | tr -d ' ')
    if [ "${v:-0}" -ge 2 ]; then echo "WARNING: dropping $tag $(basename "$m") (Kotlin metadata $v.x)" >&2; continue; fi
    mv "$m" "$out/META-INF/${tag}__$(basename "$m")"
  done
  for m in "$tmp"/META-INF/services/*; do
    [ -f "$m" ] || continue
    { cat "$m"; echo; } >> "$out/META-INF/services/$(basename "$m")"
  done
  rm -rf "$tmp"
}

explode() {   # $1 = dir holding *.aar, $2 = class output dir
  local src=$1 out=$2 a d j
  rm -rf "$out"; mkdir -p "$out"
  for a in "$src"/*.aar; do
    [ -e "$a" ] || continue
    d=${a%.aar}
    rm -rf "$d"; mkdir -p "$d"
    uz "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      add_jar "$j" "$out" "$(basename "$d")"
    done
  done
}
explode "$AARS/main" "$CLASSES"
explode "$AARS/test" "$TEST_CLASSES"

# aapt1 (2019) does not understand two things newer AGP writes into AAR values/*.xml:
#  - <id name="x"/>                    -> <item type="id" name="x"/>
#  - <attr format="float" name="android:alpha"/> inside declare-styleable
#    (re-declaring a framework attr's format)  -> <attr name="android:alpha"/>
for f in "$AARS"/main/*/res/values*/*.xml; do
  [ -f "$f" ] || continue
  sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    "$f"
done

# aapt1 fails on "@id/x" used before x is created with "@+id/x" (aapt2 accepts it):
# declare every id referenced anywhere (app + AARs) in a generated values file.
IDS_RES=$AARS/generated-ids/res
rm -rf "$IDS_RES"; mkdir -p "$IDS_RES/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' src/main/res "$AARS"/main/*/res 2>/dev/null \
    | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#    <item type="id" name="&"/>#'
  echo '</resources>'
} > "$IDS_RES/values/ids.xml"

res_args=(-S src/main/res)            # app resources first = highest priority
pkgs=()
for d in "$AARS"/main/*/; do
  [ -d "$d/res" ] && res_args+=(-S "${d}res")
  # an AAR whose R.txt exists but is empty has no code using its R class: skip its package
  if [ -f "$d/R.txt" ] && [ ! -s "$d/R.txt" ]; then continue; fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
res_args+=(-S "$IDS_RES")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)

rm -rf "$GEN"; mkdir -p "$GEN" "$(dirname "$APK")"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" \
  "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$APK"
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files, resource APK $APK"
