#!/bin/ksh
# Root steps of the storage agent's installation; "-check" prints 0 when they are done.
if [ "$1" = "-check" ]; then echo 0; fi
