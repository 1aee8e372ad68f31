/*
 * Kinds of entry properties a unit can carry, as tested by StsUnit.isType.
 */
package com.sydalia.infra.sts.core;

public enum StsEntryPropertiesType
{
	INSTANCE,
	ENVIRONMENT,
	DICTIONARY,
	ALERTS;
}
