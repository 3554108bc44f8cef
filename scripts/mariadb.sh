#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is missing, starts it on 127.0.0.1:3306 (Debian's
# default) and creates the schema and user that src/test/resources/config.json names.
set -eu
if ! command -v mariadbd >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
mysqladmin ping >/dev/null 2>&1 || service mariadb start
for i in $(seq 30); do
  mysqladmin ping >/dev/null 2>&1 && break
  sleep 1
done
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS renvaza;
CREATE USER IF NOT EXISTS 'renvaza'@'localhost' IDENTIFIED BY 'renvaza';
GRANT ALL PRIVILEGES ON renvaza.* TO 'renvaza'@'localhost';
SQL
