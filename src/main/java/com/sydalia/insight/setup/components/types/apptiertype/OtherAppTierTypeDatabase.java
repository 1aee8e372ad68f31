/*
 * Database app-tier type, registered under code "DB" with no synonyms.
 */
package com.sydalia.insight.setup.components.types.apptiertype;

public class OtherAppTierTypeDatabase extends OtherAppTierType
{
	public OtherAppTierTypeDatabase()
	{
		super("DB");
	}
}
