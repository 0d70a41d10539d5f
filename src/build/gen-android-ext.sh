#!/usr/bin/env bash
# Writes the res of a supplementary package "android": every public attr/color/dimen/string/integer/bool/id
# of android-all (API 35) that Debian's framework-res.apk (API 29) lacks, pinned to its real id, so that
# aapt v1 compiles AAR resources that use newer framework names (android:lStar, system colours):
#   gen-android-ext.sh <android-all jar> <framework-res.apk> <out res dir>
set -euo pipefail
jar=$1 fw=$2 out=$3
mkdir -p "$out/values"
aapt dump resources "$fw" 2>/dev/null | sed -n 's/.*spec resource 0x[0-9a-f]* android:\^\{0,1\}\([a-z]*\)[a-z-]*\/\([A-Za-z0-9_.]*\):.*/\1\/\2/p' | sort -u > "$out/../fw.names"
{
  for t in attr color dimen string integer bool id; do
    javap -constants -classpath "$jar" "android.R\$$t" | sed -n "s/.*public static final int \([A-Za-z0-9_]*\) = \(-\?[0-9]*\);/$t \1 \2/p"
  done
} | awk 'NR==FNR { have[$0] = 1; next } !(($1 "/" $2) in have)' "$out/../fw.names" - > "$out/../ext.list"
awk '
  BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
  $1 == "attr"    { print "  <attr name=\"" $2 "\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>" }
  $1 == "color"   { print "  <color name=\"" $2 "\">#ff000000</color>" }
  $1 == "dimen"   { print "  <dimen name=\"" $2 "\">0dp</dimen>" }
  $1 == "string"  { print "  <string name=\"" $2 "\">" $2 "</string>" }
  $1 == "integer" { print "  <integer name=\"" $2 "\">0</integer>" }
  $1 == "bool"    { print "  <bool name=\"" $2 "\">false</bool>" }
  $1 == "id"      { print "  <item type=\"id\" name=\"" $2 "\"/>" }
  END { print "</resources>" }' "$out/../ext.list" > "$out/values/values.xml"
awk '
  BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
  { printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $2, $3 }
  END { print "</resources>" }' "$out/../ext.list" > "$out/values/public.xml"
