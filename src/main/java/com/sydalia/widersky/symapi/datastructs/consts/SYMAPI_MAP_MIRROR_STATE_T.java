package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * States of a logical volume mirror.
 */
public class SYMAPI_MAP_MIRROR_STATE_T extends ApiConst {
	public static final SYMAPI_MAP_MIRROR_STATE_T SYMAPI_MIRROR_STATE_ENABLED = new SYMAPI_MAP_MIRROR_STATE_T("SYMAPI_MIRROR_STATE_ENABLED", 1);

	private SYMAPI_MAP_MIRROR_STATE_T(String name, long value) {
		super(name, value);
	}
}
