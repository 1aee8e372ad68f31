package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Flags of a mapped device, telling which kind of array holds it.
 * Each flag is one bit, so flags combine with a bitwise or.
 */
public class SYMAPI_MAP_DEV_FLAGS_T extends ApiConst {
	public static final SYMAPI_MAP_DEV_FLAGS_T SYMAPI_MAP_DEVFLAG_SYMMETRIX_DEV = new SYMAPI_MAP_DEV_FLAGS_T("SYMAPI_MAP_DEVFLAG_SYMMETRIX_DEV", 0x1);
	public static final SYMAPI_MAP_DEV_FLAGS_T SYMAPI_MAP_DEVFLAG_CLARIION_DEV = new SYMAPI_MAP_DEV_FLAGS_T("SYMAPI_MAP_DEVFLAG_CLARIION_DEV", 0x2);

	private SYMAPI_MAP_DEV_FLAGS_T(String name, long value) {
		super(name, value);
	}

	public static boolean IsSYMAPI_MAP_DEVFLAG_SYMMETRIX_DEV(long flags) {
		return (flags & SYMAPI_MAP_DEVFLAG_SYMMETRIX_DEV.getLong()) != 0;
	}

	public static boolean IsSYMAPI_MAP_DEVFLAG_CLARIION_DEV(long flags) {
		return (flags & SYMAPI_MAP_DEVFLAG_CLARIION_DEV.getLong()) != 0;
	}
}
