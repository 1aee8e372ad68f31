/*
 * Records a sampling failure for an Indicator as a category code plus an optional description, and
 * keeps a global count of the objects that carry a description. createSamplingFailure compares
 * that count with a configurable cap and drops the description once the cap is reached. The
 * constructor counts only described objects and truncates long descriptions. dispose, reached
 * through release or finalizer, takes an object off the count at most once, so counted objects
 * must be released before the cap frees up. getCategoryString turns category codes into readable
 * messages for the two string renderings.
 */
package com.sydalia.pulse.pulsepoint.sampler;

import com.sydalia.pulse.pulseInfra.ivp.IVPInfoMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SamplingFailure
{
    public static final String CATEGORY_NO_CATEGORY                      = "NO_CATEGORY";
    public static final String CATEGORY_XML_RESPOND                      = "XML_RESPOND";

    public static final String CATEGORY_COMMUNICATION_ERROR              = "COMMUNICATION_ERROR";
    public static final String CATEGORY_COMMUNICATION_TIMEOUT_ERROR      = "TIMEOUT_ERROR";
    public static final String CATEGORY_XML_DOCUMENT_ERROR               = "XML_DOCUMENT_ERROR";
    public static final String CATEGORY_ALL_SONS_DISABLED_ERROR          = "ALL_SONS_DISABLED_ERROR";

    /**
     * Filled once by the static block below and only read afterwards; a code with no entry is
     * shown as the code itself.
     */
    private static Map<String,String> categoryMap = new HashMap<String,String>();
    static {
        categoryMap.put(CATEGORY_NO_CATEGORY, "Sampling error. Refer to the Inform/Alerts log files.");
        categoryMap.put(CATEGORY_XML_RESPOND, "Sampled product returned sampling error response.");
        categoryMap.put(CATEGORY_COMMUNICATION_ERROR, "Unable to communicate with the sampled product. Make sure i3 FocalPoint and the sampled product are running.");
        categoryMap.put(CATEGORY_COMMUNICATION_TIMEOUT_ERROR, "The metric sampling was interrupted due to a communication timeout.");

        categoryMap.put(CATEGORY_XML_DOCUMENT_ERROR, "Unable to build the XML document from the returned response of the sampled product. Make sure the sampled product is running correctly.");
        categoryMap.put(CATEGORY_ALL_SONS_DISABLED_ERROR, "Parent metric has not sampled since all its son metrics are disabled. Make sure that at least one son metric is enabled or disable the parent metric as well.");
    }
    private String    m_category;
    private String    m_description;
    private boolean   m_disposed = false;
    private boolean   m_countable;
    private Indicator m_ind;

    /**
     * Number of live objects created with a non-null description; it goes up in the constructor
     * and down in dispose.
     */
    private static int objectsCounter = 0;
    /**
     * For this field and the next, -1 means no limit; both are changed only through their static
     * setters.
     */
    private static int maxNumOfSamplingFailureObjects = -1;
    private static int samplingFailureSizeLimit = -1;

    private SamplingFailure(Indicator ind,String category, String desc)
    {
        // Only objects with a description are counted, and m_countable records this so that
        // dispose decrements exactly the objects that incremented.
        if (desc != null)
        {
            m_countable=true;
            increaseObjectCounter();
        }
        else
        {
            m_countable=false;
        }
        m_ind = ind;
        m_category = category;   
        // Example: with a limit of 5, "abcdefgh" is stored as "abcde|||"; with a limit of 0, any
        // non-empty description becomes "|||".
        if (desc != null && samplingFailureSizeLimit>-1 && desc.length()>samplingFailureSizeLimit) // -1 means no limit
        {
            m_description=desc.substring(0,samplingFailureSizeLimit)+"|||";
        }
        else
        {
            m_description=desc;
        }
    }


    public static SamplingFailure createSamplingFailure(Indicator ind, String category, String description)
    {
        SamplingFailure rc;
        int limit = getMaxNumOfSamplingFailureObjects();
        // Example: with a cap of 3 and a count of 3, the object is built with a null description
        // and is not counted. Any cap below -1 makes every object lose its description.
        if (limit == -1 || (limit > -1 && getObjectCounter() < limit))
        {
            // Limit is not exceeded yet
            rc = new SamplingFailure(ind,category,description);
        }
        else
        {
            // The limit was exceeded - create a SamplingFailure without the description data
            rc = new SamplingFailure(ind,category, null);
        }
        return rc;
    }

    public static SamplingFailure createSamplingFailureWithNoData(Indicator ind, String category)
    {
        // A null description means the object is never counted, so releasing it does not change
        // the counter.
        return createSamplingFailure(ind,category, null);
    }

    public static SamplingFailure createSamplingFailureWithNoData(Indicator ind)
    {
        return createSamplingFailure(ind,CATEGORY_NO_CATEGORY, null);
    }


    /**
     * This is an ordinary method, not an override of finalize, so it runs only when it is called
     * directly.
     */
    public void finalizer()
    {
        dispose();
    }

    private synchronized void dispose()
    {
        // The flag makes repeated calls harmless: a second dispose leaves the counter unchanged.
        if (!m_disposed)
        {
            if (m_countable)
            {
                decreaseObjectCounter();
            }
            m_disposed = true;
        }
    }

    /**
     * A null argument is ignored, so callers can release whatever they hold without checking it
     * first.
     */
    public static void release(SamplingFailure samplingFailure)
    {
        if (samplingFailure != null)
        {
            samplingFailure.dispose();
        }
    }


    public static synchronized int getObjectCounter()
    {
        return objectsCounter;
    }

    public static synchronized void increaseObjectCounter()
    {
        objectsCounter++;
    }

    public static synchronized void decreaseObjectCounter()
    {
        objectsCounter--;
    }

    public static int getMaxNumOfSamplingFailureObjects()
    {
        return maxNumOfSamplingFailureObjects;
    }

    public static void setMaxNumOfSamplingFailureObjects(int max)
    {
        maxNumOfSamplingFailureObjects = max;
    }

    public static int getSamplingFailureSizeLimit()
    {
        return samplingFailureSizeLimit;
    }

    public static void setSamplingFailureSizeLimit(int max)
    {
        samplingFailureSizeLimit = max;
    }


    /**
     * Takes a snapshot of both limits and the current count as string properties for IVP status
     * reporting.
     */
    public static IVPInfoMessage ivpGetSamplingFailureIVPStatus()
    {

        Properties properties = new Properties();
        properties.setProperty("maxNumOfSamplingFailureObjects",getMaxNumOfSamplingFailureObjects() + "");
        properties.setProperty("SamplingFailureSizeLimit",getSamplingFailureSizeLimit() + "");
        properties.setProperty("objectCounter",getObjectCounter() + "");


        return new IVPInfoMessage("com.sydalia.pulse.pulsepoint.sampler.samplingFailure.pool", "_none_","SampilngFailure objects statistics (how many created, what are the limits)", "DEFAULT_OBJECT_TYPE", properties);
    }

    public String toIvpInfraString()
    {
        String rc="";
        // With no indicator, the sampler name and sample time are left out and only the failure
        // line remains.
        rc+= ((m_ind!=null) ? m_ind.samplerName : "");
        rc+= ((m_ind!=null) ? " - Sample Time:   " +  new Date(m_ind.getActualSampleTime()).toString() + "\n" : "");
        rc+=" - Failure:       " + getCategoryString(m_category) + "\n\n";
        return rc;
    }

    /**
     * Used by both renderings, so an unmapped category still prints as its raw code rather than as
     * null.
     */
    static public String getCategoryString(String category)
    {
        String rc;
        String str = categoryMap.get(category);
        if (str != null)
        {
            rc = str;
        }
        else
        {
            rc = category;
        }

        return rc;
    }

    @Override
    public String toString()
    {
        String rc="";
        rc+= ((m_ind!=null) ? m_ind.samplerName : "");
        rc+= ((m_ind!=null) ?  " - IndicatorType: " +  m_ind.getIndicatorType() + "\n" : "");
        rc+= ((m_ind!=null) ?  " - IndDataSource: " +  m_ind.getDataSource() + "\n" : "");
        rc+= ((m_ind!=null) ? " - Sample Time:   " +  new Date(m_ind.getActualSampleTime()).toString() + "\n" : "");
        rc+=" - Failure:       " + m_category + " - " + getCategoryString(m_category) + "\n";
        // An uncounted object, including one created after the cap was hit, has a null description
        // and prints "null" here.
        rc+=" - Description:   " + m_description + "\n\n";
        return rc;
    }


    /**
     * With the default cap of -1, the counter goes 0, 1 after A, 2 after B, 1 after B's first
     * dispose, still 1 after the second, and 0 after A is disposed.
     */
    public static void main(String[] args)
    {

        System.out.println("before A counter="+getObjectCounter());
        SamplingFailure sf = new SamplingFailure(null,"my category","my desc");
        System.out.println("sf="+sf.toString());
        System.out.println("after A counter="+getObjectCounter());
        SamplingFailure sf2 = SamplingFailure.createSamplingFailure(null, SamplingFailure.CATEGORY_NO_CATEGORY,"xxxxxx");
        System.out.println("after B  counter="+getObjectCounter());
        sf2.dispose();
        System.out.println("after B dispose counter="+getObjectCounter());
        sf2.dispose();
        System.out.println("after B redispose counter="+getObjectCounter());
        sf.dispose();
        sf=null;
        System.out.println("after A null counter="+getObjectCounter());
        int vec[] =new int[10000000];
        // Setting sf to null and running gc does not move the counter, because only dispose
        // decrements it.
        Runtime.getRuntime().gc();
        try {
            Thread.sleep(1000);
        }
        catch (InterruptedException ex) {
        }


        System.out.println("after A GC counter="+getObjectCounter());
        vec[0]=5;

    }

}
