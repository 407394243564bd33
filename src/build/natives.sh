#!/bin/bash
# Builds the stand-ins of the native engines from stubs/native into TARGET_DIR/native:
# libAnyModalCapture.so (app/ + shared/ + common.c), libxcalibur.so (desktop/ + shared/ + common.c) and the
# empty libc++_shared.so and libAmccCloudClient.so that the app loads.
# Usage: natives.sh TARGET_DIR JAVA_HOME
set -e
target=$1
java_home=$2
out="$target/native"
mkdir -p "$out"
src=stubs/native
flags=(-shared -fPIC -O1 -Wall -Wno-unused-parameter -I"$java_home/include" -I"$java_home/include/linux" -I"$src")
shopt -s nullglob
gcc "${flags[@]}" -o "$out/libAnyModalCapture.so" "$src"/common.c "$src"/shared/*.c "$src"/app/*.c -lpthread -lm
gcc "${flags[@]}" -o "$out/libxcalibur.so" "$src"/common.c "$src"/shared/*.c "$src"/desktop/*.c -lpthread -lm
echo 'int xc_empty_library;' > "$out/empty.c"
gcc -shared -fPIC -o "$out/libc++_shared.so" "$out/empty.c"
gcc -shared -fPIC -o "$out/libAmccCloudClient.so" "$out/empty.c"
