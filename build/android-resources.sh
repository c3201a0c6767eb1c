#!/usr/bin/env bash
# Android packaging steps that Maven has no plugin for here: unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class path,
# runs Debian's aapt over the app's and the libraries' resources (R classes and the
# resource .ap_), and writes Robolectric's test_config.properties.
set -euo pipefail
base="$1"; pkg="$2"
target="$base/target"
work="$target/aar-unpacked"
gen="$target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes" "$target/assets"

unpack() { # aar, classes dir
  local aar="$1" classes="$2" name dir
  name=$(basename "$aar" .aar); dir="$work/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # Debian's aapt reads an older resource syntax than the libraries were built for.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  return 0
}

# Branding applies the theme T_<rrggbb> of the building's colour, rounded to steps of 15.
themes="$target/generated-res/values/brand_themes.xml"
if [ ! -f "$themes" ]; then
  mkdir -p "$(dirname "$themes")"
  {
    echo '<resources>'
    for r in $(seq 0 15 255); do for g in $(seq 0 15 255); do for b in $(seq 0 15 255); do
      printf '<style name="T_%02x%02x%02x"><item name="colorPrimary">#%02x%02x%02x</item><item name="colorAccent">#%02x%02x%02x</item></style>\n' \
        $r $g $b $r $g $b $r $g $b
    done; done; done
    echo '</resources>'
  } > "$themes"
fi

res_args=(-S "$base/src/main/res" -S "$target/generated-res")
packages=()
for aar in "$target"/aars/main/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" "$target/classes"
  dir="$work/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages+=("$p")
done
for aar in "$target"/aars/test/*.aar; do
  [ -f "$aar" ] || continue
  [ -f "$target/aars/main/$(basename "$aar")" ] && continue
  unpack "$aar" "$target/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" -A "$target/assets" \
  --custom-package "$pkg" --extra-packages "$extra" \
  -J "$gen" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=$pkg
EOF
