#!/bin/bash
set -e
T=/tmp/download/tree
rm -rf $T; mkdir -p $T
cd /work/main && tar cf - --exclude=./.git --exclude=./target . | (cd $T && tar xf -)
P=/work/main/build/pending-download
(cd $P && find . -name '*.java' -not -path './test/*' -not -path './validation/*' | while read f; do mkdir -p $T/src/main/java/$(dirname $f); cp $f $T/src/main/java/$f; done)
(cd $P/test && find . -name '*.java' | while read f; do mkdir -p $T/src/test/java/$(dirname $f); cp $f $T/src/test/java/$f; done)
cp -r /work/main/build/pending-download/validation/localstubs/* $T/stubs/ 2>/dev/null || true
cp /work/main/build/excluded.txt /tmp/download/tree-excluded.txt
for f in $(cat /work/main/build/pending-download/validation/chain.txt); do sed -i "\|^src/main/java/$f\$|d" /tmp/download/tree-excluded.txt; done
# local K fixes of files owned by others, in the private tree only
sed -i 's/if (!t8.b_2.K0(e, session.store.getOwner())) {/if (!t8.b_2.K0(e, null)) {/' $T/src/main/java/app/zenbenex/DecodeWorker.java
python3 - <<'PY'
p='/tmp/download/tree/src/main/java/app/zenbenex/ResumableDownloader.java'; s=open(p).read()
s=s.replace("                    HostSession session = source.session;\n                    if (session != null) {\n                        HostHealth","                    HostSession session = null;\n                    if (session != null) {\n                        HostHealth")
open(p,'w').write(s)
PY
