#!/bin/ksh
# The J2EE control script (-t JECOL the J2EE collector); the infra one serves it from the root.
PSIN_FOLDER=j2ee exec ./infra/bin/ps_control.sh "$@"
