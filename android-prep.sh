#!/usr/bin/env bash
# Adapted from ../shared/build-recipe/android-prep.sh. Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin
# copied every AAR to target/aars/{main,test}/<artifactId>-<version>.aar
#  0. unzips each AAR to target/aars/{main,test}/<artifactId>-<version>/
#  1. puts each AAR's classes.jar (+ libs/*.jar) into target/classes resp. target/test-classes
#  2. compiles manifest + res (app + all AARs) with aapt -> R.java + resources.apk
#  3. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$1; T=$2; PKG=$3; OWN=$4
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null && [ -f "$FW" ] || {
  echo "android-prep: need aapt and $FW: apt-get install -y aapt android-framework-res" >&2; exit 1; }

uz() { unzip "$@" 2>/dev/null || [ $? -eq 11 ]; }   # 11 = nothing matched (e.g. empty ktx classes.jar)

extract() { # $1 aar dir, $2 class output dir
  local d=$1 out=$2 name; name=$(basename "$d")
  mkdir -p "$out/META-INF"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    uz -qo "$j" -d "$out" -x 'META-INF/*'
    # *.kotlin_module names can clash between AARs; kotlinc only needs the extension.
    for m in $(unzip -Z1 "$j" 'META-INF/*.kotlin_module' 2>/dev/null || true); do
      unzip -p "$j" "$m" > "$out/META-INF/${name}_$(basename "$m")"
    done
    for s in $(unzip -Z1 "$j" 'META-INF/services/*' 2>/dev/null | grep -v '/$' || true); do
      mkdir -p "$out/META-INF/services"; unzip -p "$j" "$s" >> "$out/META-INF/$s"
    done
  done
}

S_ARGS=(); PKGS=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in "$T"/aars/$scope/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}/
    rm -rf "$d"; uz -qo "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt'
    extract "${d%/}" "$out"
    # aapt2-only syntax in AAR values -> aapt 1 syntax
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S_ARGS+=(-S "${d}res"); fi
    # every library whose R.txt is non-empty gets its own R class (its code uses it)
    if [ -s "$d/R.txt" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
    fi
  done
done
# The app's own libraries get their R too; the two packages whose R.java is in src stay out.
EXTRA=$(printf '%s\n' "${PKGS[@]}" ${OWN//:/ } | grep -vxE 'androidx\.(lifecycle\.runtime|cardview)' | sort -u | paste -sd: -)

mkdir -p "$T/generated-sources/r" "$T/aapt"
ASSETS=$BASE/src/main/assets
A_ARGS=(); [ -d "$ASSETS" ] && A_ARGS=(-A "$ASSETS")
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${S_ARGS[@]}" "${A_ARGS[@]}" \
  -I "$FW" --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/aapt/resources.apk"

CFG=$T/test-classes/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/aapt/resources.apk
android_merged_assets=$ASSETS
android_custom_package=$PKG
PROPS
