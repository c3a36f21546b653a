#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied to target/aars and target/test-aars, puts their
# classes into target/classes (target/test-classes for the test ones), and runs Debian's aapt once
# over the app's and the libraries' resources: R sources for every package, and the resource apk
# that Robolectric reads. Called by the pom in generate-sources; $1 is framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar
unpack() { # $1 aar, $2 classes dir
  local d=$t/aar/$(basename "$1" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  if [ -d "$d/res" ]; then # forms that aapt 10 can't read
    grep -rlE '<id name=|android:lStar' "$d/res" | xargs -r sed -i -E \
      's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' || true
  fi
  return 0
}
for a in $(find $t/aars -name '*.aar' 2>/dev/null | sort); do unpack "$a" $t/classes; done
for a in $(find $t/test-aars -name '*.aar' 2>/dev/null | sort); do unpack "$a" $t/test-classes; done

packages=app:app.contacts.core
res=()
for d in $(find $t/aar -mindepth 1 -maxdepth 1 -type d | sort); do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages=$packages:$p
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
run_aapt() {
  aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I "$framework" --extra-packages "$packages" "$@"
}

# The billing module reads raw string and drawable ids (StringResources, DrawableResourceIds):
# every name of those classes that the build has as a resource is pinned at the class's value.
public=src/main/res/values/public.xml
rm -f $public
rm -rf $t/r-unpinned; mkdir -p $t/r-unpinned
run_aapt -J $t/r-unpinned
pin() { # $1 class file, $2 R type
  local names
  names=$(awk -v type="$2" '/static final class /{c=$5} c==type && /public static final int/{
    sub(/=.*/, "", $5); print $5}' $t/r-unpinned/com/peltaria/callrecorder/R.java)
  grep -ohE '\b[a-z0-9_]+ = 0x7f[0-9a-f]{6}' "$1" | while read -r name _ id; do
    if grep -qxF "$name" <<<"$names"; then echo "    <public type=\"$2\" name=\"$name\" id=\"$id\"/>"; fi
  done
}
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<!-- Written by build/aapt.sh: the ids that com.peltaria.billingmodule reads as numbers. -->'
  echo '<resources>'
  pin src/main/java/com/peltaria/billingmodule/StringResources.java string
  pin src/main/java/com/peltaria/billingmodule/DrawableResourceIds.java drawable
  echo '</resources>'
} > $public
run_aapt -J $t/generated-sources/r -F $t/resources.ap_
