#!/bin/ksh
# The foresight focal point's control script (-t FP); the infra one serves it from the root.
PSIN_FOLDER=foresight exec ./infra/bin/ps_control.sh "$@"
