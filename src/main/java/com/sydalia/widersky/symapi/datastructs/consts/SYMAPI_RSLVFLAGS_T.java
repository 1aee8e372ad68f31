package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Flags of an object resolve call.
 * Each flag is one bit, so flags combine with a bitwise or.
 */
public class SYMAPI_RSLVFLAGS_T extends ApiConst {
	public static final SYMAPI_RSLVFLAGS_T SYMAPI_RSLVFLAGS_EXTENTS_EXPND = new SYMAPI_RSLVFLAGS_T("SYMAPI_RSLVFLAGS_EXTENTS_EXPND", 0x1);
	public static final SYMAPI_RSLVFLAGS_T SYMAPI_RSLVFLAGS_NO_EXTENTS = new SYMAPI_RSLVFLAGS_T("SYMAPI_RSLVFLAGS_NO_EXTENTS", 0x2);

	private SYMAPI_RSLVFLAGS_T(String name, long value) {
		super(name, value);
	}
}
