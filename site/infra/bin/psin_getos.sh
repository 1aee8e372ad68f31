#!/bin/ksh
# Prints this machine's operating system as the <get-os> document that GetOs reads.
# Run by the in-get-os service and by the installer (with -noread -thin, which change nothing here).
bits=$(getconf LONG_BIT 2>/dev/null || echo 64)
cpu=$(grep -c '^processor' /proc/cpuinfo 2>/dev/null || echo 1)
core=$(nproc 2>/dev/null || echo "$cpu")
vm=0
grep -q '^flags.* hypervisor' /proc/cpuinfo 2>/dev/null && vm=1
libc=$(getconf GNU_LIBC_VERSION 2>/dev/null | awk '{print $2}')
release=$(uname -r)
z=$(date +%z); (( tz = ${z:0:1}1 * (10#${z:1:2} * 3600 + 10#${z:3:2} * 60) ))
dst=0; [[ $z != "$(date -d "$(date +%Y)-01-01" +%z)" ]] && dst=1
echo "<get-os>"
echo "<flavor>Unix</flavor>"
echo "<os>$(uname -s)</os>"
echo "<version>${release%%.*}</version>"
echo "<release>$(echo "$release" | cut -d. -f2)</release>"
echo "<model>$(uname -m)</model>"
echo "<bits>$bits</bits>"
echo "<libc-version>$libc</libc-version>"
echo "<cpu>$cpu</cpu>"
echo "<core>$core</core>"
echo "<vm>$vm</vm>"
echo "<hostname>$(hostname)</hostname>"
echo "<time-zone-diff-sec>$tz</time-zone-diff-sec>"
echo "<day-light>$dst</day-light>"
echo "</get-os>"
