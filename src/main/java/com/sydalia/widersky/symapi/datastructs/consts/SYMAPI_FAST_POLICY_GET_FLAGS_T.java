package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Flags of a FAST policy get call.
 * Each flag is one bit, so flags combine with a bitwise or.
 */
public class SYMAPI_FAST_POLICY_GET_FLAGS_T extends ApiConst {
	public static final SYMAPI_FAST_POLICY_GET_FLAGS_T SYMAPI_FAST_PL_GET_THIN = new SYMAPI_FAST_POLICY_GET_FLAGS_T("SYMAPI_FAST_PL_GET_THIN", 0x1);

	private SYMAPI_FAST_POLICY_GET_FLAGS_T(String name, long value) {
		super(name, value);
	}
}
