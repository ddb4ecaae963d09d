#!/bin/bash
# Builds the project and runs every test (the README's test command); the full Maven log is target/test.log.
cd "$(dirname "$0")/.."
mkdir -p target
mvn -B test "$@" > target/test.log 2>&1
rc=$?
grep -E 'Tests run:|FAIL|BUILD|ERROR\]' target/test.log | grep -v '^\[ERROR\] *$' | head -200
exit $rc
