package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Director types of a Symmetrix array.
 * Values follow the declaration order from 1; a value the native API reports that has no
 * constant here is still carried, under its number as name.
 */
public class SYMAPI_DIRTYPE_T extends ApiConst {
	public static final SYMAPI_DIRTYPE_T SYMAPI_DIRTYPE_SCSI = new SYMAPI_DIRTYPE_T("SYMAPI_DIRTYPE_SCSI", 1);
	public static final SYMAPI_DIRTYPE_T SYMAPI_DIRTYPE_DISK = new SYMAPI_DIRTYPE_T("SYMAPI_DIRTYPE_DISK", 2);
	public static final SYMAPI_DIRTYPE_T SYMAPI_DIRTYPE_R1 = new SYMAPI_DIRTYPE_T("SYMAPI_DIRTYPE_R1", 3);
	public static final SYMAPI_DIRTYPE_T SYMAPI_DIRTYPE_R2 = new SYMAPI_DIRTYPE_T("SYMAPI_DIRTYPE_R2", 4);
	public static final SYMAPI_DIRTYPE_T SYMAPI_DIRTYPE_ESCON = new SYMAPI_DIRTYPE_T("SYMAPI_DIRTYPE_ESCON", 5);
	public static final SYMAPI_DIRTYPE_T SYMAPI_DIRTYPE_FIBRECHANNEL = new SYMAPI_DIRTYPE_T("SYMAPI_DIRTYPE_FIBRECHANNEL", 6);
	public static final SYMAPI_DIRTYPE_T SYMAPI_DIRTYPE_FICON = new SYMAPI_DIRTYPE_T("SYMAPI_DIRTYPE_FICON", 7);
	public static final SYMAPI_DIRTYPE_T SYMAPI_DIRTYPE_RDF_B = new SYMAPI_DIRTYPE_T("SYMAPI_DIRTYPE_RDF_B", 8);
	public static final SYMAPI_DIRTYPE_T SYMAPI_DIRTYPE_GIGE = new SYMAPI_DIRTYPE_T("SYMAPI_DIRTYPE_GIGE", 9);
	public static final SYMAPI_DIRTYPE_T SYMAPI_DIRTYPE_BCS = new SYMAPI_DIRTYPE_T("SYMAPI_DIRTYPE_BCS", 10);
	public static final SYMAPI_DIRTYPE_T SYMAPI_DIRTYPE_CHANNEL = new SYMAPI_DIRTYPE_T("SYMAPI_DIRTYPE_CHANNEL", 11);

	private static final SYMAPI_DIRTYPE_T[] VALUES = {SYMAPI_DIRTYPE_SCSI, SYMAPI_DIRTYPE_DISK, SYMAPI_DIRTYPE_R1, SYMAPI_DIRTYPE_R2, SYMAPI_DIRTYPE_ESCON, SYMAPI_DIRTYPE_FIBRECHANNEL, SYMAPI_DIRTYPE_FICON, SYMAPI_DIRTYPE_RDF_B, SYMAPI_DIRTYPE_GIGE, SYMAPI_DIRTYPE_BCS, SYMAPI_DIRTYPE_CHANNEL};

	/**
	 * An empty value (0); callers use it to reach getEnum.
	 */
	public SYMAPI_DIRTYPE_T() {
		this("0", 0);
	}

	private SYMAPI_DIRTYPE_T(String name, long value) {
		super(name, value);
	}

	/**
	 * The constant for a value as the native API reports it.
	 */
	public SYMAPI_DIRTYPE_T getEnum(long value) {
		SYMAPI_DIRTYPE_T found = find(VALUES, value);
		return (found != null) ? found : new SYMAPI_DIRTYPE_T(String.valueOf(value), value);
	}
}
