/*
 * Protocol type registered under code "normal" with no synonyms.
 */
package com.sydalia.insight.setup.components.types.protocoltype;

public class OtherProtocolTypeOther extends OtherProtocolType
{
	public OtherProtocolTypeOther()
	{
		super("normal");
	}
}
