/*
 * Holds an operating-system version string, split into major and minor parts. The version can also
 * be turned into one long number for comparing. getValueWorker packs each dot-separated section
 * into four decimal digits, with dashes counted as dots. isHigherOrEqual pads both versions to the
 * same number of sections before comparing the packed values.
 */
package com.sydalia.infra.setup.core.types.os;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class OsVersion {
	private String m_version;
	private String m_major;
	private String m_minor;

	public OsVersion(String major,String minor) {
		m_major = major;
		m_minor = minor;
		// Two-part constructor: the raw text is rebuilt as "major.minor".
		m_version = major + "." + minor;
	}
	public boolean equals(Object other) {
		// Compares the raw text only, so "1.0" and "1.00" are not equal even though they have the
		// same numeric value.
		return ((OsVersion)other).m_version.equals(m_version);
	}
	public int hashCode() {
		return m_version.hashCode();
	}
	/**
	 * "10.15.7" gives major "10" and minor "15", with later sections kept only in the raw text.
	 * "5" gives major "5" and minor "0".
	 */
	public OsVersion(String version) {
		m_version = version;
		int position = m_version.indexOf('.');
		if ( position==-1 ) {
			m_major = m_version;
			m_minor = "0";
		}
		else {
			m_major = m_version.substring(0,position);
			String reminder = m_version.substring(position+1);
			position = reminder.indexOf('.');
			if ( position==-1 ) {
				m_minor = reminder;
			}
			else {
				m_minor = reminder.substring(0,position);
			}
		}
	}
	public String getMajor() {
		return m_major;
	}
	public int getMajorAsInteger() {
		// Throws NumberFormatException if the major part is not numeric.
		return Integer.parseInt(m_major);
	}
	public String getMinor() {
		return m_minor;
	}
	public int getMinorAsInteger() {
		return Integer.parseInt(m_minor);
	}
    public String getRaw() {
        return m_version;
    }
    public static OsVersion getByJavaProperty() {
		String version = System.getProperty("os.version");
		return new OsVersion(version);
    }
	public boolean isHigherOrEqual(OsVersion other) throws PssInternalException {
		// Both sides use the larger dot count, so the shorter version gets zero sections. For
		// "10.15" against "10.9.1" the count is 2, giving 1000150000 against 1000090001, so the
		// result is true.
		int dotCount = Math.max(getDotCount(),other.getDotCount());
	    if ( getValue(dotCount)>=other.getValue(dotCount) ) {
	    	return true;
	    }
	    return false;
	}
	private int getDotCount() {
		return new EnhancedString(getVersionWithDots()).count(".");
	}
	public long getValue() throws PssInternalException {
		return getValue(getDotCount());
	}
	public long getValue(int dotCount) throws PssInternalException {
        // Any parse failure, such as a section that is not a number, is reported as an
        // InfraException naming the raw version.
        try {
            return getValueWorker(getVersionWithDots(), dotCount);
		}
        catch (Exception e) {
            throw new InfraException(null,"error getting version value for "+m_version);
		}
	}
	private String getVersionWithDots() {
        // Dashes count as section separators, so "5.4-1" is read as "5.4.1".
        return new EnhancedString(m_version).replaceAll("-", ".");
	}
	private static long getValueWorker(String version,int dotCount) {
		int dotPosition = 0;
		long value = 0;
		// Each section takes four decimal digits, so the order is only exact while every section
		// stays below 10000.
		int factor = 10000; 
		for ( int section=0; section<dotCount+1; section++ ) {
			value = value * factor;
			// Once the string has no sections left, each remaining pass only multiplies by 10000,
			// so that section counts as 0.
			if ( dotPosition==-1 ) {
				continue;
			}
			int nextDotPosition = version.indexOf('.',dotPosition);
			String sectionValue;
			if ( nextDotPosition==-1 ) {
				sectionValue = version.substring(dotPosition);
			}
			else {
				sectionValue = version.substring(dotPosition,nextDotPosition);
			}
			dotPosition = nextDotPosition;
			if ( dotPosition!=-1 ) {
				dotPosition++;
			}
			int sectionValueInt = Integer.parseInt(sectionValue);
			value += sectionValueInt;
		}
		return value;
	}
	public String toString() {
		return m_version;
	}
}
