#!/usr/bin/env bash
# Merges the source folders listed in the pom (source.areas) into one tree of symbolic links,
# the source root that kotlinc and javac compile: src/build/sources.sh <basedir> <dest> "<folders>"
set -euo pipefail
base=$1 dest=$2
rm -rf "$dest"; mkdir -p "$dest"
for area in $3; do
  # the package path of the folder or file: the part below src/main/java or stubs
  rel=${area#src/main/java}; rel=${rel#stubs}; rel=${rel#/}
  if [ -d "$base/$area" ]; then
    mkdir -p "$dest/$rel"; cp -rs "$base/$area/." "$dest/$rel/"
  else
    mkdir -p "$(dirname "$dest/$rel")"; ln -sf "$base/$area" "$dest/$rel"
  fi
done
