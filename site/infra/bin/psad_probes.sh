#!/bin/ksh
# Stand-in for the auto-discovery probes of this machine (the product's native probes are not in
# this tree), run from the installation root by the ad-*-probe CMD entries of IN.xml: the probe's
# request text comes on stdin, the answer goes to stdout in the form that the parsers of
# com.sydalia.autodiscovery.probes read. Filters are extended regular expressions.
in=$(cat)
p() { print -r -- "$in" | sed -n "s/^$1 //p" | head -1; }
case "$1" in
  processes)
    cmd=$(p COMMAND_LINE_FILTER); ex=$(p COMMAND_LINE_EXCLUDE_FILTER); name=$(p PROCESS_NAME_FILTER)
    print "OS_TYPE UNIX"; print START_BASIC_INFO_SECTION
    ps -eo pid=,user=,comm=,args= | while read -r pid user comm args; do
      [[ -n $name ]] && ! print -r -- "$comm" | grep -Eq -- "$name" && continue
      [[ -n $cmd ]] && ! print -r -- "$args" | grep -Eq -- "$cmd" && continue
      [[ -n $ex ]] && print -r -- "$args" | grep -Eq -- "$ex" && continue
      print -r -- "$pid,$user,$args"
    done
    print END_BASIC_INFO_SECTION ;;
  files)
    print -r -- "$in" | while read -r key value; do
      case "$key" in
        START_SECTION) f=; m=; flt= ;;
        FILE_NAME) f=$value ;;
        METHOD) m=$value ;;
        FILTER) flt=$value ;;
        END_SECTION)
          print START_SECTION; print "FILE_NAME $f"; print "ORIG_FILE_NAME $f"; print "METHOD $m"
          case "$m" in
            checkFileExists) [[ -e $f ]] && print "EXISTS 1" || print "EXISTS 0" ;;
            getLines) print "FILTER $flt"; print RESULT; [[ -r $f ]] && grep -E -- "${flt:-.}" "$f" ;;
            getFile) print RESULT; [[ -r $f ]] && cat "$f" ;;
          esac
          print END_SECTION ;;
      esac
    done ;;
  services)
    # the init scripts of this machine, with the pid of a process of the same name if one runs
    names=$(print -r -- "$in" | sed -n 's/^SERVICE_NAME_FILTER//p' | grep -o '"[^"]*"' | tr -d '"')
    print "OS_TYPE UNIX"
    for s in /etc/init.d/*; do
      [[ -f $s ]] || continue; n=${s##*/}
      if [[ -n $names ]]; then
        ok=; for pat in $names; do print -r -- "$n" | grep -Eqx -- "$pat" && ok=1; done; [[ -n $ok ]] || continue
      fi
      pid=$(pgrep -o -x -- "$n" 2>/dev/null); print -r -- "$n,$s,${pid:--1}"
    done ;;
  connections)
    # per section (MSG_CODE, pid): the TCP connections that the process has established and the
    # ports it listens on
    print -r -- "$in" | while read -r key value; do
      case "$key" in
        START_SECTION) code=; pid= ;;
        MSG_CODE) code=$value ;;
        pid) pid=$value ;;
        END_SECTION)
          socks=$(ss -Htanp 2>/dev/null | grep -- "pid=$pid,")
          est=$(print -r -- "$socks" | grep -c '^ESTAB')
          ports=$(print -r -- "$socks" | awk '$1 == "LISTEN" {n=split($4,a,":"); print a[n]}' | sort -un | tr '\n' ' ')
          print START_SECTION; print "MSG_CODE $code"; print "pid $pid"; print RESULT
          print -r -- "established=$est listening=${ports% }"; print END_SECTION ;;
      esac
    done ;;
  netstat)
    # protocol,local ip,local port,remote ip,remote port,direction,state of the TCP sockets
    listen=" $(ss -Htln | awk '{n=split($4,a,":"); printf "%s ", a[n]}')"
    ss -Htan | while read -r state rq sq local peer rest; do
      lp=${local##*:}; li=${local%:*}; rp=${peer##*:}; ri=${peer%:*}
      [[ $rp == "*" ]] && rp=null
      if [[ $state == LISTEN || $listen == *" $lp "* ]]; then d=INCOMING; else d=OUTGOING; fi
      print -r -- "tcp,${li//[\[\]]/},$lp,${ri//[\[\]]/},$rp,$d,$state"
    done ;;
esac
