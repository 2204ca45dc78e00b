#!/usr/bin/env bash
# Called by Maven at generate-sources. Unpacks the AARs that dependency:copy-dependencies put in
# target/aars (classes into target/classes) and target/test-aars (test-only ones into
# target/test-classes), then has Debian's aapt build the resource table (target/resources.ap_, read
# by Robolectric) and the libraries' R classes. The app's own R.java is kept from src, so aapt's
# copy of it is deleted.
set -eu
t=target
rm -rf "$t/aar" "$t/generated-sources/aapt" "$t/aar-ids"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/aapt" "$t/aar-ids/values"

unpack() { # aar file, folder for its classes
  local dir="$t/aar/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
  return 0
}
for f in "$t"/aars/*.aar; do unpack "$f" "$t/classes"; done
for f in "$t"/test-aars/*.aar; do
  [ -e "$t/aars/$(basename "$f")" ] || unpack "$f" "$t/test-classes"
done

res=() packages=() ids=()
for dir in "$t"/aar/*/; do
  [ -d "$dir/res" ] || continue
  # aapt1 reads no <id name="x"/> in values files, nor a format on the framework's android: attrs.
  grep -rlZ -e '<id name=' -e 'format="[a-z]*" name="android:' "$dir/res" | xargs -0r sed -i \
    -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
    -e 's/<attr format="[a-z]*" name="android:/<attr name="android:/g'
  res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    # aapt1 stops on layouts that use @id/x before any @+id/x: every library id is declared first.
    ids+=($(awk '$2 == "id" { print $3 }' "$dir/R.txt"))
  fi
done
{
  echo '<resources>'
  printf '%s\n' "${ids[@]}" | sort -u | sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'
} > "$t/aar-ids/values/ids.xml"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -S "$t/aar-ids" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/aapt" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$t/resources.ap_"
rm "$t/generated-sources/aapt/com/dralevia/homemaintenance/R.java"
