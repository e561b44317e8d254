#!/usr/bin/env bash
# Android build steps Maven has no plugin for here (run by exec-maven-plugin in generate-sources):
# unpacks the AAR libraries, makes R with aapt, builds the native cppLib for this machine and the
# TLS key of the stand-in web service. Argument: the JDK's home.
set -euo pipefail
cd "$(dirname "$0")/.."
JDK=$1
T=target
mkdir -p $T/classes $T/robolectric-classes $T/native $T/tls $T/tmp $T/generated-sources/r

# Unpack each AAR; its classes (and libs/*.jar) go into the given class folder.
unpack() { # aar, unpack dir, class dir
    rm -rf "$2"; mkdir -p "$2"
    (cd "$2" && jar xf "$OLDPWD/$1")
    for j in "$2"/classes.jar "$2"/libs/*.jar; do
        [ -f "$j" ] && (cd "$3" && jar xf "$OLDPWD/$j")
    done
    rm -rf "$3/META-INF"
}
res=(); pkgs=()
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    unpack "$aar" "$d" $T/classes
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for aar in $T/test-aars/*.aar; do
    unpack "$aar" "$T/test-aar/$(basename "$aar" .aar)" $T/robolectric-classes
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
# The app has its own Manifest class; aapt's copy stays out of the sources.
rm -f $T/generated-sources/r/com/weltatix/investor/Manifest.java

# Native token library, for the machine this runs on.
md=$(dirname "$(find "$JDK/include" -name jni_md.h | head -1)")
g++ -shared -fPIC -O2 -I"$JDK/include" -I"$md" -o $T/native/libcppLib.so src/main/cpp/cppLib.cpp

# Key pair of the stand-in web service, naming every host the app calls, and a trust store for it.
if [ ! -f $T/tls/trust.p12 ]; then
    san=dns:localhost,ip:127.0.0.1
    for h in $(awk '!/^#/ {print $2}' stubs/hosts); do san="$san,dns:$h"; done
    keytool -genkeypair -alias ws -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore $T/tls/investor.p12 -storepass investor -keypass investor \
        -dname CN=ws.airline-investor.example -ext "SAN=$san" >/dev/null 2>&1
    keytool -exportcert -alias ws -keystore $T/tls/investor.p12 -storepass investor -file $T/tls/ws.cer >/dev/null 2>&1
    keytool -importcert -noprompt -alias ws -file $T/tls/ws.cer -storetype PKCS12 \
        -keystore $T/tls/trust.p12 -storepass investor >/dev/null 2>&1
fi
