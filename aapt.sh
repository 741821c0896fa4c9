# Makes R.java and the resource package from src/main/res and the support libraries' AARs
# (run by Maven in generate-sources); also unpacks the AARs' classes into target/classes.
set -euo pipefail; cd "$(dirname "$0")"
T=target; GEN=$T/generated-sources/r
rm -rf "$GEN" "$T/aar-x"; mkdir -p "$GEN" "$T/classes" "$T/aar-x"
RES=(-S src/main/res); PKGS=()
for aar in "$T"/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d"/res ] && [ -n "$(ls -A "$d"/res)" ] && RES+=(-S "$d"/res)
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${RES[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$GEN" -F "$T/app.ap_"
