#!/bin/ksh
# The listener's agent services, run from the installation root by the CMD entries of IN.xml:
#   am-control            ps_control of the agent in the <row> request (AgentWithStatus)
#   am-get-log            '1' and the last <lines> lines of <log-name>, or an error text
#   server-agents-status  each <row>'s status as the sentry sees it (ServerAgents)
#   kill-process, process-cpu, ulimit
# The request XML comes on stdin (I3_XML_LEN bytes).
xml=$(head -c ${I3_XML_LEN:-0} | tr -d '\r\n')
unent() { sed 's/&lt;/</g;s/&gt;/>/g;s/&quot;/"/g;s/&apos;/'"'"'/g;s/&amp;/\&/g'; }
val() { print -r -- "$1" | sed -n "s:.*<$2>\([^<]*\)</$2>.*:\1:p" | unent; }
esc() { sed 's/&/\&amp;/g;s/</\&lt;/g;s/>/\&gt;/g'; }
answer() { print "<root><error><code>$1</code><description>$(print -r -- "$2" | esc)</description></error></root>"; }
# ps_control of an agent: <row> product code, folder, installation, instance, operation
control() {
  typeset row=$1 op=$2 inst=$(val "$1" INSTALLATION_CODE) k=$(val "$1" INSTANCE_NAME)
  typeset script=products/$(val "$row" PRODUCT_FOLDER)/bin/ps_control.sh
  [[ $inst == INBA ]] && script=infra/bin/ps_control.sh
  if [[ ! -x $script || $script == *..* ]]; then print "+FAIL\n+UNKNOWN\n+-1 : no control script ($script)"; return; fi
  # the listener stopping itself answers first and stops a second later, as psin_listener.sh does
  [[ $inst == INBA && $op == stop ]] && { nohup setsid ksh -c "sleep 1; ./$script -o stop -t INBA" < /dev/null > /dev/null 2>&1 & print "+SUCCESS\n+STOP"; return; }
  ./$script -o $op -t $inst ${k:+-k "$k"} 2>&1
}
case "$1" in
  am-control) control "$xml" "$(val "$xml" OPERATION)" ;;
  am-get-log)
    f=$(val "$xml" log-name)
    if [[ $f == *..* || ! -f $f ]]; then print -n "0log file not found ($f)"; else print -n 1; tail -n $(val "$xml" lines) "$f"; fi ;;
  server-agents-status)
    print "<response>"
    print -r -- "$xml" | grep -o "<row>.*</row>" | sed 's:</row>:</row>\n:g' | while read -r row; do
      [[ -z $row ]] && continue
      if [[ $(./infra/bin/psin_sentry.sh -o status) != 1 ]]; then s="+SUCCESS\n+FAULT\n+11501 : sentry is stopped"
      else s=$(control "$row" status); fi
      print "<row><AGENT_KEY>$(val "$row" AGENT_KEY | esc)</AGENT_KEY><STATUS>$(print -r -- "$s" | esc)</STATUS><STATUS_TIME_LONG>$(date +%s%3N)</STATUS_TIME_LONG></row>"
    done
    print "</response>" ;;
  kill-process)
    p=$(val "$xml" pid); out=$(kill -9 "$p" 2>&1) && answer 0 "" || answer -1 "$out" ;;
  process-cpu)
    f=$(val "$xml" pid-file); p=$(cat "$f" 2>/dev/null)
    if [[ $f == *..* || -z $p || ! -d /proc/$p ]]; then answer -6 "no process of ($f)"; exit; fi
    set -- $(sed 's/.*) //' /proc/$p/stat); hz=$(getconf CLK_TCK)
    print "<root><process><i3-ps><process><pid>$p</pid><ppid>$2</ppid><cpu-user>$((${12} * 1000 / hz))</cpu-user><cpu-system>$((${13} * 1000 / hz))</cpu-system><cpu-iowait>0</cpu-iowait><cpu-other>0</cpu-other><process-command-line>$(tr '\0' ' ' < /proc/$p/cmdline | esc)</process-command-line><process-working-dir>$(readlink /proc/$p/cwd | esc)</process-working-dir></process></i3-ps></process><server><i3-ps><server-stats><logical-cpus>$(nproc)</logical-cpus></server-stats></i3-ps></server></root>" ;;
  ulimit) ulimit -d ;;
  *) answer -1 "unsupported: $1" ;;
esac
