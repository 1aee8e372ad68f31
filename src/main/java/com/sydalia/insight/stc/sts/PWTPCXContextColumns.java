/*
 * Column identifiers for context records, ending with the invocation path.
 */
package com.sydalia.insight.stc.sts;

public enum PWTPCXContextColumns
{
    TPCX_HASH,

    TPCX_DIM1_HV,
    TPCX_DIM2_HV,

	TPCX_CALLER_CONTEXT_HV,
	TPCX_ROOT_CONTEXT_HV,
	

	TPCX_INVOCATION_PATH
}
