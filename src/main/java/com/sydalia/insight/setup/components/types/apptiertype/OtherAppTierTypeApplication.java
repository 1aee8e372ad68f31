/*
 * Application app-tier type, registered under code "AP" with no synonyms.
 */
package com.sydalia.insight.setup.components.types.apptiertype;

public class OtherAppTierTypeApplication extends OtherAppTierType
{
	public OtherAppTierTypeApplication()
	{
		super("AP");
	}
}
