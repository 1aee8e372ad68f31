#!/bin/ksh
# The listener's own services, run from the installation root by the CMD entries of IN.xml; the
# request comes on stdin (I3_XML_LEN bytes of XML, then data). Each action answers in the form its
# caller reads. The actions that restart this installation's JVM (listener or framework server)
# answer first and restart it in the background through the ps_control scripts.
xml=$(head -c ${I3_XML_LEN:-0} | tr -d '\r\n')
unent() { sed 's/&lt;/</g;s/&gt;/>/g;s/&quot;/"/g;s/&apos;/'"'"'/g;s/&amp;/\&/g'; }
val() { print -r -- "$xml" | sed -n "s:.*<$1>\([^<]*\)</$1>.*:\1:p" | unent; }
esc() { sed 's/&/\&amp;/g;s/</\&lt;/g;s/>/\&gt;/g'; }
answer() { print "<root><error><code>$1</code><description>$(print -r -- "$2" | esc)</description></error>$3</root>"; }
etc=infra/listener/etc
i3fp() { sed -n "s:.*<$1>\([^<]*\)</$1>.*:\1:p" $etc/i3fp.xml; }
reach() { (exec 3<>/dev/tcp/$1/$2) 2>/dev/null; }
# this installation's JVM: the framework server where i3fp.xml says is-i3fp, else the listener
me() { [[ $(i3fp is-i3fp) == true ]] && print "products/i3fp/bin/ps_control.sh FP" || print "infra/bin/ps_control.sh INBA"; }
# after a second, stop $1 and start $2 (each "script installation"), out of this JVM's reach
later() { set -- $1 $2; nohup setsid ksh -c "sleep 1; ./$1 -o stop -t $2; ./$3 -o start -t $4" < /dev/null > /dev/null 2>&1 & print "+SUCCESS"; }
case "$1" in
  get-i3fp-data) cat $etc/i3fp.xml ;;
  ping-i3fp)
    if reach "$(i3fp address)" "$(i3fp port)"; then answer 0 success; else answer 17624 "cannot connect to $(i3fp address):$(i3fp port)"; fi ;;
  check-direct-communication)
    reach "$(val name)" "$(val port)" && ok=true || ok=false
    answer 0 "" "<communication-ok>$ok</communication-ok>" ;;
  update-i3fp)  # the new i3fp.xml is the data
    cat > $etc/i3fp.xml.new && mv $etc/i3fp.xml.new $etc/i3fp.xml && answer 0 ;;
  crypt-update)  # update-setup-file-crypt: the <setup> element becomes infra/setup.xml; the other operations (the
                 # crypt and settings files of a server installed from the command line) are psin_infra -cryptupdate's
    if [[ $(val operation) != update-setup-file-crypt ]]; then print -r -- "$xml" | ./infra/bin/psin_infra -cryptupdate; exit; fi
    s=$(print -r -- "$xml" | sed -n 's:.*\(<setup>.*</setup>\).*:\1:p')
    [[ $(val operation) == update-setup-file-crypt && -n $s ]] && print -r -- "$s" > infra/setup.xml && answer 0 ||
      answer -1 "unsupported crypt update ($(val operation))" ;;
  get-hostname) hostname ;;
  gmt-get) answer 0 "" "<gmt-time>$(date +%s%3N)</gmt-time>" ;;
  gmt-set)  # the data is this server's offset from the framework server's clock, in ms
    d=$(cat); [[ $d == ?(-)+([0-9]) ]] || { answer -1 "bad offset ($d)"; exit; }
    mkdir -p infra/clock; print "<clock><create-time>$(date +%s%3N)</create-time><offset>$d</offset></clock>" > infra/clock/offset.xml; answer 0 ;;
  restart-ba|restart-proxy) later "$(me)" "$(me)" ;;
  switch-to-ba) later "products/i3fp/bin/ps_control.sh FP" "infra/bin/ps_control.sh INBA" ;;
  switch-to-i3fp) later "infra/bin/ps_control.sh INBA" "products/i3fp/bin/ps_control.sh FP" ;;
  java-install) touch $etc/java_indication; later "$(me)" "$(me)" ;;
  java-rollback) rm -f $etc/java_indication; later "$(me)" "$(me)" ;;
  relay-install) touch $etc/relay_indication; later "$(me)" "$(me)" ;;
  relay-rollback) rm -f $etc/relay_indication; later "$(me)" "$(me)" ;;
  *) answer -1 "unsupported: $1" ;;
esac
