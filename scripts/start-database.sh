#!/usr/bin/env bash
# Starts the library's database where nothing answers at the address of the settings' DB_URL:
# a private PostgreSQL cluster on that address, made with Debian's binaries (as the postgres user
# when run as root), with the settings' user, password and database, and schema.sql applied.
set -euo pipefail
cd "$(dirname "$0")/.."
setting() { sed -n "s/^$1=//p" src/main/resources/pipeline.properties; }
url=$(setting DB_URL)
user=$(setting DB_USER)
export PGPASSWORD=$(setting DB_PASSWORD)
address=${url#jdbc:postgresql://}
address=${address%%/*}
database=${url##*/}
database=${database%%\?*}
host=${address%%:*}
port=5432
case $address in *:*) port=${address##*:} ;; esac
bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)

if "$bin/pg_isready" -q -h "$host" -p "$port"; then
	echo "A database answers at $host:$port"
	exit 0
fi

data=${TMPDIR:-/tmp}/variants-pgdata-$port
as_owner() {
	if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}
rm -rf "$data"
mkdir -p "$data"
echo "$PGPASSWORD" > "$data.pw"
if [ "$(id -u)" = 0 ]; then chown postgres: "$data" "$data.pw"; fi
as_owner "$bin/initdb" -D "$data" -U "$user" --pwfile="$data.pw" -A scram-sha-256 > /dev/null
rm -f "$data.pw"
as_owner "$bin/pg_ctl" -D "$data" -l "$data/server.log" -w \
	-o "-c listen_addresses=$host -p $port -k $data" start > /dev/null
"$bin/psql" -q -h "$host" -p "$port" -U "$user" -d postgres -c "CREATE DATABASE $database"
"$bin/psql" -q -h "$host" -p "$port" -U "$user" -d "$database" -v ON_ERROR_STOP=1 -f src/main/resources/schema.sql
echo "Started PostgreSQL at $host:$port, database $database, data in $data"
