#!/usr/bin/env bash
# Runs from the pom in generate-sources, after dependency:build-classpath has written
# target/dependency-classpath.txt (compile) and target/test-classpath.txt (test):
#  - unpacks each AAR to target/aar/<file>/ and puts its classes.jar (and libs/*.jar) into
#    target/aar-classes, or target/aar-test-classes for the test-only ones;
#  - builds R.java for the app and for every package whose R the code imports, and the
#    resource package that Robolectric loads (target/resources.ap_, with src/main/assets and
#    the plug-in SDK page packed from src/main/assets-src),
#    with Debian's aapt;
#  - writes the compile class path for ../shared/compilable to target/classpath.txt.
# With --r it only builds R and the resource package again, from the AARs already unpacked.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if [ "${1:-}" != --r ]; then
  rm -rf "$T/aar" "$T/aar-classes" "$T/aar-test-classes"
  mkdir -p "$T/aar" "$T/aar-classes" "$T/aar-test-classes"
  for aar in $(tr ':' '\n' < "$T/test-classpath.txt" | grep '\.aar$'); do
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    out="$T/aar-classes"
    if ! grep -qF "$aar" "$T/dependency-classpath.txt"; then
      out="$T/aar-test-classes"
      rm -rf "$dir/res"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    # This aapt takes no <id name="x"/>; write it as <item type="id" name="x"/>.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
  done
  # The class path for ../shared/compilable: the dependency jars (no AAR files), the AAR
  # classes and the Kotlin classes; not target/classes.
  deps=$(tr ':' '\n' < "$T/dependency-classpath.txt" | grep -v '\.aar$' | paste -sd: -)
  echo "$deps:$PWD/$T/aar-classes:$PWD/$T/kotlin-classes" > "$T/classpath.txt"
fi

# The patcher's script page and the plug-in SDK page (sdk1/, sdk2/): their sources, zipped into
# the assets libRomPatcher.so and libPluginSdk.so, which app/util/RomPatcherPage and
# SdkPaths.extractSdk unpack.
rm -rf "$T/assets" && mkdir -p "$T/assets"
jar cfM "$T/assets/libRomPatcher.so" -C src/main/assets-src/RomPatcher .
(cd src/main/assets-src/libPluginSdk && jar cfM "$OLDPWD/$T/assets/libPluginSdk.so" sdk1 sdk2)

res_args=()
packages=(com.bralerex.tools com.wang.avi)   # R packages the code imports besides the manifest's own
for dir in "$T"/aar/*/; do
  if [ -d "$dir"res ] && [ -n "$(ls -A "$dir"res)" ]; then res_args+=(-S "$dir"res); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"AndroidManifest.xml | head -1)
  # androidx.cardview's R is a source file of the project; aapt writes no second one.
  if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then packages+=("$pkg"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

# Into a fresh folder, then swapped in, so that a run beside another sees a whole R.
tmp=$(mktemp -d "$T/r.XXXXXX")
mkdir -p "$tmp/r"
trap 'rm -rf "$tmp"' EXIT
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  -A src/main/assets \
  -A "$T/assets" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$tmp/r" \
  -F "$tmp/resources.ap_"
mkdir -p "$T/generated-sources"
rm -rf "$T/generated-sources/r.old"
if [ -d "$T/generated-sources/r" ]; then mv "$T/generated-sources/r" "$T/generated-sources/r.old"; fi
mv "$tmp/r" "$T/generated-sources/r"
mv "$tmp/resources.ap_" "$T/resources.ap_"
rm -rf "$tmp" "$T/generated-sources/r.old"
