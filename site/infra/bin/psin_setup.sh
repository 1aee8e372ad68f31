#!/bin/ksh
# The setup and update scripts the framework runs on a server (Script, UpdateClassUtilities),
# run from the installation root by the CMD entries of IN.xml. They print the script protocol:
# '+PROGRESS' and '+1 1' when done, '+FAIL-RESOURCE' and '+code : text' on failure.
finished() { print "+PROGRESS\n+1 1"; }
fail() { print "+FAIL-RESOURCE\n+-1 : $1"; }
case "$1" in
  kill-services-manager|os-configure) cat > /dev/null; finished ;;  # nothing to do on this kind of server
  move-ddml-file) cat > /dev/null; finished ;;  # the table definitions stay in products/dbms/files/tables_definition
  patch-script)  # stdin: update id, sequence, then the script's own input
    read -r id; read -r seq; s=infra/patch-scripts/${id}_$seq.sh
    [[ $id$seq == *..* ]] && { fail "bad update ($id $seq)"; exit; }
    if [[ -f $s ]]; then ksh $s
    elif [[ -f infra/patch-scripts/${id}_init.xml ]]; then  # a Java step (UpdateJavaScript)
      x=$(tr -d '\r\n' < infra/patch-scripts/${id}_init.xml)
      m=$(print -r -- "$x" | sed -n 's:.*<main-class>\([^<]*\)</main-class>.*:\1:p')
      set -A a -- $(print -r -- "$x" | grep -o '<argument>[^<]*</argument>' | sed 's:</*argument>::g')
      java -cp "${PSIN_CLASSPATH:-../classes:$(cat ../cp.txt 2>/dev/null)}" $m "${a[@]}"
    else fail "no patch script ($s)"; fi ;;
  restart-update)  # after an update: the framework server starts again on the new files
    cat > /dev/null; nohup setsid ksh -c "sleep 1; ./products/i3fp/bin/ps_control.sh -o stop -t FP; ./products/i3fp/bin/ps_control.sh -o start -t FP" < /dev/null > /dev/null 2>&1 &
    finished ;;
  eventviewer) cat > /dev/null; print "<eventviewer/>" ;;  # the events are the .evt files under logs/events/upload
  tac-debug)  # the collector's debug marker (CollectorUtils.isTacDebugEnabled)
    x=$(head -c ${I3_XML_LEN:-0} | tr -d '\r\n'); f=$(print -r -- "$x" | sed -n 's:.*<file-name>\([^<]*\)</file-name>.*:\1:p')
    mkdir -p products/insight/tacdebug
    [[ $f != */* && -n $f ]] && { [[ $x == *'<operation>create<'* ]] && touch products/insight/tacdebug/$f || rm -f products/insight/tacdebug/$f; } &&
      print "<root><code>0</code><description/></root>" || print "<root><code>-1</code><description>bad file name</description></root>" ;;
  *) fail "unsupported: $1" ;;
esac
