#!/bin/ksh
# The Insight control script (-t FP the focal point, ISOS the OS collector); the infra one serves it from the root.
PSIN_FOLDER=insight exec ./infra/bin/ps_control.sh "$@"
