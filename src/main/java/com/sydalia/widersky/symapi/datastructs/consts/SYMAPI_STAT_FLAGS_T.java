package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Flags of a statistics call.
 * Each flag is one bit, so flags combine with a bitwise or.
 */
public class SYMAPI_STAT_FLAGS_T extends ApiConst {
	public static final SYMAPI_STAT_FLAGS_T SYMAPI_STAT_FLAG_NO_IMPLICIT_GETSTAT = new SYMAPI_STAT_FLAGS_T("SYMAPI_STAT_FLAG_NO_IMPLICIT_GETSTAT", 0x1);

	private SYMAPI_STAT_FLAGS_T(String name, long value) {
		super(name, value);
	}
}
