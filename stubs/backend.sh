#!/usr/bin/env bash
# Starts or stops the backend stand-in (stubs/backend), a local replacement for the app's backend
# server, which can't be had here. Plain JDK 17; http on 127.0.0.1:80, https on 127.0.0.1:443
# (binding them needs root). Every name in stubs/hosts is in the certificate.
#   bash stubs/backend.sh start   compile, make target/backend/keystore.p12 if missing, start, wait for the ports
#   bash stubs/backend.sh stop    stop the server started by start (by its pid)
# BACKEND_ADDR=127.0.0.N binds another loopback address instead, so that several checkouts can each run
# one; their tests then take -Dtest.hosts.file=<a hosts file mapping the names to that address>.
set -u
cd "$(dirname "$0")/.." || exit 1
OUT=target/backend
PID=$OUT/server.pid
KS=$OUT/keystore.p12
ADDR=${BACKEND_ADDR:-127.0.0.1}

running() { [ -f "$PID" ] && kill -0 "$(cat "$PID")" 2>/dev/null; }
port_open() { (exec 3<>"/dev/tcp/$ADDR/$1") 2>/dev/null; }

stop() {
    if running; then
        kill "$(cat "$PID")"
        for _ in $(seq 1 50); do running || break; sleep 0.2; done
        echo "backend stopped"
    fi
    rm -f "$PID"
}

start() {
    if running; then echo "backend already running (pid $(cat "$PID")); restarting"; stop; fi
    mkdir -p "$OUT/classes"
    javac -encoding UTF-8 -d "$OUT/classes" stubs/backend/*.java || { echo "backend: compile failed"; return 1; }
    if [ ! -f "$KS" ]; then
        san=""
        for h in $(cut -d' ' -f2- stubs/hosts); do san="${san}dns:$h,"; done
        keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=fitapp.example \
            -ext "SAN=${san}ip:127.0.0.1" -keystore "$KS" -storetype PKCS12 -storepass changeit -keypass changeit \
            || { echo "backend: keytool failed"; return 1; }
    fi
    nohup java -Dbackend.addr="$ADDR" -Djava.awt.headless=true -Dfile.encoding=UTF-8 -cp "$OUT/classes" backend.Main stubs/seed.json "$KS" \
        > "$OUT/server.log" 2>&1 &
    echo $! > "$PID"
    for _ in $(seq 1 60); do
        if ! running; then echo "backend exited at start; see $OUT/server.log:"; tail -n 20 "$OUT/server.log"; rm -f "$PID"; return 1; fi
        if port_open 443 && port_open 80; then echo "backend started (pid $(cat "$PID")), log $OUT/server.log"; return 0; fi
        sleep 0.5
    done
    echo "backend: ports 80/443 not open after 30 s; see $OUT/server.log"
    stop
    return 1
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    *) echo "usage: $0 start|stop"; exit 2 ;;
esac
