#!/usr/bin/env bash
# Quick javac check of the given source files (and what they reference) without Maven.
# Usage: build/check.sh File.java ...   (run from the project root after one `mvn generate-sources`)
set -uo pipefail
cp=target/classes:$(cat target/cp.txt)
out=$(mktemp -d)
javac -nowarn -encoding UTF-8 -proc:none -Xmaxerrs 100000 -d "$out" -cp "$cp" \
    -sourcepath src/main/java:stubs:target/generated-sources/aapt "$@" 2>&1
rm -rf "$out"
