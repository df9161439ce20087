#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, resources beside them)
# and links src/main/res with every AAR's res/ into one id table with Debian's aapt.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
rm -rf "$target/aar-x" "$target/generated-sources/r"
mkdir -p "$target/aar-x" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=(com.aliyun.svideo.base app.pnd.adshandler com.aliyun.svideo.crop com.aliyun.svideo.music
          com.aliyun.svideo.editor com.appnext com.facebook com.galrifen.languages)
unpack() { # aar classes-dir
  local name dir
  name=$(basename "$1" .aar); dir="$target/aar-x/$name"
  mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$2" -x "META-INF/*" 2>/dev/null || true
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$target"/aar/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/test-aar/*.aar; do [ -e "$aar" ] && unpack "$aar" "$target/test-classes"; done
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.galrifen.mastivideo$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
# The first commit holds com.galrifen.mastivideo.R$mipmap, R$plurals, R$raw and R$xml as top-level classes,
# whose binary names the generated nested classes would take: leave those four out of the app's R.
python3 - "$target/generated-sources/r/com/galrifen/mastivideo/R.java" <<'PY'
import re, sys
p = sys.argv[1]; s = open(p).read()
s = re.sub(r'\n    public static final class (mipmap|plurals|raw|xml) \{.*?\n    \}', '', s, flags=re.S)
open(p, 'w').write(s)
PY
