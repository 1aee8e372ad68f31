#!/bin/ksh
# The db2 focal point's control script (-t FP); the infra one serves it from the root.
PSIN_FOLDER=db2 exec ./infra/bin/ps_control.sh "$@"
