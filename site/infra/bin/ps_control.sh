#!/bin/ksh
# Controls the agents of this installation, run from the installation root:
#   ps_control.sh -o start|stop|status|ivp|log -t INBA|FP|MN|PUPNT|PUSNM|STCOL|ISOS|JECOL|WWWEB [-k instance]
# INBA is the listener (ListenerJavaMain), FP and MN the framework server (I3FocalPointMain); a
# product's products/<folder>/bin/ps_control.sh runs this with PSIN_FOLDER=<folder> for its focal
# point (-t FP) or agent (pulse PUPNT, the sampling point; PUSNM, the focal point's SNMP; storage STCOL;
# insight ISOS, the OS collector; j2ee JECOL, the J2EE collector; www WWWEB, the web collector).
# Prints what AgentResponseStatus/AgentResponseLog read: +SUCCESS or +FAIL, then the status
# (+START, +STOP, ...), then a '+code : text' line on failure or '+LOG<id>: file' lines for log.
# The class path is PSIN_CLASSPATH, else the build's ../classes and ../cp.txt of this site.
while getopts o:t:k: opt; do
  case $opt in o) op=$OPTARG ;; t) inst=$OPTARG ;; k) ;; esac
done
case "${PSIN_FOLDER:-i3fp}:$inst" in
  i3fp:INBA) main=com.sydalia.infra.ba.ListenerJavaMain; ind=IN_BA; out=logs/infra.listener.out; log=logs/infra.listener.log ;;
  i3fp:FP|i3fp:MN) main=com.sydalia.infra.i3focalpoint.I3FocalPointMain; ind=IN_FP; out=logs/infra.i3fp.out; log=logs/infra.i3fp.log ;;
  foresight:FP) main=com.sydalia.fs.fp.ForesightFocalPointMain; ind=FS_FP; out=logs/foresight.fp.out; log=logs/foresight.fp.log ;;
  pw:FP) main=com.sydalia.pw.manager.StartWarehouse; ind=PW_FP; out=logs/pw.fp.out; log=logs/pw.fp.log ;;
  oracle:FP) main=com.sydalia.oracle.fp.FpMain; ind=OR_FP; out=logs/oracle.focal.out; log=logs/oracle.focal.log ;;
  db2:FP) main=com.sydalia.db2.fp.FpMain; ind=UD_FP; out=logs/db2.focal.log; log=logs/db2.focal.log ;;
  sql-server:FP) main=com.sydalia.sqlserver.focal.FpMain; ind=SQ_FP; out=logs/sql.focal.out; log=logs/sql.focal.log ;;
  sybase:FP) main=com.sydalia.sybase.focal.FpMain; ind=SY_FP; out=logs/sybase.focal.out; log=logs/sybase.focal.log ;;
  pulse:FP|pulse:PUSNM) main=com.sydalia.pulse.pulsefocal.control.FocalController; ind=PF_FP; out=logs/alerts.focalpoint.out; log=logs/alerts.focalpoint.log ;;
  pulse:PUPNT) main=com.sydalia.pulse.pulsepoint.MainInformPoint; ind=PU_PUPNT; out=logs/alerts.informpoint.out; log=logs/alerts.informpoint.log ;;
  tpm:FP) main=com.sydalia.tpm.focalManager.StartFocalPoint; ind=TP_FP; out=logs/tpm.focal.out; log=logs/tpm.focal.log ;;
  storage:STCOL) main=com.sydalia.storage.agent.StorageMain; ind=ST_STCOL; out=logs/storage.collector.main.out; log=logs/storage.collector.log ;;
  sap:FP) main="com.sydalia.api.sharedutil.service.Main -Fproducts/sap/focalpoint/config/service.xml -U"; ind=SP_FP; out=logs/sap.focal.out; log=logs/sap.focal.log ;;
  insight:FP) main=com.sydalia.insight.focalManager.controller.StartFocalPoint; ind=IS_FP; out=logs/insight.focal.out; log=logs/insight.focal.log ;;
  insight:ISOS) main=com.sydalia.insight.agents.collector.Main; ind=IS_ISOS; out=logs/insight.collector.out; log=logs/insight.collector.log ;;
  j2ee:JECOL) main=com.sydalia.javaperf.j2c.Collector; ind=JE_JECOL; out=logs/j2ee.collector.out; log=logs/j2ee.collector.log ;;
  www:FP) main="com.sydalia.api.sharedutil.service.Main -Fproducts/www/focalpoint/config/service.xml -U"; ind=WW_FP; out=logs/web.focal.out; log=logs/web.focal.log ;;
  www:WWWEB) main=com.sydalia.ifweb.Collector.Main; ind=WW_WWWEB; out=logs/web/web.webcollector.out; log=logs/web/web.webcollector.log ;;
  *) print "+FAIL\n+UNKNOWN\n+-1 : unknown installation ($inst)"; exit 1 ;;
esac
root=$(pwd -P)
pids() { for p in $(pgrep -f "java .*$main"); do [[ $(readlink /proc/$p/cwd) == "$root" ]] && print $p; done; }
status() { [[ -n $(pids) ]] && print START || print STOP; }
case "$op" in
  status|ivp) print "+SUCCESS\n+$(status)" ;;
  log) print "+SUCCESS\n+$(status)\n+LOG1: ./$log\n+LOG2: ./$out" ;;
  stop)
    rm -f infra/sentry/agents/$ind.xml  # stopped on purpose: the sentry leaves it down
    p=$(pids); [[ -n $p ]] && kill $p
    for i in $(seq 30); do [[ -z $(pids) ]] && break; sleep 1; done
    p=$(pids); [[ -n $p ]] && kill -9 $p && sleep 1
    print "+SUCCESS\n+$(status)" ;;
  start)
    if [[ -z $(pids) ]]; then
      mkdir -p logs; touch $out; n=$(wc -l < $out)
      CP=${PSIN_CLASSPATH:-../classes:$(cat ../cp.txt 2>/dev/null)}
      nohup java -cp "$CP" $main < /dev/null > /dev/null 2>&1 &
      for i in $(seq 120); do  # up when it says so, or still running after 20 seconds
        tail -n +$((n + 1)) $out | grep -q " is up " && break
        [[ -z $(pids) ]] && break; (( i > 20 )) && [[ $main != *infra* ]] && break; sleep 1
      done
    fi
    s=$(status)
    [[ $s == START ]] && print "+SUCCESS\n+START" || print "+FAIL\n+STOP\n+-1 : $main did not start, see $out" ;;
  *) print "+FAIL\n+UNKNOWN\n+-1 : unknown operation ($op)"; exit 1 ;;
esac
