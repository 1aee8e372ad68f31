package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Storage processor selectors of a CLARiiON array.
 */
public class CLARAPI_SP_IDENT_T extends ApiConst {
	public static final CLARAPI_SP_IDENT_T CLARAPI_SP_IDENT_ALL = new CLARAPI_SP_IDENT_T("CLARAPI_SP_IDENT_ALL", 1);

	private CLARAPI_SP_IDENT_T(String name, long value) {
		super(name, value);
	}
}
