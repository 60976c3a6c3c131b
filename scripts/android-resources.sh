#!/usr/bin/env bash
# Run by Maven (generate-sources): puts every AAR's classes on the class path (target/classes),
# makes R for the app and for each AAR with Debian's aapt, and writes Robolectric's test config.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
stamp="$t/android-resources.stamp"
sum=$( (ls -l "$t/aars"; find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$base/src/main/assets" -type f -exec md5sum {} + 2>/dev/null || true) | md5sum | cut -d' ' -f1)
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$sum" ] && [ -f "$t/resources.ap_" ]; then exit 0; fi

x="$t/aar-x"; gen="$t/generated-r"
rm -rf "$x" "$gen"; mkdir -p "$x" "$gen" "$t/classes" "$t/test-classes/com/android/tools"
res_args=(); pkgs=()
for aar in "$t"/aars/*.aar; do
  d="$x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -x 'module-info.class' 'META-INF/versions/*' -d "$t/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -x 'module-info.class' -d "$t/classes"; done
  if [ -d "$d/res" ]; then
    # aapt1 knows neither <id name=".."/> nor the API 31 attribute android:lStar.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
      -e '/<attr name="android:lStar"/d' {} +
    res_args+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$extra" "${assets[@]}" -F "$t/resources.ap_"
core_r="$gen/androidx/core/R.java"
if [ -f "$core_r" ]; then
  sed -i -E 's#(public static (final )?int ColorStateListItem_lStar ?= ?([0-9]+);)#\1 public static final int ColorStateListItem_android_lStar=\3;#' "$core_r"
fi
find "$gen" -name 'R.java' > "$t/r-sources.txt"
javac -nowarn -d "$t/classes" @"$t/r-sources.txt"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.example.new_sonic
EOF
echo "$sum" > "$stamp"
