package com.sydalia.oracle.setup.components.types.version;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * This class is the base class for all OracleVersions.
 */
public abstract class OracleVersion extends Code 
    implements Comparable<OracleVersion>
{
    /**
     * @return whether the version is supported
     */
    public abstract boolean isSupported();
    
    /**
     * Constructor
     * @param   versionNum - will be used to create Code instance
     * @throws PssInternalException - in case can't create super Code instance
     */
    protected OracleVersion(String versionNum)
        throws PssInternalException
    {
        // versionNum must be an integer string, because compareTo parses it.
        super(versionNum);
    }

    /**
     * Get text prefix
     * @return String
     */
    @Override
    protected String getResourceTextPrefix()
    {
        // Resource text keys are this prefix plus the code, e.g. "ORACLE_VERSION_110".
        return "ORACLE_VERSION_";
    }

    /**
     * Compare current version num to the specific version num.
     * @param oracleVersion the version to compare with
     * @return 0 if the versions are equal
     *         a positive value if this version is greater than the argument
     *         a negative value if this version is smaller than the argument
     */
    public int compareTo(OracleVersion oracleVersion)
    {
        // The comparison is by integer value, so "81" sorts before "100" even though it sorts
        // after it as a string.
        return new Integer(this.getCode()).compareTo(new Integer(oracleVersion.getCode()));
    }    
}
