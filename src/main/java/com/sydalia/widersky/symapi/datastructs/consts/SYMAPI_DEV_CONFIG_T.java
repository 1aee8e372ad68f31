package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Protection configurations of a Symmetrix device.
 * Values follow the declaration order from 1; a value the native API reports that has no
 * constant here is still carried, under its number as name.
 */
public class SYMAPI_DEV_CONFIG_T extends ApiConst {
	public static final SYMAPI_DEV_CONFIG_T SYMAPI_DC_UNPROTECTED = new SYMAPI_DEV_CONFIG_T("SYMAPI_DC_UNPROTECTED", 1);
	public static final SYMAPI_DEV_CONFIG_T SYMAPI_DC_MIRR_2 = new SYMAPI_DEV_CONFIG_T("SYMAPI_DC_MIRR_2", 2);
	public static final SYMAPI_DEV_CONFIG_T SYMAPI_DC_RAID_S_MIRR = new SYMAPI_DEV_CONFIG_T("SYMAPI_DC_RAID_S_MIRR", 3);
	public static final SYMAPI_DEV_CONFIG_T SYMAPI_DC_RAID5 = new SYMAPI_DEV_CONFIG_T("SYMAPI_DC_RAID5", 4);
	public static final SYMAPI_DEV_CONFIG_T SYMAPI_DC_RAID6 = new SYMAPI_DEV_CONFIG_T("SYMAPI_DC_RAID6", 5);
	public static final SYMAPI_DEV_CONFIG_T SYMAPI_DC_SPARE = new SYMAPI_DEV_CONFIG_T("SYMAPI_DC_SPARE", 6);
	public static final SYMAPI_DEV_CONFIG_T SYMAPI_DC_TDEV = new SYMAPI_DEV_CONFIG_T("SYMAPI_DC_TDEV", 7);

	private static final SYMAPI_DEV_CONFIG_T[] VALUES = {SYMAPI_DC_UNPROTECTED, SYMAPI_DC_MIRR_2, SYMAPI_DC_RAID_S_MIRR, SYMAPI_DC_RAID5, SYMAPI_DC_RAID6, SYMAPI_DC_SPARE, SYMAPI_DC_TDEV};

	/**
	 * An empty value (0); callers use it to reach getEnum.
	 */
	public SYMAPI_DEV_CONFIG_T() {
		this("0", 0);
	}

	private SYMAPI_DEV_CONFIG_T(String name, long value) {
		super(name, value);
	}

	/**
	 * The constant for a value as the native API reports it.
	 */
	public SYMAPI_DEV_CONFIG_T getEnum(long value) {
		SYMAPI_DEV_CONFIG_T found = find(VALUES, value);
		return (found != null) ? found : new SYMAPI_DEV_CONFIG_T(String.valueOf(value), value);
	}
}
