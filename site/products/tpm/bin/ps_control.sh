#!/bin/ksh
# The tpm focal point's control script (-t FP); the infra one serves it from the root.
PSIN_FOLDER=tpm exec ./infra/bin/ps_control.sh "$@"
