#!/bin/ksh
# The oracle focal point's control script (-t FP); the infra one serves it from the root.
PSIN_FOLDER=oracle exec ./infra/bin/ps_control.sh "$@"
