#!/bin/bash
# Quick compile check for work in progress (not used by CI):
#   bash build/check.sh [path-prefix ...]
# Runs aapt into a private folder, then javac over every main source that the pom does not exclude, plus the
# excluded files under the given path prefixes, and prints the errors of the files under those prefixes
# (all errors when none is given). Needs one `mvn -q generate-sources` in this tree first (AARs, class path).
set -e
cd "$(dirname "$0")/.."
W=${CHECK_DIR:-/tmp/check-$$}; mkdir -p "$W/gen" "$W/out"
[ -f target/cp.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
[ -d target/aar-classes ] || { echo "run: mvn -q generate-sources (once)"; exit 2; }
RES="-S src/main/res"; PKGS="com.weldeno.demo:com.weldeno.moduel.floatmain:com.lanvetor.chatui.sdk"
for d in $(ls -d target/aar/main-* | sort); do
  [ -d "$d/res" ] && RES="$RES -S $d/res" && \
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I /usr/share/android-framework-res/framework-res.apk -J "$W/gen" --extra-packages "$PKGS" >"$W/aapt.log" 2>&1 \
  || { cat "$W/aapt.log"; echo "aapt failed"; }
python3 - "$W" "$@" <<'PY'
import re, subprocess, sys, os
w, prefixes = sys.argv[1], sys.argv[2:]
ex = set('src/main/java/' + e for e in re.findall(r'<exclude>([^<]+)</exclude>', open('pom.xml').read()))
files = []
for root in ('src/main/java', 'stubs/android') + tuple(os.environ.get('EXTRA_SRC','').split(':') if os.environ.get('EXTRA_SRC') else ()):
    for dp, dn, fn in os.walk(root):
        for f in fn:
            p = os.path.join(dp, f)
            if p.endswith('.java') and (p not in ex or any(p.startswith(x) for x in prefixes)):
                files.append(p)
for dp, dn, fn in os.walk(w + '/gen'):
    files += [os.path.join(dp, f) for f in fn if f.endswith('.java')]
cp = open('target/cp.txt').read().strip() + ':target/aar-classes'
r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-proc:none', '-encoding', 'UTF-8', '-d', w + '/out',
                    '-cp', cp] + files, capture_output=True, text=True)
out = r.stderr.splitlines()
keep, n = [], 0
for line in out:
    m = re.match(r'^(\S+\.java):\d+: error', line)
    if m:
        show = not prefixes or any(m.group(1).startswith(x) for x in prefixes)
        n += show
    if show if 'show' in dir() else False:
        keep.append(line)
print('\n'.join(keep))
bad = sorted(set(re.findall(r'^(\S+\.java):\d+: error', r.stderr, re.M)))
print('errors shown: %d; files with errors anywhere: %d' % (n, len(bad)))
for b in bad:
    print('  bad:', b)
PY
rm -rf "$W"
