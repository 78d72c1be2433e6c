#!/usr/bin/env bash
# Starts the stand-in back-end (stubs/backend), runs the command given, then stops the back-end.
cd "$(dirname "$0")/.." || exit 1
mkdir -p target/stub
java -Djava.awt.headless=true stubs/backend/BackEnd.java target/stub > target/stub/backend.log 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null' EXIT
for i in $(seq 1 60); do
	grep -q "back-end ready" target/stub/backend.log && break
	kill -0 $pid 2>/dev/null || { cat target/stub/backend.log; exit 1; }
	sleep 1
done
"$@"
