#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources): android-res.sh <basedir> <builddir>
# Needs aapt + android-framework-res (apt) and the JDK's `jar`. Reads <builddir>/aars-{main,test}.txt
# (':'-separated .aar paths from dependency:build-classpath).
set -euo pipefail
BASE=$(cd "$1" && pwd); T=$2
AAPT=${AAPT:-aapt}; FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST="$BASE/src/main/AndroidManifest.xml"
command -v "$AAPT" >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(pkg_of "$MANIFEST")
rm -rf "$T/aars" "$T/generated-sources/r" "$T/generated-test-resources/robolectric"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/generated-test-resources/robolectric/com/android/tools"
IFS=: read -r -a MAIN <<< "$(cat "$T/aars-main.txt")"
IFS=: read -r -a TEST <<< "$(cat "$T/aars-test.txt")"
S_ARGS=(-S "$BASE/src/main/res"); A_ARGS=(); PKGS=(); i=0
[ -d "$BASE/src/main/assets" ] && A_ARGS+=(-A "$BASE/src/main/assets")
for aar in "${MAIN[@]}"; do
  [ -n "$aar" ] || continue
  i=$((i + 1)); d="$T/aars/$(printf %03d $i)-$(basename "$aar" .aar)"
  mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && jar xf "$d/classes.jar")      # AAR classes -> main class path
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$T/classes" && jar xf "$j"); done
  p=$(pkg_of "$d/AndroidManifest.xml"); [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # make aapt2-era AAR values digestible for aapt v1 + API 29 framework-res:
    #  <id name="x"/> -> <item type="id" name="x"/>;  <attr format=".." name="android:x"/> -> <attr name="android:x"/>
    #  android:lStar (API 31) -> local attr android_lStar, so R.styleable.ColorStateListItem_android_lStar still exists
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    S_ARGS+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && A_ARGS+=(-A "$d/assets")
done
for aar in "${TEST[@]}"; do   # test-only AARs (androidx.test:monitor, espresso-idling-resource): classes only
  [ -n "$aar" ] || continue
  case ":$(cat "$T/aars-main.txt"):" in *":$aar:"*) continue ;; esac
  d="$T/aars/test-$(basename "$aar" .aar)"; mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  [ -f "$d/classes.jar" ] && (cd "$T/test-classes" && jar xf "$d/classes.jar")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
set -x
"$AAPT" package -f --auto-add-overlay -M "$MANIFEST" -I "$FW" "${S_ARGS[@]}" "${A_ARGS[@]}" \
  -m -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.ap_"
set +x
cat > "$T/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
