#!/bin/sh
# Runs inside `mvn` (exec-maven-plugin, phase generate-sources), after
# maven-dependency-plugin:copy-dependencies has copied every AAR and apklib into <target>/aar-files/.
#  0. unzips each AAR to <target>/aar/<name>/ and patches what only aapt2 reads in its res
#  1. puts each AAR's classes.jar (and libs/*.jar) on the class path by unzipping it into <target>/classes
#  2. unpacks the ViewPagerIndicator apklib: the classes the app uses, with their support imports moved to androidx
#  3. links app res + every library's res with Debian's aapt (v1) against framework-res.apk:
#     -> <target>/generated-sources/r/de/telsalix/R.java, plus a small R per library package that
#        names the app R's fields listed in the library's R.txt
#     -> <target>/resources.ap_ (binary resources for Robolectric)
#  4. writes com/android/tools/test_config.properties for Robolectric onto the test class path
# usage: android-res.sh <basedir> <app-package> <target-dir>
set -eu
B=$1
PKG=$2
T=${3:-$B/target}
AAR="$T/aar"
GEN="$T/generated-sources/r"
APKLIB="$T/generated-sources/apklib"
CLS="$T/classes"
FW="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$GEN" "$AAR" "$APKLIB"
mkdir -p "$GEN" "$CLS" "$AAR" "$APKLIB" "$T/test-classes/com/android/tools"
for f in "$T"/aar-files/*.aar "$T"/aar-files/*.apklib; do
  [ -f "$f" ] || continue
  n=$(basename "$f")
  unzip -qo "$f" -d "$AAR/$n"
  # aapt v1 can't read two things aapt2 accepts in AAR values files:
  #   <id name="x"/>                          -> <item type="id" name="x"/>
  #   <attr format="float" name="android:alpha"/> inside declare-styleable (a redefinition for v1)
  if [ -d "$AAR/$n/res" ]; then
    find "$AAR/$n/res" -path '*/values*/*.xml' -exec sed -E -i \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    # aapt v1 rejects forward references to ids that are declared later in the file (material 1.4.0)
    find "$AAR/$n/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
done
# the apklib's sources: the page indicator the app uses, on androidx instead of the support library
for d in "$AAR"/*.apklib; do
  [ -d "$d/src" ] || continue
  mkdir -p "$APKLIB/com/viewpagerindicator"
  for c in PageIndicator CirclePageIndicator; do
    sed -e 's#android\.support\.v4\.view\.#androidx.core.view.#g' \
        -e 's#androidx\.core\.view\.ViewPager#androidx.viewpager.widget.ViewPager#g' \
        -e 's#androidx\.core\.view\.PagerAdapter#androidx.viewpager.widget.PagerAdapter#g' \
        "$d/src/com/viewpagerindicator/$c.java" > "$APKLIB/com/viewpagerindicator/$c.java"
  done
done
set --
pkgs=""
for d in "$AAR"/*/; do
  d=${d%/}
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d "$CLS"
  for j in "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -d "$CLS"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    set -- "$@" -S "$d/res"
  fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" 2>/dev/null | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != "$PKG" ] && pkgs="$pkgs $p:$d"
done
# multi-release / module descriptors from library jars must not turn target/classes into a module
rm -rf "$CLS/module-info.class" "$CLS/META-INF/versions"
ASSETS=""
[ -d "$B/src/main/assets" ] && ASSETS="-A $B/src/main/assets"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -I "$FW" \
  -S "$B/src/main/res" "$@" $ASSETS \
  -J "$GEN" \
  -F "$T/resources.ap_"
APPR="$GEN/$(echo "$PKG" | tr . /)/R.java"
# one R per library package, with the fields of its R.txt (or, for the apklib, all its own res) that the
# app R holds, each pointing at the app R's field: the same ids, without a full copy per package
for e in $pkgs; do
  p=${e%%:*}
  d=${e#*:}
  out="$GEN/$(echo "$p" | tr . /)/R.java"
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  if [ -f "$d/R.txt" ]; then
    awk '{print $2, $3}' "$d/R.txt"
  else
    mkdir -p "$T/apklib-r"
    aapt package -f -m --auto-add-overlay -M "$d/AndroidManifest.xml" -I "$FW" -S "$d/res" \
      -J "$T/apklib-r" >/dev/null
    awk '/public static final class/ {c=$5} /public static final int/ {sub(/=.*/, ""); n=$NF; print c, n}' \
      "$T/apklib-r/$(echo "$p" | tr . /)/R.java"
  fi | awk -v pkg="$p" -v app="$PKG" -v appr="$APPR" '
    BEGIN {
      while ((getline line < appr) > 0) {
        if (line ~ /public static final class/) { split(line, w, " "); c = w[5] }
        else if (line ~ /public static final int/) { sub(/=.*/, "", line); m = split(line, w, " "); have[c " " w[m]] = 1 }
      }
    }
    have[$1 " " $2] && !seen[$1 " " $2]++ { f[$1] = f[$1] "    public static final TYPE " $2 " = " app ".R." $1 "." $2 ";\n" }
    END {
      print "package " pkg ";\npublic final class R {"
      for (c in f) print "  public static final class " c " {\n" f[c] "  }"
      print "}"
    }' > "$out.tmp"
  # int[] for styleable arrays, int for the rest: taken from the app R's own declarations
  awk -v appr="$APPR" '
    BEGIN { while ((getline line < appr) > 0) if (line ~ /public static final int\[\]/) { sub(/=.*/, "", line); m = split(line, w, " "); arr[w[m]] = 1 } }
    /public static final class/ { c = $5 }
    /TYPE/ { sub(/TYPE/, c == "styleable" && arr[$5] ? "int[]" : "int") } { print }' "$out.tmp" > "$out"
  rm -f "$out.tmp"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_resources=$B/src/main/res
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
echo "android-res: R for $PKG and $(echo $pkgs | wc -w) library packages; $(($# / 2)) library res dirs linked"
