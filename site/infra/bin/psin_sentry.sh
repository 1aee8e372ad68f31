#!/bin/ksh
# The watchdog (sentry) of this installation, run from the installation root:
#   psin_sentry.sh -o start|stop|status   (status prints 1 when running, 0 when not)
# Every PSIN_SENTRY_INTERVAL seconds (30) it reads the indication files the agents write,
# infra/sentry/agents/<CODE>_<INST>[_<instance>].xml, and starts again through its ps_control
# script an agent found stopped (after <restart-time> seconds). After 3 failed starts, or at once
# when <stop-on-fault> is true, it moves the file to infra/sentry/broken/ (AnalyzerBroken).
pidfile=infra/sentry/sentry.pid
running() { [[ -f $pidfile ]] && kill -0 $(cat $pidfile) 2>/dev/null; }
val() { sed -n "s:.*<$2>\([^<]*\)</$2>.*:\1:p" "$1"; }
script() { # control script and arguments of an indication file
  typeset n=${1##*/}; n=${n%.xml}; typeset code=${n%%_*} rest=${n#*_}; typeset inst=${rest%%_*} k=${rest#*_}
  [[ $k == "$rest" ]] && k=
  case $code$inst in INBA) print "infra/bin/ps_control.sh -t INBA" ;; INFP) print "products/i3fp/bin/ps_control.sh -t FP" ;;
    *) print "products/$(val $1 product-folder)/bin/ps_control.sh -t $inst ${k:+-k $k}" ;; esac
}
run() {
  typeset -A fails
  while :; do
    for f in infra/sentry/agents/*.xml; do
      [[ -f $f ]] || continue
      set -- $(script $f); cmd=$1; shift
      [[ -x $cmd && $cmd != *..* ]] || continue
      ./$cmd -o status "$@" | grep -q '^+STOP' || { fails[$f]=0; continue; }
      [[ $(val $f stop-on-fault) == true ]] && fails[$f]=3
      if (( ${fails[$f]:-0} < 3 )); then
        t=$(val $f restart-time); sleep ${t:-0}
        ./$cmd -o start "$@" | grep -q '^+START' && fails[$f]=0 || fails[$f]=$(( ${fails[$f]:-0} + 1 ))
      fi
      (( ${fails[$f]:-0} >= 3 )) && [[ -f $f ]] && mv $f infra/sentry/broken/ && unset fails[$f]
    done
    sleep ${PSIN_SENTRY_INTERVAL:-30}
    [[ $(cat $pidfile 2>/dev/null) == $$ ]] || exit 0  # stopped, or another one started
  done
}
case "$1$2" in
  -ostatus) running && print 1 || print 0 ;;
  -ostart) running || { mkdir -p infra/sentry/agents infra/sentry/broken; nohup $0 run < /dev/null > /dev/null 2>&1 & print $! > $pidfile; }; print "+SUCCESS\n+START" ;;
  -ostop) running && kill $(cat $pidfile); rm -f $pidfile; print "+SUCCESS\n+STOP" ;;
  run) run ;;
  *) print "usage: $0 -o start|stop|status" >&2; exit 1 ;;
esac
