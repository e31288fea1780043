#!/bin/sh
# Run by maven-antrun-plugin at generate-sources with the paths of all resolved AARs.
# AAR classes -> target/classes; app + AAR res/assets -> aapt (v1) -> target/resources.ap_ (binary resources,
# manifest, assets for Robolectric) + R.java in target/generated-sources/r for the app and every AAR package.
set -e
T=target; R=$T/generated-sources/r
[ -f $T/resources.ap_ ] && [ -z "$(find pom.xml aapt.sh src/main/res src/main/assets src/main/AndroidManifest.xml -newer $T/resources.ap_ 2>/dev/null)" ] && exit 0
rm -rf $T/aar $R; mkdir -p $T/aar $T/classes $R $T/test-classes/com/android/tools
S="-S src/main/res"; A=""; P=""; [ -d src/main/assets ] && A="-A src/main/assets"
for f in "$@"; do
  d=$T/aar/$(basename $f .aar); unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  [ -d $d/assets ] && A="$A -A $d/assets"
  [ -d $d/res ] || continue
  # aapt2-only syntax -> aapt v1: <id/>, format= on android: attrs, forward @id refs, dimens in %
  find $d/res -name '*.xml' -exec perl -pi -e 's{<id name=}{<item type="id" name=}g; s{"\@id/}{"\@+id/}g;
    s{<attr\b[^>]*name="android:[^>]*>}{$&=~s/ format="[^"]*"//r}ge;
    s{<dimen name="([^"]*)">([^<]*%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g' {} +
  S="$S -S $d/res"; P="$P $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
rm -rf $T/classes/module-info.class $T/classes/META-INF/versions
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml $S $A -J $R -F $T/resources.ap_
# Full R only for the app package (classes made non-final); each AAR package gets an R whose classes extend it
APP=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml); AR=$R/$(echo $APP | tr . /)/R.java
sed -i 's/public static final class/public static class/' $AR
for p in $P; do [ $p = $APP ] && continue; mkdir -p $R/$(echo $p | tr . /)
  { echo "package $p; public final class R {"; sed -n "s/.*public static class \([a-z]*\) .*/public static final class \1 extends $APP.R.\1 {}/p" $AR; echo "}"; } > $R/$(echo $p | tr . /)/R.java
done
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
