#!/usr/bin/env bash
# Resource step of the Maven build (exec-maven-plugin, generate-sources).
# Maven puts no AAR on a class path and has no Android resource compiler, so this script:
#  1. unpacks every AAR (copied by maven-dependency-plugin into target/aar-files), its classes into target/classes;
#  2. links src/main/res with the AARs' res into one resource table with Debian's aapt, making an R class for
#     the app's packages and every AAR's package, and the resource apk that Robolectric loads;
#  3. writes com/android/tools/test_config.properties, which tells Robolectric where the manifest, apk and assets are.
set -euo pipefail
base=$1
framework=$2
t="$base/target"
aars="$t/aar"
out="$t/android"
mkdir -p "$t/classes" "$out"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# 1. each AAR (copied by maven-dependency-plugin into target/aar-files) unpacked, and its classes put in target/classes
stamp="$out/classes.stamp"
if [ ! -f "$stamp" ] || [ -n "$(find "$t/aar-files" -name '*.aar' -newer "$stamp" -print -quit)" ]; then
  rm -rf "$aars"; mkdir -p "$aars"
  for a in "$t/aar-files"/*.aar; do
    d="$aars/$(basename "$a" .aar)"
    unzip -qo "$a" 'classes.jar' 'libs/*.jar' 'res/*' 'assets/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$t/classes"; fi
    done
  done
  touch "$stamp"
fi

# nothing to do when no resource, manifest, asset or AAR is newer than the resource apk
apk="$out/resources.ap_"
if [ -f "$apk" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$base/src/main/assets" \
    "$t/aar-files" "$0" -newer "$apk" -print -quit 2>/dev/null)" ] && [ -d "$t/generated-sources/r" ]; then
  exit 0
fi

# 2. the AARs' res, rewritten where aapt v1 reads them otherwise than aapt2:
#    <id name="x"/> -> <item type="id" name="x"/>; re-declared android: attrs lose their format; forward "@id/" in layouts
res="$out/aar-res"
packages=()
rm -rf "$res"; mkdir -p "$res"
for d in "$aars"/*/; do
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1)
  # androidx.cardview keeps the first commit's R.java; no second R is made for it
  [ -n "$pkg" ] && [ "$pkg" != "androidx.cardview" ] && packages+=("$pkg")
  [ -d "$d/res" ] || continue
  [ -n "$(ls -A "$d/res")" ] || continue
  cp -r "$d/res" "$res/$name"
  find "$res/$name" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' {} +
  find "$res/$name" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
done

# the app's own R packages: every package whose code imports or uses an R class
app_packages=$(grep -rhoE '^import [a-zA-Z0-9_.]+\.R;?\s*$' "$base/src/main/java" "$base/stubs/java" 2>/dev/null \
  | sed -E 's/^import //; s/\.R;?\s*$//' | sort -u)
# and the packages whose files use their own package's R without an import
app_packages+=$'\n'$(grep -rlE '(^|[^.[:alnum:]_])R\.(id|string|layout|drawable|style|color|dimen|styleable|menu|array|raw|anim|font)\.' \
  "$base/src/main/java" | xargs grep -L -E '^import [a-zA-Z0-9_.]+\.R;?\s*$' | xargs sed -n -E 's/^package ([a-zA-Z0-9_.]+);?\s*$/\1/p' | sort -u)
extra=$( (printf '%s\n' "${packages[@]}"; echo "$app_packages"; echo com.briterio) \
  | grep -v -x -e androidx.cardview -e co.selrania.android.analytics -e '' | sort -u | paste -sd: -)

sargs=(-S "$base/src/main/res")
for r in "$res"/*/; do sargs+=(-S "$r"); done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

# aapt v1 numbers types in the order it meets them unless every type has a public id. public.xml pins attr,
# color, dimen and style to the type ids of androidx/cardview/R.java (attr 0x03); a first pass without it lists
# the types, and each other type gets the next free id (types 0x01 and 0x02 stay empty).
common=(-f --auto-add-overlay --non-constant-id -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${assets[@]}")
rm -rf "$out/pass1" "$out/app-res" "$out/types"; mkdir -p "$out/pass1" "$out/types/values"
cp -r "$base/src/main/res" "$out/app-res"; rm -f "$out/app-res/values/public.xml"
aapt package "${common[@]}" -m -J "$out/pass1" -S "$out/app-res" "${sargs[@]:2}" --custom-package pass1
python3 - "$out/pass1/pass1/R.java" "$out/types/values/public_types.xml" <<'PY'
import re, sys
src = open(sys.argv[1]).read()
fixed = {'attr': 0x03, 'color': 0x05, 'dimen': 0x06, 'style': 0x11}
free = (i for i in range(0x04, 0x100) if i not in fixed.values())
rows = []
for kind, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', src, re.S):
    if kind in fixed or kind == 'styleable':
        continue
    name = re.search(r'public static int (\w+)=', body).group(1)
    rows.append('    <public type="%s" name="%s" id="0x7f%02x0000"/>' % (kind, name, next(free)))
open(sys.argv[2], 'w').write('<resources>\n%s\n</resources>\n' % '\n'.join(rows))
PY

rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package "${common[@]}" -m -J "$t/generated-sources/r" -S "$out/types" "${sargs[@]}" \
  --custom-package com.briterio --extra-packages "$extra" -F "$apk"

# 3. Robolectric's configuration
mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.briterio
EOF
