package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Types of Symmetrix device pools.
 */
public class SYMAPI_POOLTYPE_T extends ApiConst {
	public static final SYMAPI_POOLTYPE_T SYMAPI_POOLTYPE_TP_DATA = new SYMAPI_POOLTYPE_T("SYMAPI_POOLTYPE_TP_DATA", 1);

	private SYMAPI_POOLTYPE_T(String name, long value) {
		super(name, value);
	}
}
