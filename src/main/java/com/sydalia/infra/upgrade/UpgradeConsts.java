/*
 * Holds one shared string constant, the suffix used for success commit points.
 */
package com.sydalia.infra.upgrade;

public class UpgradeConsts
{
	public static final String COMMIT_POINT_SUCCESS_POSTFIX = "_success";
}
