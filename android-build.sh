#!/usr/bin/env bash
set -e
mkdir -p target/aar target/r
res=(); packages=
for aar in target/dependency/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
  packages+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1):
  [ -d "$dir/res" ] || continue
  # mend what aapt (API 29) can't read
  find "$dir/res" -name '*.xml' -exec sed -i -E -e 's/<attr name="android:lStar"/<attr format="float" name="android_lStar"/' \
    -e 's/<id name=/<item type="id" name=/' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' {} +
  res+=(-S "$dir/res")
done
aapt p -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -F target/giphy-sticker.ap_ -J target/r --extra-packages "$packages"
javac -d target/classes $(find target/r -name R.java)
