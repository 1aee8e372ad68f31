package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Types of the hypers that make up a Symmetrix device.
 * Values follow the declaration order from 1; a value the native API reports that has no
 * constant here is still carried, under its number as name.
 */
public class SYMAPI_DEV_TYPE_T extends ApiConst {
	public static final SYMAPI_DEV_TYPE_T SYMAPI_DT_RAID_S_DATA = new SYMAPI_DEV_TYPE_T("SYMAPI_DT_RAID_S_DATA", 1);
	public static final SYMAPI_DEV_TYPE_T SYMAPI_DT_RAID_S_PARITY = new SYMAPI_DEV_TYPE_T("SYMAPI_DT_RAID_S_PARITY", 2);
	public static final SYMAPI_DEV_TYPE_T SYMAPI_DT_TDEV = new SYMAPI_DEV_TYPE_T("SYMAPI_DT_TDEV", 3);

	private static final SYMAPI_DEV_TYPE_T[] VALUES = {SYMAPI_DT_RAID_S_DATA, SYMAPI_DT_RAID_S_PARITY, SYMAPI_DT_TDEV};

	/**
	 * An empty value (0); callers use it to reach getEnum.
	 */
	public SYMAPI_DEV_TYPE_T() {
		this("0", 0);
	}

	private SYMAPI_DEV_TYPE_T(String name, long value) {
		super(name, value);
	}

	/**
	 * The constant for a value as the native API reports it.
	 */
	public SYMAPI_DEV_TYPE_T getEnum(long value) {
		SYMAPI_DEV_TYPE_T found = find(VALUES, value);
		return (found != null) ? found : new SYMAPI_DEV_TYPE_T(String.valueOf(value), value);
	}
}
