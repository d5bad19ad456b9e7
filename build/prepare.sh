#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks each AAR that copy-dependencies put in target/aar-files, puts its
# classes.jar on the class path (target/classes), and links src/main/res with the AARs' res/ through Debian's aapt,
# giving R.java for the app, com.zhihu.matisse and every library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r"
S=(); PK="com.zhihu.matisse"
# pom.xml order: dependents before their dependencies, so an app's or a dependent's resource wins (earlier -S wins)
for f in $(grep '<type>aar</type>' pom.xml | sed -E 's#.*<artifactId>([^<]*)</artifactId><version>([^<]*)</version>.*#\1-\2.aar#'); do
  d="$T/aars/${f%.aar}"
  if [ ! -d "$d" ]; then
    unzip -oq "$T/aar-files/$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -oq "$d/classes.jar" -d "$T/classes"; fi
  fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -s "$d/R.txt" ] && [[ ":$PK:" != *":$p:"* ]]; then PK="$PK:$p"; fi
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then S+=(-S "$d/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${S[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$PK" -F "$T/resources.ap_"
