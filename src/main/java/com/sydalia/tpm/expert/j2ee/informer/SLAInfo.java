package com.sydalia.tpm.expert.j2ee.informer;

/**
 * Bean for polling the SLA info from the database.
 * The class used as return object when invoking the <tt>QueryUtilities</tt> class.
 * 
 * @see com.sydalia.tpm.shared.QueryUtilities
 */
public class SLAInfo {
    /**
     * Fields are public and filled by QueryUtilities, and they are joined as text, so a null value
     * appears as "null".
     */
    public String pattern;
    public String yellow;
    public String red;
}
