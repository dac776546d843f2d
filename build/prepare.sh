#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): selects the listed sources, unpacks the AARs'
# classes and resources, runs aapt for R and the resource APK, and writes Robolectric's config.
# Usage: prepare.sh <project dir> <build dir> <source list>
set -euo pipefail
base=$1; out=$2; list=$3
cd "$base"

# 1. Sources named in the list (main and test), copied fresh.
select_sources() {
  local from=$1 to=$2
  rm -rf "$to"; mkdir -p "$to"
  [ -d "$from" ] || return 0
  local inc=() exc=()
  while IFS= read -r line || [ -n "$line" ]; do
    line=${line%%#*}; line=$(echo "$line" | xargs)
    [ -z "$line" ] && continue
    if [[ $line == -* ]]; then exc+=("${line#-}"); else inc+=("$line"); fi
  done < "$list"
  for p in "${inc[@]}"; do
    [ -e "$from/$p" ] || continue
    (cd "$from" && find "$p" -type f \( -name '*.java' -o -name '*.kt' \)) | while IFS= read -r f; do
      skip=0
      for e in "${exc[@]+"${exc[@]}"}"; do
        case "$f" in "$e"|"$e"/*) skip=1;; esac
      done
      # A file named on its own line is built even inside a directory left out.
      if [ "$f" = "$p" ]; then skip=0; fi
      # (an if, not "&&": a skipped last file must not end the loop, and the script, with status 1)
      if [ $skip = 0 ]; then mkdir -p "$to/$(dirname "$f")" && cp "$from/$f" "$to/$f"; fi
    done
  done
}
select_sources src/main/java "$out/selected/main"
select_sources src/test/java "$out/selected/test"

# 2. AARs: classes onto the class path, resources to aapt.
pkgs="com.drabenex.xmediator.core:games.my.mrgs.gdpr:games.my.mrgs.showcase"
resargs=()
unpack() {
  local dir=$1 classes=$2
  mkdir -p "$classes"
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); x="$out/aar-x/$name"
    rm -rf "$x"; mkdir -p "$x"
    (cd "$x" && unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true)
    [ -f "$x/classes.jar" ] && (cd "$classes" && unzip -q -o "$x/classes.jar" -x 'META-INF/*')
    # Kotlin finds a library's top-level functions (e.g. core-ktx's SharedPreferences.edit) through its module file.
    [ -f "$x/classes.jar" ] && (cd "$classes" && unzip -q -o "$x/classes.jar" 'META-INF/*.kotlin_module' 2>/dev/null || true)
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      find "$x/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      resargs+=(-S "$x/res")
      pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
    fi
  done
}
unpack "$out/aar/main" "$out/classes"
nres=${#resargs[@]}
unpack "$out/aar/test" "$out/test-classes"
resargs=("${resargs[@]:0:$nres}")

# 3. aapt: R classes and the resource APK.
mkdir -p "$out/generated-sources/aapt"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages "$pkgs" -J "$out/generated-sources/aapt" -F "$out/resources.ap_" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" )

# 4. Robolectric finds the app's resources and manifest here.
mkdir -p "$out/test-classes/com/android/tools"
manifest_pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' src/main/AndroidManifest.xml | head -1)
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOP
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$manifest_pkg
EOP
