#!/bin/ksh
# The sybase focal point's control script (-t FP); the infra one serves it from the root.
PSIN_FOLDER=sybase exec ./infra/bin/ps_control.sh "$@"
