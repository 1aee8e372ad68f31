package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Layouts of a logical volume.
 */
public class SYMAPI_MAP_LV_CONFIG_T extends ApiConst {
	public static final SYMAPI_MAP_LV_CONFIG_T SYMAPI_LV_CFG_STRIPED = new SYMAPI_MAP_LV_CONFIG_T("SYMAPI_LV_CFG_STRIPED", 1);
	public static final SYMAPI_MAP_LV_CONFIG_T SYMAPI_LV_CFG_MIRROR_STRIPED = new SYMAPI_MAP_LV_CONFIG_T("SYMAPI_LV_CFG_MIRROR_STRIPED", 2);

	private SYMAPI_MAP_LV_CONFIG_T(String name, long value) {
		super(name, value);
	}
}
