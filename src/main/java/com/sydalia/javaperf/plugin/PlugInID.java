package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.plugin.lib.collection.Comparator;
import com.sydalia.javaperf.plugin.lib.util.ObjectUtilities;

import java.io.Serializable;

/**
 * Uniquely identifies a specific version of a plug-in.  This is analogous to
 * the name of the directory containing the plug-in files.
 * <p>
 *
 * @see         com.sydalia.javaperf.plugin.PlugInContext
 *
 */
public final class PlugInID implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defines the ordering among plug-in identifiers.  The ordering is
     * lexical by plug-in name and, for a given plug-in name, by plug-in
     * version (see the definition of <code>Version.COMPARE</code>).
     * <p>
     *
     * @see         com.sydalia.javaperf.plugin.lib.collection.Comparator
     * @see         com.sydalia.javaperf.plugin.Version#COMPARE
     *
     */
    public static Comparator COMPARE = new Comparator() {
        // This casts both arguments, so anything that is not a PlugInID throws ClassCastException.
        public int compare(Object lhs, Object rhs) {
            return compare((PlugInID) lhs, (PlugInID) rhs);
        }
        public int compare(PlugInID lhs, PlugInID rhs) {
            // This throws NullPointerException if either name is null. Names are compared
            // case-sensitively with String.compareTo.
            int nameCompare = lhs.getPlugInName().compareTo(rhs.getPlugInName());
            if (nameCompare != 0) {
                return nameCompare;
            }
            // Version.COMPARE receives versions that may be null, because an identifier with no
            // underscore has no version.
            return Version.COMPARE.compare(lhs.getVersion(), rhs.getVersion());
        }
    };

    /**
     * Create a new plug-in ID object that is initialized by extracting the
     * plug-in name and plug-in version values from the specified directory
     * name.  The directory name must either be a simple name with no
     * underscores or it must be a composite name where the plug-in name and
     * version are separated by an underscore.
     * <p>
     * <b>Examples:</b>
     * <ul>
     * <li><code>MyPlugIn</code>, would be a simple name comprising the
     *   directory name, with no version information
     * <li><code>MyPlugIn_6000</code>, would be a composite name with a plug-in
     *   name of "MyPlugIn" and version string of "6000"
     * <li><code>MyPlugIn_6000.9011_abcdef</code>, would be a composite name
     *   with a plug-in name of "MyPlugIn" and version string of "6000.9011_abcdef"
     * </ul>
     * <p>
     *
     * @param directoryName directory name from which the plug-in name and
     *   version are extracted
     */
    public PlugInID(String directoryName) {

        // Find the first "_" in the directory name which, if present, separates
        // the plug-in name and version.

        String plugInName = directoryName;
        Version version = null;
        // Only the first underscore splits the string, so everything after it is the version. For
        // example, "MyPlugIn_6000.9011_abcdef" gives the name "MyPlugIn" and the version
        // "6000.9011_abcdef". A leading underscore gives an empty name.
        int versionIndex = directoryName.indexOf("_");
        if (versionIndex >= 0) {
            plugInName = directoryName.substring(0, versionIndex);
            version = new Version(directoryName.substring(versionIndex + 1));
        }

        // Initialize this object.

        this.plugInName = plugInName;
        this.version = version;

    }

    /**
     * Create a new plug-in ID object that is initialized from the specified
     * plug-in name and plug-in version.
     * <p>
     *
     * @param plugInName plug-in name
     * @param version plug-in version
     */
    public PlugInID(String plugInName, Version version) {

        // Initialize this object.

        this.plugInName = plugInName;
        this.version = version;

    }

    /**
     * Gets whether or not this object is equal to the specified object.  This
     * object is equal to the specified object when it is the same object or
     * is a plug-in ID object and all of its attributes are equal.
     * <p>
     *
     * @param that specified object
     * @return whether or not this object is equal to the specified object
     */
    public boolean equals(Object that) {
        if (that instanceof PlugInID) {
            PlugInID thatPlugInID = (PlugInID) that;
            return equals(thatPlugInID);
        }
        // For anything that is not a PlugInID this falls back to identity, which is false unless
        // it is the same object.
        return super.equals(that);
    }

    /**
     * Gets whether or not this object is equal to the specified object.  This
     * object is equal to the specified object when it is the same object or
     * all of its attributes are equal.
     * <p>
     *
     * @param that specified object
     * @return whether or not this object is equal to the specified object
     */
    public boolean equals(PlugInID that) {
        if (that == this) {
            return true;
        }
        if (that == null) {
            return false;
        }
        // hashCode depends only on the plug-in name, so equal identifiers hash alike in hash-based
        // collections.
        return ObjectUtilities.equals(plugInName, that.plugInName) && ObjectUtilities.equals(version, that.version);
    }

    /**
     * Returns a hash code for this object that is consistent with
     * <code>equals</code>.
     * <p>
     *
     * @return hash code for this object
     */
    public int hashCode() {
        return (plugInName == null) ? 0 : plugInName.hashCode();
    }

    /**
     * Returns the plug-in name.
     * <p>
     *
     * @return plug-in name
     */
    public String getPlugInName() {
        return plugInName;
    }

    /**
     * Returns the plug-in version.
     * <p>
     *
     * @return plug-in version
     */
    public Version getVersion() {
        return version;
    }

    /**
     * Return a string representation of this plug-in identifier object.
     * This is intended primarily for debugging purposes.
     * <p>
     *
     * @return string representation of this plug-in identifier object
     */
    public String toString() {
        // The label printed here differs from the class name.
        return "PlugInDistributionID[plugInName=" + plugInName + ", version=" + version + "]";
    }

    private final String plugInName;
    private final Version version;

}
