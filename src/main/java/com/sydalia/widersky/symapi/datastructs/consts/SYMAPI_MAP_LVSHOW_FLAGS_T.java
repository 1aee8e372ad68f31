package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Flags of a logical volume show call.
 * Each flag is one bit, so flags combine with a bitwise or.
 */
public class SYMAPI_MAP_LVSHOW_FLAGS_T extends ApiConst {
	public static final SYMAPI_MAP_LVSHOW_FLAGS_T SYMAPI_LVSHOW_EXTENTS_EXPAND = new SYMAPI_MAP_LVSHOW_FLAGS_T("SYMAPI_LVSHOW_EXTENTS_EXPAND", 0x1);
	public static final SYMAPI_MAP_LVSHOW_FLAGS_T SYMAPI_LVSHOW_NO_EXTENTS = new SYMAPI_MAP_LVSHOW_FLAGS_T("SYMAPI_LVSHOW_NO_EXTENTS", 0x2);

	private SYMAPI_MAP_LVSHOW_FLAGS_T(String name, long value) {
		super(name, value);
	}
}
