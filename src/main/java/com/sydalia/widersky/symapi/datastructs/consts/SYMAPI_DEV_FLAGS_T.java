package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Parameter flags of a Symmetrix device.
 * Each flag is one bit, so flags combine with a bitwise or.
 */
public class SYMAPI_DEV_FLAGS_T extends ApiConst {
	public static final SYMAPI_DEV_FLAGS_T SYMAPI_DEVFLAG_SFS_DEVICE = new SYMAPI_DEV_FLAGS_T("SYMAPI_DEVFLAG_SFS_DEVICE", 0x1);

	/**
	 * An empty value (0); callers use it to reach getEnum.
	 */
	public SYMAPI_DEV_FLAGS_T() {
		this("0", 0);
	}

	private SYMAPI_DEV_FLAGS_T(String name, long value) {
		super(name, value);
	}

	/**
	 * Wraps a flag mask as the native API reports it.
	 */
	public SYMAPI_DEV_FLAGS_T getEnum(long flags) {
		return new SYMAPI_DEV_FLAGS_T(String.valueOf(flags), flags);
	}

	public boolean IsSYMAPI_DEVFLAG_SFS_DEVICE() {
		return (getLong() & SYMAPI_DEVFLAG_SFS_DEVICE.getLong()) != 0;
	}
}
