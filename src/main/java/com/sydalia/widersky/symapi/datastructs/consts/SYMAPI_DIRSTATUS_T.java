package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Status of a Symmetrix director; the raw value is kept as reported.
 */
public class SYMAPI_DIRSTATUS_T extends ApiConst {
	/**
	 * An empty value (0); callers use it to reach getEnum.
	 */
	public SYMAPI_DIRSTATUS_T() {
		this("0", 0);
	}

	private SYMAPI_DIRSTATUS_T(String name, long value) {
		super(name, value);
	}

	/**
	 * Wraps a value as the native API reports it.
	 */
	public SYMAPI_DIRSTATUS_T getEnum(long value) {
		return new SYMAPI_DIRSTATUS_T(String.valueOf(value), value);
	}
}
