#!/usr/bin/env bash
# Android resources and AARs without Gradle: src/build/android-res.sh <basedir> <target dir>
#  1. unpacks each AAR once (target/android/aar), rewrites its res for aapt v1 (aar-res-filter.pl) and
#     unpacks its classes into target/classes (test-only AARs: target/test-classes);
#  2. builds the supplementary "android" package of newer framework names (gen-android-ext.sh);
#  3. pins the ids of the committed R classes (public-from-r.pl);
#  4. aapt v1 compiles src/main/res with every AAR's res into target/android/resources.ap_ and the app's R;
#  5. writes R for each AAR package and each package of the project whose R the code uses (r-from-symbols.pl);
#  6. writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
base=$1 target=$2
build=$base/src/build
FW=/usr/share/android-framework-res/framework-res.apk
and=$target/android gen=$target/generated-sources/r
mkdir -p "$and/aar" "$target/classes" "$target/test-classes"
manifest=$base/src/main/AndroidManifest.xml
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
aapt_quiet() { grep -v -e 'ResTable_typeSpec entry count inconsistent' -e 'beyond type entryCount' \
  -e 'Package not found for resource #0101' -e 'Requires newer resource format' -e 'Entry identifier 0x' >&2 || true; }

# 1. AARs (main first, so an AAR of both lists counts as main)
declare -A seen; res_dirs=() lib_pkgs=()
for list in main test; do
  into=$target/classes; [ $list = test ] && into=$target/test-classes
  IFS=: read -r -a aars < <(cat "$target/aar-$list.path" 2>/dev/null; echo)
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] && [ -z "${seen[$aar]:-}" ] || continue
    seen[$aar]=1
    name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")_$(basename "$aar" .aar)
    dir=$and/aar/$name
    if [ ! -f "$dir/.unpacked" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      [ -d "$dir/res" ] && perl "$build/aar-res-filter.pl" "$dir/res"
      touch "$dir/.unpacked"
    fi
    if [ ! -f "$dir/.classes-$list" ] || [ ! -d "$into/META-INF" ]; then
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do if [ -f "$jar" ]; then unzip -qo "$jar" -d "$into"; fi; done
      mkdir -p "$into/META-INF"; touch "$dir/.classes-$list"
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=("$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -s "$dir/R.txt" ] && [ -n "$pkg" ] && lib_pkgs+=("$pkg=$dir/R.txt")
  done
done

# 2. newer framework names
if [ ! -f "$and/android-ext.apk" ]; then
  rm -rf "$and/ext"; mkdir -p "$and/ext"
  bash "$build/gen-android-ext.sh" "$(cat "$target/android-all.path")" "$FW" "$and/ext/res"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$and/ext/AndroidManifest.xml"
  aapt package -f -x -M "$and/ext/AndroidManifest.xml" -S "$and/ext/res" -I "$FW" -F "$and/android-ext.apk" 2> >(aapt_quiet)
fi

# 3. committed R classes: their packages are not generated, their ids are pinned
committed=$(cd "$base" && find src/main/java stubs -name R.java 2>/dev/null | sort)
rm -rf "$and/public"; mkdir -p "$and/public/values"
if [ -n "$committed" ]; then
  (cd "$base" && perl "$build/public-from-r.pl" $committed -- src/main/res "${res_dirs[@]}") > "$and/public/values/public.xml"
fi
committed_pkgs=$(for f in $committed; do sed -n 's/^package \([^;]*\);.*/\1/p' "$base/$f"; done)

# 4. the app's resource table and R
rm -rf "$gen"; mkdir -p "$gen"
mkdir -p "$base/src/main/res"
s_args=(-S "$and/public" -S "$base/src/main/res"); for d in "${res_dirs[@]}"; do s_args+=(-S "$d"); done
a_args=(); [ -d "$base/src/main/assets" ] && a_args=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$manifest" "${s_args[@]}" "${a_args[@]}" \
  -I "$FW" -I "$and/android-ext.apk" -J "$gen" -F "$and/resources.ap_" --output-text-symbols "$and" 2> >(aapt_quiet)

# 5. R of the AAR packages and of the project's packages that use an R of their own
own_pkgs=$(find "$base/src/main/java" "$base/stubs" \( -name '*.kt' -o -name '*.java' \) 2>/dev/null | xargs -r perl -ne '
  $pkg = $1 if /^package\s+([\w.]+)/;
  if (/^import\s+([\w.]+)\.R\b(?!\.)/) { print "$1\n"; $imp = 1 }
  $uses = 1 if /(?<![\w.])R\.(?:id|layout|string|drawable|color|dimen|style|styleable|attr|mipmap|xml|font|raw|array|bool|integer|anim|menu)\b/;
  if (eof) { print "$pkg\n" if $uses && !$imp && $pkg; ($pkg, $uses, $imp) = ("", 0, 0) }' | sort -u)
r_args=()
for p in "${lib_pkgs[@]}"; do r_args+=("$p"); done
for p in $own_pkgs; do r_args+=("$p=ALL"); done
declare -A done_pkg=(["$app_pkg"]=1); for p in $committed_pkgs; do done_pkg[$p]=1; done
keep=(); for a in "${r_args[@]}"; do p=${a%%=*}; [ -z "${done_pkg[$p]:-}" ] || continue; done_pkg[$p]=1; keep+=("$a"); done
[ ${#keep[@]} -gt 0 ] && perl "$build/r-from-symbols.pl" "$and/R.txt" "$gen" "${keep[@]}"

# 6. Robolectric's view of the build
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$and/resources.ap_
android_custom_package=$app_pkg
PROPS
