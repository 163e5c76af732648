# Takes each AAR that Maven copied into the build: its classes (and libs/*.jar) into target/classes,
# its res/ into aapt, which makes the R classes and the resource apk that Robolectric loads.
# AARs only the tests use (target/aar-test) go to target/test-classes.
set -e
T=target
mkdir -p $T/generated-sources/r $T/classes $T/test-classes
unpack() { # $1 = aar, $2 = where its classes go
  d=${1%.aar}; rm -rf $d; mkdir -p $d; (cd $d && jar xf ../$(basename $1))
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && (cd $2 && jar xf $OLDPWD/$j); done
  rm -rf $2/META-INF
}
S=""; P=""
for a in $T/aar/*.aar; do
  [ -f "$a" ] || continue
  unpack $a $T/classes; d=${a%.aar}
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    S="$S -S $d/res"; p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
    # A package whose R the sources already hold (Play Core's com.google.android.play.core.client) gets none made.
    [ -f src/main/java/$(echo $p | tr . /)/R.java ] || P="$P:$p"
  fi
done
for a in $T/aar-test/*.aar; do
  [ -f $T/aar/$(basename $a) ] || unpack $a $T/test-classes
done
aapt package -f -m --auto-add-overlay ${P:+--extra-packages ${P#:}} -M $T/manifest/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
