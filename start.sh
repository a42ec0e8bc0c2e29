#!/usr/bin/env bash
# Starts the mod on the stand-in dedicated server: bash start.sh PLAYER_NAME < console-lines
# or on the stand-in client playing on an integrated server: bash start.sh --client PLAYER_NAME < console-lines
# MODS="rpgmana spell_power" installs those stand-in mods beside it, as a mods folder would.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -f stubs/pom.xml install >&2
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
side=SERVER; [ "${1:-}" = --client ] && side=CLIENT
mods=""; for mod in ${MODS:-}; do mods="$mods:stubs/target/mods/$mod"; done
exec java -javaagent:stubs/target/mo-mana-stubs.jar=$side -cp "target/classes$mods:$(cat target/classpath.txt)" net.minecraft.server.Main "$@"
