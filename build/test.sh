#!/bin/bash
# Builds the project and runs every test (the README's test command).
set -e
cd "$(dirname "$0")/.."
mvn -B -q test "$@"
