#!/bin/ksh
# The listener's file services, run from the installation root by the CMD entries of IN.xml; the
# request XML comes on stdin (I3_XML_LEN bytes), a file's data after it. Paths are relative to the
# root and may not hold "..". Each action answers in the form its caller reads (FilesHandler,
# BaComm, HarvesterRequestor, RemoteFolder): XML with <error><code>0</code></error>, or a status
# byte ('1' for success) before the data.
xml=$(head -c ${I3_XML_LEN:-0} | tr -d '\r\n')
unent() { sed 's/&lt;/</g;s/&gt;/>/g;s/&quot;/"/g;s/&apos;/'"'"'/g;s/&amp;/\&/g'; }
val() { print -r -- "$xml" | sed -n "s:.*<$1>\([^<]*\)</$1>.*:\1:p" | unent; }
vals() { print -r -- "$xml" | grep -o "<$1>[^<]*</$1>" | sed "s:</*$1>::g" | unent; }
attr() { print -r -- "$xml" | sed -n "s:.* $1=\"\([^\"]*\)\".*:\1:p" | head -1 | unent; }
esc() { sed 's/&/\&amp;/g;s/</\&lt;/g;s/>/\&gt;/g'; }
error() { print "<error><code>$1</code><description>$(print -r -- "$2" | esc)</description></error>"; }
answer() { print "<root>$(error "$@")</root>"; }
safe() { [[ $1 != *..* ]] || { answer -1 "path not allowed ($1)"; exit; }; }
# <file-info> elements of the files under $1 (one level unless $2 is true), paths relative to $1,
# oldest first (newest first with $3 = -r)
infos() {
  find "$1" -mindepth 1 ${2:+-maxdepth 1} -printf '%T@\t%P\t%f\t%s\t%y\n' 2>/dev/null | sort -n $3 | while IFS='	' read -r t p f s y; do
    print "<file-info><file-path>$(print -r -- "$p" | esc)</file-path><file-name>$(print -r -- "$f" | esc)</file-name><file-size>$s</file-size><write-time>${t%.*}</write-time><is-directory>$([[ $y == d ]] && print true || print false)</is-directory><is-pipe>$([[ $y == p ]] && print true || print false)</is-pipe></file-info>"
  done
}
f=$(val file-name)
case "$1" in
  file-info)
    safe "$f"
    if [[ -e $f ]]; then set -- $(stat -c '%s %Y %F' "$f"); d=false; [[ $3 == directory ]] && d=true
    else set -- 0 0; d=false; fi
    print "<root>$(error 0)<file-info><file-name>$(print -r -- "$f" | esc)</file-name><file-size>$1</file-size><write-time>$2</write-time><is-directory>$d</is-directory></file-info></root>" ;;
  file-list)
    safe "$f"; [[ $(val recursive) == true ]] && r= || r=1
    print "<root>$(error 0)<file-list>$(infos "$f" $r)</file-list></root>" ;;
  file-list-all)
    safe "$f"; print -n 1
    if [[ $(val ignore-pipes) == true ]]; then find "$f" -type f; else find "$f" -type f -o -type p; fi ;;
  am-get-support)
    f=$(val support-file); safe "$f"
    [[ -f $f ]] && { print -n 1; cat "$f"; } || print -n "0file not found ($f)" ;;
  file-put)
    safe "$f"; mkdir -p "$(dirname "distribution/$f")"
    out=$(cat > "distribution/$f" 2>&1) && answer 0 || answer -1 "$out" ;;
  create-directory)
    d=$(val directory-name); safe "$d"; out=$(mkdir -p "$d" 2>&1) && answer 0 || answer -1 "$out" ;;
  delete-files|delete-files-recursive)
    flag=-f; [[ $1 == *recursive ]] && flag=-rf
    vals file-name | while read -r f; do safe "$f"; rm $flag "$f" || { answer -1 "cannot delete ($f)"; exit; }; done
    answer 0 ;;
  file-space)
    safe "$f"; set -- $(df -Pk "${f:-.}" | tail -1)
    print "<root>$(error 0)<disk-space><total>$2</total><available>$4</available></disk-space></root>" ;;
  file-extract)
    safe "$f"; m=$(val move-to-folder); safe "$m"; out=
    [[ $(val do-extract) == true ]] && out=$(unzip -oq "distribution/$f" -d . 2>&1) && touch "distribution/${f}_extracted"
    [[ -n $m && -z $out ]] && out=$(mkdir -p "$m" && mv "distribution/$f" "$m/" 2>&1)
    [[ -z $out ]] && answer 0 || answer 17539 "$out" ;;
  file-create-backup)
    b=$(attr backup-file); safe "$b"; mkdir -p distribution/backup; rm -f "distribution/backup/$b"
    vals file-name | while read -r f; do safe "$f"; [[ -e $f ]] && print -r -- "$f"; done | zip -q "distribution/backup/$b" -@ 2>/dev/null
    answer 0 ;;
  file-restore-backup)
    b=$(attr backup-file); safe "$b"
    out=$(unzip -oq "distribution/backup/$b" -d . 2>&1) && answer 0 || answer -1 "$out" ;;
  update-class-in-jar)
    j=$(val jar-file); c=$(val classes-path); safe "$j"; safe "$c"
    out=$(jar uf "$j" -C "$c" . 2>&1) && answer 0 || answer -1 "$out" ;;
  restrict-file-list)
    max=$(attr max-files-number); old=$(attr old-to-new)
    print "<root>"
    vals file-name | while read -r d; do
      safe "$d"; print "<file-list dir=\"$(print -r -- "$d" | esc)\">$(error 0)"
      infos "$d" 1 "$([[ $old != true ]] && print -- -r)" | grep '<is-directory>false' | head -n ${max:-1000000}
      print "</file-list>"
    done
    print "</root>" ;;
  get-configuration)  # the folder the framework server keeps (RemoteFolder), when this root can reach it
    d=products/i3fp/local_configuration/$(val folder); safe "$d"; o=-n; [[ $(val override) == true ]] && o=-f
    out=$(cp -R $o "$d"/. . 2>&1) && answer 0 || answer -1 "$out" ;;
  harvester)  # HarvesterRequestor: '000000', then a zip of the copy requests' files; then the deletes
    reqs() { print -r -- "$xml" | sed 's:</request>:</request>\n:g' | grep "type=\"$1\"" | sed -n 's:.*<file-name>\([^<]*\)</file-name>.*:\1:p' | unent; }
    print -n 000000
    z=$(mktemp -u).zip  # a file, so that each entry's header holds its size (SizedInputStream)
    reqs copy-remote-file | while read -r f; do [[ $f != *..* ]] && print -r -- "${f#./}"; done | zip -q $z -@ 2>/dev/null
    [[ -f $z ]] && cat $z; rm -f $z
    reqs delete-remote-file | while read -r f; do [[ $f != *..* ]] && rm -f "$f"; done ;;
  *) answer -1 "unsupported: $1" ;;
esac
