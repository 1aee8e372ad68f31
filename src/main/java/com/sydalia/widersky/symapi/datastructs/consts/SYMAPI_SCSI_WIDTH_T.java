package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * SCSI bus width of a director or port; the raw value is kept as reported.
 */
public class SYMAPI_SCSI_WIDTH_T extends ApiConst {
	/**
	 * An empty value (0); callers use it to reach getEnum.
	 */
	public SYMAPI_SCSI_WIDTH_T() {
		this("0", 0);
	}

	private SYMAPI_SCSI_WIDTH_T(String name, long value) {
		super(name, value);
	}

	/**
	 * Wraps a value as the native API reports it.
	 */
	public SYMAPI_SCSI_WIDTH_T getEnum(long value) {
		return new SYMAPI_SCSI_WIDTH_T(String.valueOf(value), value);
	}
}
