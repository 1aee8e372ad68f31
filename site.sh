#!/usr/bin/env bash
# The site: lays out a fresh installation root under target/site from site/, and runs its
# HSQLDB server (the database "pmdb" of the framework and its warehouse, and the portal's "portal",
# port 19002, files under target/site-db) with the tables of db/pmdb.sql, db/pw.sql and db/portal.sql.
#   bash site.sh setup   new site and database, server started
#   bash site.sh start   start the database server of the existing site
#   bash site.sh stop    stop the database server
#   bash site.sh listener a second server's installation under target/listener (listener port
#                         19011, named "listener1"), joined to the framework server of target/site;
#                         run after the framework server's first start, which writes the keys it copies
# Needs the build and target/cp.txt (see README).
set -euo pipefail
cd "$(dirname "$0")"
CP=target/classes:$(cat target/cp.txt)
PORT=${SITE_DB_PORT:-19002}
sql() { java -cp "$CP" org.hsqldb.cmdline.SqlTool --inlineRc="url=jdbc:hsqldb:hsql://localhost:$PORT/$1,user=SA,password=" "${@:2}" 2> >(grep -v "^log4j:" >&2); }

stop() {
  for db in pmdb portal; do sql $db --sql "SHUTDOWN;" >/dev/null 2>&1 || true; done
}

start() {
  mkdir -p target/site/logs
  nohup java -cp "$CP" org.hsqldb.server.Server --port "$PORT" --silent true \
    --database.0 file:target/site-db/pmdb --dbname.0 pmdb \
    --database.1 file:target/site-db/portal --dbname.1 portal > target/site/logs/hsqldb.out 2>&1 &
  for i in $(seq 1 60); do
    sql pmdb --sql "VALUES 1;" >/dev/null 2>&1 && return 0
    sleep 1
  done
  echo "database server did not start, see target/site/logs/hsqldb.out" >&2; return 1
}

setup() {
  stop
  rm -rf target/site target/site-db
  cp -r site target/site
  # folders that an installation holds empty
  mkdir -p target/site/logs target/site/products/i3fp/security/etc target/site/infra/listener/alias \
    target/site/infra/sentry/agents target/site/infra/sentry/broken target/site/products/dbms/files/tmp \
    target/site/products/i3fp/backup target/site/products/i3fp/main/registry_proxies target/site/products/i3fp/sync/etc \
    target/site/products/api/dataloader/input \
    target/site/products/gui/website/webapps/i3/Shared/resource/en/server target/site/products/gui/website/webapps/i3/Shared/resource/ja/server \
    target/site/products/gui/website/tomcat/bin target/site/products/gui/website/tomcat/webapps/DBAdapter/WEB-INF/lib
  mkdir -p target/site/products/gui/website/tomcat/import/history   # the portal import keeps each imported zip and its log there
  mkdir -p target/site/products/oracle/fp target/site/products/db2/fp
  mkdir -p target/site/products/insight/host/support target/site/products/insight/xml target/site/products/insight/load \
    target/site/products/insight/FocalPoint/data_files/{fwr,load,inLoad,error,tac} target/site/products/insight/dist_files target/site/infra/harvester/lost \
    target/site/infra/sts/backup/{general,smartlink,correlation}
  mkdir -p target/site/infra/dormant   # template-listener indications
  mkdir -p target/site/products/i3fp/distribution_source   # the default distribution source, which a detach sets back
  mkdir -p target/site/products/i3fp/sdk   # the SDK plug-in's copies of the installation packages, extracted
  mkdir -p target/site/logs/web   # the web collector's logs
  start
  sql pmdb --autoCommit db/pmdb.sql
  sql pmdb --autoCommit db/pw.sql
  sql portal --autoCommit db/portal.sql
  echo "site ready in target/site, database on port $PORT"
}

listener() {
  rm -rf target/listener
  mkdir -p target/listener/logs target/listener/infra/sentry/agents target/listener/infra/sentry/broken
  cp -r target/site/infra target/site/distribution target/listener/
  # the framework's registry and database folders, which rename-server works on in this installation's own JVM
  mkdir -p target/listener/products && ln -s ../../site/products/i3fp ../../site/products/dbms target/listener/products/
  # the web collector's control script and logs, as it runs here
  mkdir -p target/listener/products/www target/listener/logs/web && cp -r target/site/products/www/bin target/listener/products/www/
  rm -rf target/listener/infra/sentry/agents/* target/listener/infra/sentry/broken/* target/listener/infra/sentry/sentry.pid
  sed -i 's/19001/19011/' target/listener/infra/listener/etc/listener_ports.xml target/listener/infra/setup.xml
  sed -e 's|<local-machine>[^<]*</local-machine>|<local-machine>listener1</local-machine>|' \
      -e 's|<is-i3fp>true</is-i3fp>|<is-i3fp>false</is-i3fp>|' \
      target/site/infra/listener/etc/i3fp.xml > target/listener/infra/listener/etc/i3fp.xml
  echo "listener installation ready in target/listener"
}

"${1:-setup}"
