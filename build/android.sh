#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class path), runs aapt over src/main/res and
# the main AARs' res/ (R classes and the resource table), and writes Robolectric's test config.
set -euo pipefail
base=$1 target=$2
r_dir=$target/generated-sources/r
mkdir -p "$r_dir" "$target/classes" "$target/test-classes/com/android/tools"
res_args=() packages=()
for kind in main test; do
  out=$target/classes; [ "$kind" = test ] && out=$target/test-classes
  for dir in "$target/aar/$kind"/*/; do
    [ -d "$dir" ] || continue
    aar=$(ls "$dir"*.aar 2>/dev/null | head -n 1) || true
    [ -n "$aar" ] || continue
    ex=$dir/x; rm -rf "$ex"; mkdir -p "$ex"
    (cd "$ex" && jar xf "$aar")
    [ -f "$ex/classes.jar" ] && (cd "$out" && jar xf "$ex/classes.jar")
    if [ "$kind" = main ] && [ -d "$ex/res" ] && [ -n "$(ls -A "$ex/res")" ]; then
      res_args+=(-S "$ex/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$ex/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"
packages+=(sh.lilith.lilithpsp)  # the customer-service screen reads its resources through sh.lilith.lilithpsp.R
extra=$(IFS=:; echo "${packages[*]:-}")
aapt package -f -m -J "$r_dir" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  ${res_args[@]+"${res_args[@]}"} -A "$base/src/main/assets" --auto-add-overlay \
  ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.galnotra.sdk
PROPS
