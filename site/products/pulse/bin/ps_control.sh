#!/bin/ksh
# The alerts' control script (-t FP or PUSNM the focal point, PUPNT the sampling point); the infra one serves it from the root.
PSIN_FOLDER=pulse exec ./infra/bin/ps_control.sh "$@"
