#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied to target/aars, puts their classes on the
# compile/test classpath (target/classes), and runs Debian's aapt over the app's and the AARs'
# resources: R.java for the compile, target/app.ap_ and test_config.properties for Robolectric.
set -euo pipefail
target=${1:-target}
fwres=/usr/share/android-framework-res/framework-res.apk
ex="$target/aar-x"
rm -rf "$ex" && mkdir -p "$ex" "$target/classes" "$target/generated-sources/r" "$target/generated-test-resources/com/android/tools"
resargs=() ; pkgs=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d="$ex/$name"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$target/classes" -x "META-INF/*" || [ $? -eq 11 ]; }
    # Kotlin finds top-level functions (LazyColumn, Text, …) only through the module files.
    [ -f "$jar" ] && { unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || [ $? -eq 11 ]; }
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt is v1 and knows framework-res of API 29 only.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#android:lStar#android_lStar#g' {} +
    find "$d/res" -name '*.xml' -exec sed -i -e 's#android:lStar#android_lStar#g' {} +
    if grep -rqs 'android_lStar' "$d/res"; then
      mkdir -p "$d/res/values"; echo '<resources><attr name="android_lStar" format="float"/></resources>' > "$d/res/values/lstar-attr.xml"
    fi
    resargs+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -s "$d/R.txt" ] && pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
  -I "$fwres" -J "$target/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$target/app.ap_"
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$target" && pwd)/app.ap_
android_custom_package=app.renbero
PROPS
