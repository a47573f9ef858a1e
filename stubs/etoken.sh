#!/bin/bash
# Stand-in for the eToken card (not the card itself): a fresh token on Debian's softhsm2, a real software
# PKCS#11 token, labelled SC_Reader with user PIN 1234, holding one RSA key pair and a self-signed
# certificate (CN=Test Signer, valid for a year) made on the token by the JDK's keytool. It then runs the
# command it is given with the token's library and slot added as -Dcyveren.pkcs11.library and -slot.
# Usage: stubs/etoken.sh <command...>, for instance stubs/etoken.sh xvfb-run -a mvn test
set -e
dir=$(mktemp -d)
trap 'rm -rf "$dir"' EXIT
library=/usr/lib/softhsm/libsofthsm2.so
mkdir "$dir/tokens"
echo "directories.tokendir = $dir/tokens" > "$dir/softhsm2.conf"
export SOFTHSM2_CONF="$dir/softhsm2.conf"
slot=$(softhsm2-util --init-token --free --label SC_Reader --so-pin 12345678 --pin 1234 |
    sed -n 's/.*reassigned to slot \([0-9]*\).*/\1/p')
printf 'name = SC_Reader\nlibrary = %s\nslot = %s\n' "$library" "$slot" > "$dir/pkcs11.cfg"
keytool -genkeypair -keystore NONE -storetype PKCS11 -addprovider SunPKCS11 -providerarg "$dir/pkcs11.cfg" \
    -providername SunPKCS11-SC_Reader -storepass 1234 -alias signer -keyalg RSA -keysize 2048 \
    -sigalg SHA256withRSA -dname "CN=Test Signer" -validity 365
"$@" -Dcyveren.pkcs11.library="$library" -Dcyveren.pkcs11.slot="$slot"
