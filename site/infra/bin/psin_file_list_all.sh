#!/bin/sh
# Site stand-in for the native file service's recursive list (message in-file-list-all of
# FilesHandler, which the registry merge of an attach asks of the proxy): reads the <file-list-all>
# request on stdin and answers '1' followed by the path of every file under its <file-name> folder,
# one a line (none when the folder does not exist); named pipes are left out when <ignore-pipes> is
# true.
req=$(tr -d '\r\n')
dir=$(printf '%s' "$req" | sed -n 's:.*<file-name>\([^<]*\)</file-name>.*:\1:p')
pipes=$(printf '%s' "$req" | sed -n 's:.*<ignore-pipes>\([^<]*\)</ignore-pipes>.*:\1:p')
if [ -z "$dir" ]; then
  printf '0no folder in the request'
  exit 0
fi
printf '1'
[ -d "$dir" ] || exit 0
if [ "$pipes" = "true" ]; then find "$dir" -type f; else find "$dir" ! -type d; fi
