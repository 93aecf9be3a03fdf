#!/usr/bin/env bash
# Shrinks build/excluded.txt: tries the build with every listed file in, keeps out only the files that fail
# (repeating until the build is green), then rewrites the list keeping its comments. Run on a committed tree.
set -uo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd); EXC=build/excluded.txt; T=$(mktemp -d)
cp $EXC $T/orig
: > $T/out
for i in $(seq 1 25); do
  { grep '^\s*#' $T/orig; cat $T/out; } > $EXC
  if mvn -B -q -o compile > $T/log 2>&1; then
    echo "iteration $i: green, $(wc -l < $T/out) excluded"
    python3 - "$T/orig" "$T/out" "$EXC" <<'PY'
import sys
orig, out, exc = sys.argv[1:]
keep = set(open(out).read().split())
lines = [l for l in open(orig).read().splitlines() if l.lstrip().startswith('#') or l.strip() in keep]
res = [l for i, l in enumerate(lines) if not (l.lstrip().startswith('# stays out')
       and (i + 1 >= len(lines) or lines[i + 1].lstrip().startswith('#')))]
res += sorted(keep - set(l.strip() for l in res))
open(exc, 'w').write('\n'.join(res) + '\n')
PY
    exit 0
  fi
  grep -oE "(file://)?$ROOT/target/src/[^:]+\.(kt|java)" $T/log | sed -E "s|^(file://)?$ROOT/target/src/|src/main/java/|" | sort -u > $T/bad
  if [ ! -s $T/bad ]; then echo "iteration $i: a failure outside src/main/java:"; grep ERROR $T/log | head -20; cp $T/orig $EXC; exit 1; fi
  sort -u $T/out $T/bad -o $T/out
  echo "iteration $i: $(wc -l < $T/bad) failing, $(wc -l < $T/out) excluded"
done
