#!/usr/bin/env bash
# Builds, then starts the game under Robolectric against the backend stand-in (com.game.Launcher).
# Arguments go to Maven (bash run.sh -Dchannel=0 starts the channel-0 build). Each line on standard
# input is a message from the engine ({"key":"OpenLogin"}) or a player's input (tap, type, back, shot, page, js).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test "$@" </dev/null
exec java -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote -Drobolectric.usePreinstrumentedJars=false \
  -Djava.library.path=target/native -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.game.Launcher
