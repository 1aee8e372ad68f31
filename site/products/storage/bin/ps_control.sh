#!/bin/ksh
# The storage agent's control script (-t STCOL); the infra one serves it from the root.
PSIN_FOLDER=storage exec ./infra/bin/ps_control.sh "$@"
