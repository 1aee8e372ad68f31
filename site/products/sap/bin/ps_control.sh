#!/bin/ksh
# The sap focal point's control script (-t FP); the infra one serves it from the root.
PSIN_FOLDER=sap exec ./infra/bin/ps_control.sh "$@"
