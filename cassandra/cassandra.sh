#!/usr/bin/env bash
# Starts or stops a real Apache Cassandra server on 127.0.0.1:9042 in its own JVM.
#   bash cassandra/cassandra.sh start   starts it and waits until 9042 answers CQL
#   bash cassandra/cassandra.sh stop    stops it by its pid
#   bash cassandra/cassandra.sh run CMD...  starts it, runs CMD, stops it and exits with CMD's code
set -eu
here=$(cd "$(dirname "$0")" && pwd)
work="$here/target"
pidfile="$work/cassandra.pid"

# Sends a CQL OPTIONS frame and checks that the answer is a SUPPORTED frame (opcode 6).
answers_cql() {
	timeout 5 bash -c 'exec 3<>/dev/tcp/127.0.0.1/9042 || exit 1
		printf "\x04\x00\x00\x00\x05\x00\x00\x00\x00" >&3
		[ "$(head -c 5 <&3 | od -An -tx1 | tr -d " \n")" = "8400000006" ]' 2>/dev/null
}

case "${1:-}" in
start)
	mkdir -p "$work/data" "$work/logs"
	if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
		echo "cassandra: already running as $(cat "$pidfile")"; exit 0
	fi
	if [ ! -s "$work/classpath.txt" ]; then
		mvn -q -B -f "$here/pom.xml" dependency:build-classpath -Dmdep.outputFile="$work/classpath.txt"
	fi
	java -Xms256m -Xmx1g \
		--add-exports=java.base/jdk.internal.ref=ALL-UNNAMED \
		--add-opens=java.base/sun.nio.ch=ALL-UNNAMED \
		--add-opens=java.base/java.io=ALL-UNNAMED \
		-Dcassandra-foreground=yes \
		-Dcassandra.config="file://$here/cassandra.yaml" \
		-Dcassandra.storagedir="$work/data" \
		-Dcassandra.logdir="$work/logs" \
		-cp "$(cat "$work/classpath.txt")" \
		org.apache.cassandra.service.CassandraDaemon >"$work/logs/stdout.log" 2>&1 &
	echo $! >"$pidfile"
	for i in $(seq 1 120); do
		if answers_cql; then echo "cassandra: ready on 127.0.0.1:9042 (pid $(cat "$pidfile"))"; exit 0; fi
		if ! kill -0 "$(cat "$pidfile")" 2>/dev/null; then
			echo "cassandra: the server exited; see $work/logs/stdout.log" >&2; tail -20 "$work/logs/stdout.log" >&2; exit 1
		fi
		sleep 1
	done
	kill "$(cat "$pidfile")" 2>/dev/null || true
	echo "cassandra: not ready after 120 s; see $work/logs/stdout.log" >&2; exit 1
	;;
stop)
	if [ -f "$pidfile" ]; then
		pid=$(cat "$pidfile")
		kill "$pid" 2>/dev/null || true
		for i in $(seq 1 30); do kill -0 "$pid" 2>/dev/null || break; sleep 1; done
		kill -9 "$pid" 2>/dev/null || true
		rm -f "$pidfile"
		echo "cassandra: stopped"
	fi
	;;
run)
	shift
	bash "$0" start
	rc=0
	"$@" || rc=$?
	bash "$0" stop
	exit $rc
	;;
*)
	echo "usage: $0 start|stop|run CMD..." >&2; exit 2
	;;
esac
