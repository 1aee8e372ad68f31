package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Flags of a pool list call.
 * Each flag is one bit, so flags combine with a bitwise or.
 */
public class SYMAPI_POOLLIST_FLAGS_T extends ApiConst {
	public static final SYMAPI_POOLLIST_FLAGS_T SYMAPI_POOLLIST_FLG_NA = new SYMAPI_POOLLIST_FLAGS_T("SYMAPI_POOLLIST_FLG_NA", 0x0);

	private SYMAPI_POOLLIST_FLAGS_T(String name, long value) {
		super(name, value);
	}
}
