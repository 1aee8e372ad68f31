#!/bin/ksh
# The web control script (-t FP the web focal point, WWWEB the web collector); the infra one serves it from the root.
PSIN_FOLDER=www exec ./infra/bin/ps_control.sh "$@"
