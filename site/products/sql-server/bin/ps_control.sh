#!/bin/ksh
# The sql-server focal point's control script (-t FP); the infra one serves it from the root.
PSIN_FOLDER=sql-server exec ./infra/bin/ps_control.sh "$@"
