/*
 * Integer rule type codes compared with == by the processors; NONE makes a token be dropped.
 */
package com.sydalia.ifweb.Shared.parametersCollection;

public interface RuleTypeEnum
{
	public static final int	COLLECTION_RULE_TYPE_NONE				= 1;
	public static final int	COLLECTION_RULE_TYPE_NAME_ONLY			= 2;
	public static final int	COLLECTION_RULE_TYPE_NAME_AND_VALUE		= 3;
}
