/*
 * Protocol type registered under code "ica" with no synonyms.
 */
package com.sydalia.insight.setup.components.types.protocoltype;

public class OtherProtocolTypeCitrix extends OtherProtocolType
{
	public OtherProtocolTypeCitrix()
	{
		super("ica");
	}
}
