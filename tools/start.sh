#!/usr/bin/env bash
# The start command: runs the app under Robolectric from its launcher activity, with the stand-in server
# (stubs/standin/server) on loopback and the app's server setting pointing at it. A person's actions are read one a
# line from standard input (see README.md, "Run the app"); the screen is printed after each.
# START_NO_BUILD=1 skips the build (when nothing changed since the last run); START_TABLET=1 gives a tablet's screen;
# START_CLEAN=1 starts with an empty device (its storage is otherwise kept in target/device). An optional argument
# fixes the stand-in server's port (default: a free one).
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
goals="dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start.classpath"
[ -n "${START_NO_BUILD:-}" ] || goals="test-compile $goals"
if ! mvn -B -ntp -q $goals < /dev/null > target/start-build.log 2>&1; then
  cat target/start-build.log >&2; exit 1
fi
cp=$(tr ':' '\n' < target/start.classpath | grep -v '\.aar$' | paste -sd:)
exec java -Xmx3g --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED ${JAVA_OPTS:-} -Dstart.tablet=${START_TABLET:+true} -Dstart.clean=${START_CLEAN:+true} -Drobolectric.usePreinstrumentedJars=false -Drobolectric.bindRealServices=true -cp "target/test-classes:target/classes:$cp" host.Start "$@"
