/*
 * Base type for smart-link application codes; it passes the given code string straight to Code.
 */
package com.sydalia.insight.smartlink.application;

import com.sydalia.shared.util.collection.Code;

public class SmartLinkApplicationCode extends Code
{
	public SmartLinkApplicationCode(String code)
	{
		super(code);
	}
}
