#!/bin/bash
# Starts one program under Robolectric with the local stand-in servers and takes the given steps:
#   bash build/start.sh demo|game|chat [STEP ...]
# STEP: tap:ID  tapText:TEXT  type:ID=TEXT  back  wait:MS  call:CLASS.METHOD[|ARG...]
# Prints what the screen shows after each step; PNGs go to target/screens/.
set -e
cd "$(dirname "$0")/.."
prog=$1; shift || { echo "usage: build/start.sh demo|game|chat [STEP ...]"; exit 2; }
case "$prog" in
  demo) cls=DemoRun ;;
  game|chat) cls=GameRun ;;
  *) echo "unknown program $prog"; exit 2 ;;
esac
mkdir -p target
printf '%s\n' "$@" > target/run-steps.txt
mvn -B -q test -Dtest="run.$cls" -Dsurefire.failIfNoSpecifiedTests=false \
  -Drun.program="$prog" -Drun.steps.file="$PWD/target/run-steps.txt" -DtrimStackTrace=true 2>&1 | grep -vE '^\[(INFO|WARNING)\]|^WARNING:'
