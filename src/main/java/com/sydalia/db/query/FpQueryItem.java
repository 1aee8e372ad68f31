/*
 * Reads one query definition from a JDOM element into settings: a mandatory name, an optional
 * count time range, a scan flag, a query file, a connection pool, up to three request steps loaded
 * by reflection, and a list of improved target entities. All parsing happens in the constructor.
 * When the query file or connection pool element is absent, the constructor uses the caller's
 * default file or the pw pool. The getters only return the stored values, so each step instance is
 * created and initialized once and the same object is handed to every caller.
 */
package com.sydalia.db.query;

import com.sydalia.db.shared.XMLUtils;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Element;

public final class FpQueryItem
{
    public static final String NAME = "name";
    public static final String COUNT_TIME_RANGE = "count-time-range";
    public static final String INST_ID_IN_NAV = "inst-id-in-nav";
    public static final String SCAN_ENTITIES = "scan-entities";
    public static final String PW_QUERY_FILE = "pw-query-file";
    public static final String QUERY_CONNECTION_POOL = "connection-pool";
    public static final String QUERY_PRE_EXECUTE_STEP = "pre-execute-step";
    public static final String QUERY_POST_REPLY_STEP = "post-reply-step";
    public static final String QUERY_POST_EXECUTE_STEP = "post-execute-step";
    public static final String QUERY_IMPROVED_TARGET = "improved-target-entity";
    public static final String STEP_CLASS = "class";
    
    /**
     * Tags that must appear among the query element's children; they are handed to
     * XMLUtils.validateElements before any child is read.
     */
    private static final Set queryMandatoryElementTags = new HashSet(Arrays.asList(new String[] {"name"}));

    public static final String pwConnPool = "pw";
    public static final String instanceConnPool = "sid-host";
    /**
     * Pool used when no connection-pool element is given; it equals pwConnPool, so such an item
     * reports pw.
     */
    public static final String defaultConnPool = pwConnPool;
    private String queryName;
    /**
     * Stays 0 when count-time-range is absent.
     */
    private int queryCountTimeRange = 0;
    private boolean scanEntities = false;
    private String queryFile;
    private String connPool = defaultConnPool;
    private QueryRequestStep preExecuteStep;
    private QueryRequestStep postExecuteStep;
    private QueryRequestStep postReplyStep;
    /**
     * Null, not empty, when no improved-target-entity element exists, so callers must handle both
     * cases.
     */
    private List improvedQueryTargetList = null;

    /** Builds the query item from its XML definition <code>Element</code>.
     *  If no query file is given there, the supplied default query file is used.
     */
    public FpQueryItem(Element queryElement, String defaultPredefQueryFile, Logger log)
    throws  InstantiationException,
            ClassNotFoundException,
            IllegalAccessException {

        XMLUtils.validateElements(queryMandatoryElementTags, queryElement.getChildren());
    
        // The name is read with getText, so unlike the query file and pool it keeps any
        // surrounding whitespace.
        queryName = queryElement.getChild(NAME).getText();
        
        Element countTimeRangeElement = queryElement.getChild(COUNT_TIME_RANGE);
        // The text goes to parseInt untrimmed, so it must be a bare integer such as 30; padded or
        // non-numeric text throws NumberFormatException out of the constructor.
        if (countTimeRangeElement != null)
            queryCountTimeRange = Integer.parseInt(countTimeRangeElement.getText());
        
        Element hasScanEntitiesElement = queryElement.getChild(SCAN_ENTITIES);
        // Only the exact, case-sensitive, untrimmed text yes sets the flag; Yes or yes with spaces
        // around it leaves it false.
        if (hasScanEntitiesElement != null)
            scanEntities = hasScanEntitiesElement.getText().equals("yes");
        
        Element queryFileElement = queryElement.getChild(PW_QUERY_FILE);
        // An explicit pw-query-file overrides the default and is trimmed; an empty element
        // therefore yields an empty name rather than the default.
        if (queryFileElement != null)
            queryFile = queryFileElement.getTextTrim();
        else
            queryFile = defaultPredefQueryFile;
        
        Element queryConnPoolElement = queryElement.getChild(QUERY_CONNECTION_POOL);
        if (queryConnPoolElement != null)
            connPool = queryConnPoolElement.getTextTrim();
        
        // Each of the three step elements is optional. A missing one leaves its field null, and a
        // failed load aborts the whole constructor with the reflective exception.
        Element preExecuteStepElement = queryElement.getChild(QUERY_PRE_EXECUTE_STEP);

        if  (preExecuteStepElement != null)
            preExecuteStep = getStepClass(preExecuteStepElement, log);

        Element postExecuteStepElement = queryElement.getChild(QUERY_POST_EXECUTE_STEP);
        
        if  (postExecuteStepElement != null)
            postExecuteStep = getStepClass(postExecuteStepElement, log);

        Element postReplyStepElement = queryElement.getChild(QUERY_POST_REPLY_STEP);
        
        if  (postReplyStepElement != null)
            postReplyStep = getStepClass(postReplyStepElement, log);
        
        Element improvedQueryTargetElement = queryElement.getChild(QUERY_IMPROVED_TARGET);
        
        if  (improvedQueryTargetElement != null)
        {
            improvedQueryTargetList = new ArrayList();
            // Tokens are split on commas and trimmed. StringTokenizer drops empty tokens, so A,,B
            // yields [A, B], and an empty element yields an empty list rather than null.
            StringTokenizer st = new StringTokenizer(improvedQueryTargetElement.getText().trim(), ",");
            
            while (st.hasMoreTokens())
                improvedQueryTargetList.add(st.nextToken().trim());
        }
    }
        
    /**
     * Instantiates the class named by the step's class child through its no-argument constructor
     * and casts it to QueryRequestStep (ClassCastException if it is not one). It then calls init
     * with the whole step element and the log before returning the step.
     */
    private QueryRequestStep getStepClass(Element stepElement, Logger log)
    throws  InstantiationException,
    ClassNotFoundException,
    IllegalAccessException {
        String stepClassName = stepElement.getChildText(STEP_CLASS);
        QueryRequestStep stepInstance = null;
                
        log.fine("Trying to load step class for name: " + stepClassName);
        stepInstance = (QueryRequestStep)Class.forName(stepClassName).newInstance();
        stepInstance.init(stepElement, log);
        log.fine("Class " + stepClassName + " was load successfully");

        return stepInstance;
    }
    
    /**
     * @return Returns the queryName.
     */
    public String getQueryName() {
        return queryName;
    }
    /**
     * @return Returns the queryCountTimeRange.
     */
    public int queryCountTimeRange() {
        return queryCountTimeRange;
    }
    /**
     * @return Returns the scanEntities flag.
     */
    public boolean isScanEntities() {
        return scanEntities;
    }
    /**
     * @return Returns the queryFile.
     */
    public String getQueryFile() {
        return queryFile;
    }
    /**
     * @return Returns the connPool.
     */
    public String getConnPool() {
        return connPool;
    }

    @Override
    public String toString()
    {
        // Prints name, count time range, scan flag, query file and pool, e.g. { q1, 0, false,
        // f.xml, pw }; the steps and target list are left out.
        return "{ " + getQueryName() +  ", " +
                      queryCountTimeRange() + ", " +
                      isScanEntities() + ", " +
                      getQueryFile()  + ", " +
                      getConnPool()  + " }";
    }

    /**
     * @return postReplyStep
     */
    public QueryRequestStep getPostReplyStep() {
        return postReplyStep;
    }
    
    public QueryRequestStep getPreExecuteStep() {
        return preExecuteStep;
    }
    
    public QueryRequestStep getPostExecuteStep() {
        return postExecuteStep;
    }

    /**
     * Returns the stored list itself, or null when none was configured.
     */
    public List improvedQueryTargetList()
    {
        return improvedQueryTargetList;
    }
}
