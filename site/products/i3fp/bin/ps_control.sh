#!/bin/ksh
# The framework server's control script (-t FP or MN); the infra one serves it from the root.
exec ./infra/bin/ps_control.sh "$@"
