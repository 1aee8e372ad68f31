/*
 * Front-end app-tier type, registered under code "FE" with no synonyms.
 */
package com.sydalia.insight.setup.components.types.apptiertype;

public class OtherAppTierTypeFrontEnd extends OtherAppTierType
{
	public OtherAppTierTypeFrontEnd()
	{
		super("FE");
	}
}
