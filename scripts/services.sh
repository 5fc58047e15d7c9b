#!/usr/bin/env bash
# Starts MariaDB and Redis on 127.0.0.1 (if not running) and gives MariaDB the program's database,
# user and schema. Used by .ci/run and by hand (see README).
set -euo pipefail
cd "$(dirname "$0")/.."

if ! mysqladmin ping >/dev/null 2>&1; then
  service mariadb start >/dev/null 2>&1 || {
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mysqld_safe >/dev/null 2>&1 &)
  }
  for i in $(seq 1 30); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
redis-cli -h 127.0.0.1 ping >/dev/null 2>&1 || redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --dir /tmp >/dev/null

mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS mbos DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'mbos'@'localhost' IDENTIFIED BY 'mbos';
CREATE USER IF NOT EXISTS 'mbos'@'127.0.0.1' IDENTIFIED BY 'mbos';
GRANT ALL ON mbos.* TO 'mbos'@'localhost';
GRANT ALL ON mbos.* TO 'mbos'@'127.0.0.1';
SQL
mysql -umbos -pmbos -h127.0.0.1 mbos < src/main/resources/mbos-schema.sql
