package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Kinds of object a data file identifies as.
 */
public class SYMAPI_IDENTIFY_TYPE_T extends ApiConst {
	public static final SYMAPI_IDENTIFY_TYPE_T SYMAPI_IDENTIFY_LVOL = new SYMAPI_IDENTIFY_TYPE_T("SYMAPI_IDENTIFY_LVOL", 1);

	private SYMAPI_IDENTIFY_TYPE_T(String name, long value) {
		super(name, value);
	}
}
