#!/usr/bin/env bash
# Run by Maven at generate-sources. Unpacks the AARs and jars that maven-dependency-plugin copied
# into target/aar, puts their classes on the class path (target/classes; Robolectric's
# androidx.test:monitor into target/test-classes), then compiles the app's resources with theirs
# into target/resources.ap_ with Debian's aapt, and the libraries' R classes with javac.
# The app's own R is src/main/java/.../R.java; res/values/public.xml keeps its ids.
set -e
cd "$(dirname "$0")/target"
res=() packages=()
for f in aar/*.jar; do unzip -qo "$f" -d classes; done
for f in aar/*.aar; do
  d=${f%.aar} out=classes
  [[ $f == */monitor-* ]] && out=test-classes
  unzip -qo "$f" -d "$d" && unzip -qo "$d/classes.jar" -d "$out"
  [[ $out == classes ]] || continue
  # aapt v1 takes neither the short <id name=".."/> nor android:lStar, an API 31 attribute.
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g' \
    -e 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|g' {} + 2>/dev/null || true
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
rm -rf gen && mkdir gen
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J gen -F resources.ap_
javac -nowarn -d classes $(find gen -name R.java -not -path '*/ovh/*')
