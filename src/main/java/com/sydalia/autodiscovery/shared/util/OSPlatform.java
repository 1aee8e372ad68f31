/*
 * Describes an operating system by a free-form type string, a version, a bit count and a flavor
 * enum. setOSFlavor derives the flavor from an OS name through translateOSNameToFlavor, the static
 * getOSFlavorDescription maps a flavor back to a display name, and toString joins all four values.
 * The copy constructor copies each field from another instance.
 */
package com.sydalia.autodiscovery.shared.util;

import com.sydalia.shared.util.string.EnhancedString;

/**
 * This class represents the os platform
 *
 */
public class OSPlatform {

    private String m_osType;
    private String m_version;
    /**
     * Stays 0 until setNumOfBits is called.
     */
    private int m_numOfBits;
    /**
     * Null before setOSFlavor is called, and also after it when the name matches none of the
     * searched substrings.
     */
    private OSFlavor m_osFlavor;

    public enum OSFlavor {

        HP, LINUX, SUN, OSF1, AIX, WINDOWS
    }

    public OSPlatform(String osType) {
        m_osType = osType;
    }

    public OSPlatform(OSPlatform osPlatform) {
        this(osPlatform.getOSType());

        m_version = osPlatform.getVersion();
        m_numOfBits = osPlatform.getNumOfBits();
        m_osFlavor = osPlatform.getOSFlavor();
    }

    public void setOSType(String osType) {
        m_osType = osType;
    }

    public String getOSType() {
        return m_osType;
    }

    public static String getOSFlavorDescription(OSFlavor flavor) {

        String rc;
        // A null flavor makes this switch throw NullPointerException, so callers must check for
        // null first, as toString does.
        switch (flavor) {
            case HP:
                rc = "HP-UX";
                break;
            case SUN:
                rc = "SunOS";
                break;
            case OSF1:
                rc = "OSF1";
                break;
            case AIX:
                rc = "AIX";
                break;
            case LINUX:
                rc = "Linux";
                break;
            case WINDOWS:
                rc = "Windows";
                break;
            default:
                rc = "N/A";
                break;
        }
        return rc;
    }

    public OSFlavor getOSFlavor() {
        return m_osFlavor;
    }

    public void setOSFlavor(String osName) {
        m_osFlavor = translateOSNameToFlavor(osName);
    }

    /**
     * Throws NullPointerException while no flavor is set, since the static overload switches on
     * the value.
     */
    public String getOSFlavorDescription() {
        return getOSFlavorDescription(m_osFlavor);
    }

    /**
     * translateOSNameToFlavor - translate the given OS name to OS flavor
     *
     * @param osName the given os name
     * @return OS flavor
     */
    public static OSFlavor translateOSNameToFlavor(String osName) {
        // Substrings are tested in this order and the first hit wins, so "SunOS" gives SUN,
        // "HP-UX" gives HP, and a name holding both "linux" and "hp" gives LINUX.
        String loweredOsName = EnhancedString.lower(osName);
        OSFlavor rc;
        if (loweredOsName.indexOf("aix") >= 0) {
            rc = OSFlavor.AIX;
        } else if (loweredOsName.indexOf("linux") >= 0) {
            rc = OSFlavor.LINUX;
        } else if (loweredOsName.indexOf("sun") >= 0) {
            rc = OSFlavor.SUN;
        } else if (loweredOsName.indexOf("hp") >= 0) {
            rc = OSFlavor.HP;
        } else if (loweredOsName.indexOf("osf1") >= 0) {
            rc = OSFlavor.OSF1;
        } else if (loweredOsName.indexOf("windows") >= 0) {
            rc = OSFlavor.WINDOWS;
        } else {
            // An unrecognized name, such as "freebsd", yields null rather than an exception.
            rc = null;
        }

        return rc;
    }

    public int getNumOfBits() {
        return m_numOfBits;
    }

    public void setNumOfBits(int numOfBits) {
        m_numOfBits = numOfBits;
    }

    public String getVersion() {
        return m_version;
    }

    public void setVersion(String version) {
        m_version = version;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OSType:"+m_osType);
        sb.append(" OSVersion:"+m_version);
        // A platform with no recognised flavor is shown as N/A.
        sb.append(" OSFlavor:"+(m_osFlavor == null ? "N/A" : getOSFlavorDescription(m_osFlavor)));
        sb.append(" OSBits:"+m_numOfBits);

        return sb.toString();
    }
}
