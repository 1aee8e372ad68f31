/*
 * Holds one set of file-transfer settings (source and destination path, data and stamp postfixes,
 * a per-folder file limit and a delete-only flag) and gives these sets an order. The fields are
 * set only by the constructors and only read by the getters. compare walks the fields in a fixed
 * order, lets the first difference decide, and maps the result to -1, 0 or 1, with -2 when an
 * exception is raised inside its try block.
 */
package com.sydalia.shared.util.harvester;

import java.util.Comparator;

public class HarvestProperties implements Comparator<Object>
{
    private String m_sourcePath;
    private String m_destinationPath;
    private String m_dataPostfix;
    private String m_stampPostfix;
    private int m_maxFilesInFolder;
    private boolean m_nonUpgradedServerDeleteOnly;

    /**
     * All fields stay null, 0 or false here, so comparing such an instance throws
     * NullPointerException on the first path and compare returns -2.
     */
    public HarvestProperties()
    {
        
    }

    public HarvestProperties(String sourcePath, String destinationPath, String dataPostfix, String stampPostfix, int maxFilesInFolder, boolean nonUpgradedServerDeleteOnly)
    {
        m_sourcePath = sourcePath;
        m_destinationPath = destinationPath;
        m_dataPostfix = dataPostfix;
        m_stampPostfix = stampPostfix;
        m_maxFilesInFolder = maxFilesInFolder;
        m_nonUpgradedServerDeleteOnly = nonUpgradedServerDeleteOnly;
    }

    /**
     * Delegates with the delete-only flag set to false.
     */
    public HarvestProperties(String sourcePath, String destinationPath, String dataPostfix, String stampPostfix, int maxFilesInFolder)
    {
        this(sourcePath, destinationPath, dataPostfix, stampPostfix, maxFilesInFolder, false);
    }


    public String getSourcePath()
    {
        return m_sourcePath;
    }

    public String getDestinationPath()
    {
        return m_destinationPath;
    }

    public String getDataPostfix()
    {
        return m_dataPostfix;
    }

    public String getStampPostfix()
    {
        return m_stampPostfix;
    }

    public int getMaxFilesInFolder()
    {
        return m_maxFilesInFolder;
    }
    
    public boolean getNonUpgradedServerDeleteOnly()
    {
        return m_nonUpgradedServerDeleteOnly;
    }

    /**
     * The casts sit outside the try, so a non-HarvestProperties argument throws ClassCastException
     * to the caller instead of returning -2.
     */
    public int compare( Object prop_A, Object prop_B )
    {
        HarvestProperties hp_A = (HarvestProperties)prop_A;
        HarvestProperties hp_B = (HarvestProperties)prop_B;
        try
        {
            int retVal = hp_A.getSourcePath().compareTo( hp_B.getSourcePath() );
            if ( retVal == 0 )
            {
                retVal = hp_A.getDestinationPath().compareTo( hp_B.getDestinationPath() );
                if ( retVal == 0 )
                {
                    retVal = hp_A.getDataPostfix().compareTo( hp_B.getDataPostfix() );
                    if ( retVal == 0 )
                    {
                        retVal = hp_A.getStampPostfix().compareTo( hp_B.getStampPostfix() );
                        if ( retVal == 0 )
                        {
                            // The limits are compared as decimal strings, not as numbers: 10
                            // against 9 compares "10" with "9" and gives -1, because '1' sorts
                            // before '9'.
                            retVal = String.valueOf( hp_A.getMaxFilesInFolder() ).compareTo( String.valueOf( hp_B.getMaxFilesInFolder() ) );
                            if ( retVal == 0 )
                                retVal = Boolean.valueOf( hp_A.getNonUpgradedServerDeleteOnly() ).compareTo( Boolean.valueOf( hp_B.getNonUpgradedServerDeleteOnly() ) );
                        }
                    }
                }
            }

            // Only the sign of the String comparison is kept, so a string difference of 7 becomes
            // 1.
            if ( retVal == 0 )
                return 0;
            else if ( retVal >= 0 )
                return 1;
            else
                return -1;
        }
        catch( Exception e )
        {
            // Reached when a compared field or an argument is null, since the getter or compareTo
            // call then throws NullPointerException.
            return -2;
        }
    }
}
