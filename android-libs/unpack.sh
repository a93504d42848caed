# Unzips each AAR into its own folder, and its classes.jar (and libs/*.jar) into the class folder.
set -e
unpack() {  # $1 = folder of AARs, $2 = class folder
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    d=${a%.aar}; mkdir -p "$d"; (cd "$d" && unzip -qo "../${a##*/}")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$2" && unzip -qo "$OLDPWD/$j"); fi
    done
  done
  rm -rf "$2/META-INF"
}
unpack target/aar target/classes
unpack target/test-aar target/test-libs
