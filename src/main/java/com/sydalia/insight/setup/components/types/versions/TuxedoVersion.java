/*
 * A Code for one Tuxedo version whose ordering compares code strings character by character, so
 * "10" precedes "9". Resource keys use the TUXEDO_VERSION_ prefix.
 */
package com.sydalia.insight.setup.components.types.versions;

import com.sydalia.shared.util.collection.Code;

public class TuxedoVersion extends Code implements Comparable<TuxedoVersion>
{
	public TuxedoVersion(String code)
	{
		super(code);
	}

	@Override
	public int compareTo(TuxedoVersion other)
	{
		return getCode().compareTo(other.getCode());
	}
	
	@Override
	protected String getResourceTextPrefix()
	{
		return "TUXEDO_VERSION_";
	}

}
