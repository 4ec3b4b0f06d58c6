#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R (and the resources file Robolectric reads)
# with Debian's aapt, from src/main/res and every AAR's res. Run by Maven in generate-sources.
set -euo pipefail
t=target
mkdir -p $t/aars $t/classes $t/test-classes $t/generated-sources/r
main=$(tr ':' '\n' < $t/aar-main.txt)
res=() pkgs=()
for aar in $main; do
  d=$t/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  if [ -d "$d/res" ]; then
    # aapt v1 rejects <id name=".."/> and format= on android: attrs inside styleables
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") +format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" +(name="android:[^"]*")#<attr \1#g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in $(tr ':' '\n' < $t/aar-test.txt); do
  grep -qF "$aar" $t/aar-main.txt && continue
  d=$t/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
