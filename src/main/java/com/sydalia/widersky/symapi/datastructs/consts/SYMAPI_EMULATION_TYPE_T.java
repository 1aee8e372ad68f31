package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Emulation types of a Symmetrix device.
 * Values follow the declaration order from 1; a value the native API reports that has no
 * constant here is still carried, under its number as name.
 */
public class SYMAPI_EMULATION_TYPE_T extends ApiConst {
	public static final SYMAPI_EMULATION_TYPE_T SYMAPI_EMULATION_VAULT_DEVICE = new SYMAPI_EMULATION_TYPE_T("SYMAPI_EMULATION_VAULT_DEVICE", 1);

	private static final SYMAPI_EMULATION_TYPE_T[] VALUES = {SYMAPI_EMULATION_VAULT_DEVICE};

	/**
	 * An empty value (0); callers use it to reach getEnum.
	 */
	public SYMAPI_EMULATION_TYPE_T() {
		this("0", 0);
	}

	private SYMAPI_EMULATION_TYPE_T(String name, long value) {
		super(name, value);
	}

	/**
	 * The constant for a value as the native API reports it.
	 */
	public SYMAPI_EMULATION_TYPE_T getEnum(long value) {
		SYMAPI_EMULATION_TYPE_T found = find(VALUES, value);
		return (found != null) ? found : new SYMAPI_EMULATION_TYPE_T(String.valueOf(value), value);
	}
}
