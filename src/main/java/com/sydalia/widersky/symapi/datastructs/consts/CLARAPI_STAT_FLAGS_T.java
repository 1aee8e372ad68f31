package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Flags of a CLARiiON statistics call.
 * Each flag is one bit, so flags combine with a bitwise or.
 */
public class CLARAPI_STAT_FLAGS_T extends ApiConst {
	public static final CLARAPI_STAT_FLAGS_T CLARAPI_STAT_FLAGS_NONE = new CLARAPI_STAT_FLAGS_T("CLARAPI_STAT_FLAGS_NONE", 0x0);
	public static final CLARAPI_STAT_FLAGS_T CLARAPI_STAT_FLAGS_IMPLICIT_STATGET = new CLARAPI_STAT_FLAGS_T("CLARAPI_STAT_FLAGS_IMPLICIT_STATGET", 0x1);

	private CLARAPI_STAT_FLAGS_T(String name, long value) {
		super(name, value);
	}
}
