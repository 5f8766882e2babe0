#!/bin/sh
# Builds the native stand-in for the device-key SDK library "AZTMobileSSL"
# (stubs/native/AZTMobileSSL.c) for the machine it runs on (x86-64 or aarch64), against
# OpenSSL 3 libcrypto (Debian packages gcc and libssl-dev), into target/native/libAZTMobileSSL.so,
# where JNA finds it with -Djna.library.path=target/native.
# Usage: build/native.sh <projectdir>
set -e
dir=${1:-.}
mkdir -p "$dir/target/native"
gcc -shared -fPIC -O2 -Wall -o "$dir/target/native/libAZTMobileSSL.so" "$dir/stubs/native/AZTMobileSSL.c" -lcrypto
