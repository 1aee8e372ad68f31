#!/bin/ksh
# The pw focal point's control script (-t FP); the infra one serves it from the root.
PSIN_FOLDER=pw exec ./infra/bin/ps_control.sh "$@"
