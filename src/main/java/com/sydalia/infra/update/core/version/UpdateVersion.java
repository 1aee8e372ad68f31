/*
 * Parses a dotted version string into one comparable integer, major*10000 + minor*100 + release,
 * and keeps the original text for display and XML. All comparisons, equality and hashing use that
 * integer only. The integer can be stepped up or down, and the text is rebuilt from it.
 */
package com.sydalia.infra.update.core.version;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

public class UpdateVersion implements Cloneable
{
	private static final String ELEMENT_VERSION = "version";
	private String m_version;
	private int m_versionInternal;
	
	public UpdateVersion(String version) throws PssInternalException
	{
		m_version = version;
		
		String leftSide = m_version;
		
		String major = getUntilDot(leftSide);
		leftSide = leftSide.substring(major.length() + 1);
		String minor = getUntilDot(leftSide);
		leftSide = leftSide.substring(minor.length() + 1);
		
		if (leftSide.contains("."))
			leftSide = getUntilDot(leftSide);

		String release = leftSide;
		
		// Every part must be non-empty and all digits, so "3..1" or "3.x.1" throws with the full
		// original string.
		validateVersionPart(major);
		validateVersionPart(minor);
		validateVersionPart(release);

		// Minor and release each take two decimal places of the result.
		m_versionInternal = Integer.parseInt(major) * 10000 + Integer.parseInt(minor) * 100 + Integer.parseInt(release);
	}
	
	private void validateVersionPart(String versionPart) throws PssInternalException
	{
		if ((versionPart.length() <= 0) || (new EnhancedString(versionPart).isDigits() == false))
		{
			throw new InfraException(null, "invalid version specified " + m_version);
		}
	}

	private String getUntilDot(String leftSide) throws PssInternalException
	{
		int dot = leftSide.indexOf(".");
		if (dot == -1)
		{
			throw new InfraException(null, "invalid version specified " + m_version);
		}
		return leftSide.substring(0, dot);
	}

	public String toString()
	{
		return m_version;
	}
	
	public Element toXml()
	{
		Element version = new Element(ELEMENT_VERSION);
		version.setText(m_version);
		return version;
	}
	
	public boolean isHigherThan(UpdateVersion other)
	{
		return m_versionInternal > other.m_versionInternal;
	}

	public boolean isHigherOrEqualThan(UpdateVersion other)
	{
		return m_versionInternal >= other.m_versionInternal;
	}
	
	public boolean isLowerThan(UpdateVersion other)
	{
		return m_versionInternal < other.m_versionInternal;
	}

	public boolean isLowerOrEqualThan(UpdateVersion other)
	{
		return m_versionInternal <= other.m_versionInternal;
	}

	public int hashCode()
	{
		return m_versionInternal;
	}
	
	public boolean equals(Object other)
	{
		// Texts differing only in leading zeros are equal: "3.02.1" and "3.2.1" both give 30201.
		return other instanceof UpdateVersion && equals((UpdateVersion) other);
	}
	
	public boolean equals(UpdateVersion other)
	{
		return m_versionInternal == other.m_versionInternal;
	}

	public void increment()
	{
		m_versionInternal++;
		// The text is rebuilt from the number, so a fourth part or leading zeros in the original
		// are lost. For example, 3.2.99 plus one is 30300, which becomes "3.3.0".
		recalculateByInternal();
	}
	
	public void decrease()
	{
		m_versionInternal--;
		recalculateByInternal();
	}

	private void recalculateByInternal()
	{
		int major = m_versionInternal / 10000;
		// For 30215: major 3, minor 302 - 300 = 2, release 30215 - 200 - 30000 = 15.
		int minor = m_versionInternal / 100 - major * 100;
		int release = m_versionInternal - minor * 100 - major * 10000;
		m_version = major + "." + minor + "." + release;
	}

	// positive if this version is higher than the other, negative if lower, 0 if equal
	public int compareTo(UpdateVersion other)
	{
		return m_versionInternal - other.m_versionInternal;
	}

	public UpdateVersion deepClone() throws PssInternalException 
	{
		try 
		{
			// Both fields are an int and an immutable String, so the field-by-field clone is
			// independent of the source.
			return (UpdateVersion) clone();
		} 
		catch (Exception e) 
		{
			throw new InfraException(e, "clone error");
		}
	}
}
