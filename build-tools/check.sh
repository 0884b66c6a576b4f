#!/usr/bin/env bash
# Developer check: compiles resources, Kotlin and Java of src/main/java + stubs into a temp dir and prints the errors,
# without Maven (so several can run at once). Needs one `mvn generate-sources` run first (AARs unzipped in target/aar).
# usage: bash build-tools/check.sh [kotlinc args...]
set -uo pipefail
cd "$(dirname "$0")/.."; BASE=$(pwd); T=$BASE/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
CP=$T/check-cp.txt
if [ ! -s "$CP" ]; then
  mvn -B -q dependency:build-classpath -Dmdep.outputFile=$T/check-jars.txt >/dev/null
  mkdir -p $T/check-aar
  find $T/aar/main \( -name classes.jar -o -path '*/libs/*.jar' \) | while read -r j; do
    cp "$j" "$T/check-aar/$(echo "$j" | sed "s|.*/aar/main/||; s|/|_|g")"; done
  AA=$(tr ':' '\n' < $T/check-jars.txt | grep android-all); cp "$AA" $T/check-android-all.jar
  zip -qd $T/check-android-all.jar 'META-INF/*.kotlin_module'
  mkdir -p $T/check-jet; for j in $T/check-aar/*refresh-layout-kernel* $T/check-aar/*wechat*; do unzip -qo "$j" -d $T/check-jet; done
  java -cp "$(find ~/.m2/repository/org/ow2/asm/asm/9.7 ~/.m2/repository/org/ow2/asm/asm-commons/9.7 ~/.m2/repository/org/ow2/asm/asm-tree/9.7 -name '*.jar' | paste -sd:)" build-tools/Jetify.java $T/check-jet
  { echo $T/check-jet; tr ':' '\n' < $T/check-jars.txt | grep -v android-all | grep '\.jar$'; ls $T/check-aar/*.jar | grep -v -e refresh-layout-kernel -e wechat; echo $T/check-android-all.jar; } | paste -sd: > $CP
fi
OUT=$(mktemp -d /tmp/check.XXXX); mkdir -p $OUT/gen $OUT/cls $OUT/ids/values
RES=(-S "$BASE/src/main/res")
while read -r d; do [ -d "$d/res" ] && RES+=(-S "$d/res"); done < <(find $T/aar/main -name AndroidManifest.xml -printf '%h\n' | sort)
{ echo '<resources>'; { find "$T/aar/main" -name R.txt -exec awk '$2=="id"{print $3}' {} +
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$BASE/src/main/res" | sed -E 's#@\+?id/##'; } | sort -u | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'; } > $OUT/ids/values/ids.xml
PKGS=$(find $T/aar/main -name AndroidManifest.xml -exec sed -n 's/.*package="\([^"]*\)".*/\1/p' {} + | sort -u | paste -sd:)
echo "== aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -S $OUT/ids $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I $FRAMEWORK -J $OUT/gen --extra-packages "$PKGS:com.lib.libcommon:com.lib.libsdk:com.lib.libselectpic:com.lib.libpayment" 2>&1 | grep -v '^warning' | head -80
find $OUT/gen -name R.java > $OUT/r.txt; [ -s $OUT/r.txt ] && javac -nowarn -encoding UTF-8 --release 8 -d $OUT/cls @$OUT/r.txt
EXCL=$(sed -n 's#.*<build.excludes>\(.*\)</build.excludes>.*#\1#p' pom.xml | tr ',' '\n')
FILES=$( { find src/main/java stubs -name '*.kt' -o -name '*.java' | grep -F -v -f <(echo "$EXCL" | sed '/^$/d'; echo '@@none@@'); } )
echo "== kotlinc ($(echo "$FILES" | wc -l) files)"
KC=$(ls ~/.m2/repository/org/jetbrains/kotlin/kotlin-compiler-embeddable/1.7.22/*.jar):$(ls ~/.m2/repository/org/jetbrains/kotlin/kotlin-stdlib/1.7.22/kotlin-stdlib-1.7.22.jar):$(ls ~/.m2/repository/org/jetbrains/kotlin/kotlin-script-runtime/1.7.22/*.jar):$(ls ~/.m2/repository/org/jetbrains/kotlin/kotlin-reflect/1.7.22/kotlin-reflect-1.7.22.jar):$(ls ~/.m2/repository/org/jetbrains/kotlin/kotlin-daemon-embeddable/1.7.22/*.jar):$(ls ~/.m2/repository/org/jetbrains/intellij/deps/trove4j/*/*.jar | head -1):$(ls ~/.m2/repository/org/jetbrains/annotations/13.0/annotations-13.0.jar)
PLUGIN=$(ls ~/.m2/repository/org/jetbrains/kotlin/kotlin-android-extensions/1.7.22/*.jar)
java -Xmx2g -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -d $OUT/kt -classpath "$(cat $CP):$OUT/cls" \
  -no-stdlib -no-reflect -jvm-target 1.8 -nowarn -Xnullability-annotations=@android.annotation:warn -Xplugin=$PLUGIN \
  -P plugin:org.jetbrains.kotlin.android:package=com.garrero.app \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$BASE/src/main/res" \
  -P plugin:org.jetbrains.kotlin.android:features=views "$@" $FILES 2>&1 | grep -E '^(error|exception|e:)|error:' | sed "s#$BASE/##" | head -${MAXERR:-3000}
echo "== javac"
echo "$FILES" | grep '\.java$' > $OUT/j.txt
javac -nowarn -encoding UTF-8 --release 8 -d $OUT/cls -cp "$(cat $CP):$OUT/cls:$OUT/kt" @$OUT/j.txt 2>&1 | grep -E 'error' | head -300
rm -rf $OUT
