#!/usr/bin/env bash
# Called by Maven (antrun, phase generate-sources) after maven-dependency-plugin has
# copied every .aar dependency to target/aar/{main,test}/<groupId path>/<artifactId>/<version>/x.aar.
#  0. unzips each .aar into a folder beside it;
#  1. puts each AAR's classes.jar (and libs/*.jar) on the class path: main AARs into
#     target/classes, test-only AARs (androidx.test monitor, ...) into target/test-classes;
#  2. compiles src/main/res + the AARs' res with Debian's aapt against framework-res.apk:
#     R.java for the app package and every library package, plus a resources apk;
#  3. compiles the R.java files into target/classes;
#  4. writes com/android/tools/test_config.properties for Robolectric.
# usage: aapt.sh <target dir> <app package> <javac> [own module packages a:b:c]
set -euo pipefail
T=$(cd "$1" && pwd); PKG=$2; JAVAC=${3:-javac}; OWN=${4:-}; ASM=${5:-}
BASE=$(pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

GEN=$T/generated-sources/aapt; OUT=$T/aapt
rm -rf "$GEN" "$OUT"; mkdir -p "$GEN" "$OUT" "$T/classes" "$T/test-classes/com/android/tools"

# 0. unzip the AARs
find "$T/aar" -name '*.aar' 2>/dev/null | while read -r aar; do
  rm -rf "${aar%.aar}"; unzip -qo "$aar" -d "${aar%.aar}"
done
# AGP writes the AARs' values.xml in aapt2 syntax; rewrite the two constructs aapt 1 rejects:
#   <id name="x"/>                      -> <item type="id" name="x"/>
#   <attr format="f" name="android:a"/> -> <attr name="android:a"/>   (format of a framework attr)
find "$T/aar" -path '*/res/values*' -name '*.xml' -print0 2>/dev/null | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"( */>|>[^<]*</id>)#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g'

# 1. AAR classes
for pair in main:classes test:test-classes; do
  src=$T/aar/${pair%%:*}; dst=$T/${pair#*:}
  [ -d "$src" ] || continue
  find "$src" \( -name classes.jar -o -path '*/libs/*.jar' \) | sort | while read -r jar; do
    # test AARs (androidx.test:monitor 1.8) carry Kotlin 1.9 .kotlin_module files that kotlinc 1.7 rejects
    x=(); if [ "${pair%%:*}" = test ]; then x=(-x 'META-INF/*.kotlin_module'); fi
    unzip -qo "$jar" -d "$dst" "${x[@]}"
  done
done

# SmartRefreshLayout 2.0.5 -> AndroidX names; WeChat SDK class versions (build-tools/Jetify.java)
"$(dirname "$JAVAC")/java" -cp "$ASM" "$BASE/build-tools/Jetify.java" "$T/classes"

# 2. resources: app first (first -S wins), then the main AARs that have res/
RES=(-S "$BASE/src/main/res"); PKGS=()
if [ -d "$T/aar/main" ]; then
  while read -r manifest; do
    d=$(dirname "$manifest")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ] && [ -n "$p" ]; then PKGS+=("$p"); fi
  done < <(find "$T/aar/main" -name AndroidManifest.xml | sort)
fi
# aapt 1 needs an id defined before a layout uses it as @id/x (aapt2 does not): declare every id
# of the AARs (from their R.txt) and every @id/@+id of the app's res in one values file
mkdir -p "$OUT/ids-res/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  { find "$T/aar/main" -name R.txt -exec awk '$2=="id"{print $3}' {} + 2>/dev/null
    grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$BASE/src/main/res" 2>/dev/null | sed -E 's#@\+?id/##'
  } | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$OUT/ids-res/values/ids.xml"
RES+=(-S "$OUT/ids-res")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
[ -n "$OWN" ] && PKGS+=(${OWN//:/ })
EXTRA=(); [ ${#PKGS[@]} -gt 0 ] && EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" "${EXTRA[@]}" \
  -F "$OUT/resources.ap_"

# 3. R classes (plain int constants, no class path needed)
find "$GEN" -name R.java > "$OUT/r-sources.txt"
"$JAVAC" -nowarn -encoding UTF-8 --release 8 -d "$T/classes" @"$OUT/r-sources.txt"

# 4. Robolectric's build-system configuration (read by DefaultManifestFactory)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS
echo "aapt.sh: $(( ${#RES[@]} / 2 )) res dirs, R for $PKG + ${#PKGS[@]} library packages"
