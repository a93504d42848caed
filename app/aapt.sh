# Makes R (for nl.brileto.landbouwkring, nl.brileto.designtest and each library with resources),
# BuildConfig and the resource apk that Robolectric reads, as the Android build would.
set -e
LIBS=../android-libs/target/aar
RES=""; PKGS=""
for d in $LIBS/*/; do
  if [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
OUT=target/generated-sources/r
mkdir -p $OUT/nl/brileto/designtest
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res $RES -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "nl.brileto.designtest$PKGS" -J $OUT -F target/resources.ap_
cat > $OUT/nl/brileto/designtest/BuildConfig.java <<'JAVA'
package nl.brileto.designtest;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "nl.brileto.landbouwkring";
  public static final String BUILD_TYPE = "release";
}
JAVA
