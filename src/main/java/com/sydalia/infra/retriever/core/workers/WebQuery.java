package com.sydalia.infra.retriever.core.workers;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.retriever.core.RetrieverConsts;
import com.sydalia.infra.retriever.core.RetrieverWorker;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.PwDbResultSetQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import org.jdom.Element;

/**
 * Runs a time-bucketed query on the proxy that owns the instance or application, then turns bucket
 * numbers into millisecond times.
 */
public abstract class WebQuery extends RetrieverWorker
{
    /*
     *              constants
     */
    
    public static final String  INSTANCE_ID         = "main-instance-id";
    public static final String  APPLICATION_ID      = "main-application-id";
    public static final String  FROM                = "time-from";
    public static final String  TO                  = "time-to";
    public static final String  UNIT_TIME           = "UNIT_TIME";

    /**
     * Bucket sizes in milliseconds, in ascending order; calculateUnit takes the first one larger
     * than the ideal size.
     */
    private static final long[] PREDEFINED_UNITS    = {30*1000L,           60*1000L,          2*60*1000L ,    5*60*1000L,     10*60*1000L,    15*60*1000L,    20*60*1000L,    30*60*1000L ,
                                                       60*60*1000L ,    2*60*60*1000L ,       3*60*60*1000L,   4*60*60*1000L,    6*60*60*1000L,  8*60*60*1000L,   12*60*60*1000L,    24*60*60*1000L,
                                                      48*60*60*1000L,   7*24*60*60*1000L,      365*24*60*60*1000L,   365*2*24*60*60*1000L,  365*5*24*60*60*1000L, };

    /*
     *                   members
     */
    
    private long          m_secondsInUnit;
    private DbProxy      m_proxy;
            
    /*
     *         true if looking for instance id/false if looking for application
     */
    protected abstract boolean isPerInstance();

    /*
     *         name of query
     */
    protected abstract String getQueryName();
  
    /*
     *              perform worker
     */
    @Override
    protected void doWorkInternal() throws PssInternalException
    {
        // get parameters to query
        PwDbResultSetQuery query     = produceQuery();
        
        // print to output in XML
        printResult(query);
    }
    
    /*
     *          create query object parameterized by this WebQuery logic
     */
    protected PwDbResultSetQuery produceQuery() throws PssInternalException
    {
        // get parameters
        Element request         = getRequest();
        // Both times are in milliseconds, as the division by 1000 when getting the unit shows.
        long from               = XmlUtility.getChildTextMandatoryAsLong(request, FROM);
        long to                 = XmlUtility.getChildTextMandatoryAsLong(request, TO);
        
        // calculate unit
        m_secondsInUnit         = calculateUnit(from, to)/1000;
        
        // get instances of the query (may be several if application id was given in request) 
        String   instances      = getInstancesParameter();
        
        // collect parameters
        Parameters  parameters  = new Parameters();
        parameters.setParameter("instances_ids",    instances);
        parameters.setParameter("time_from",        DbField.toTime(from));
        parameters.setParameter("time_to",          DbField.toTime(to));
        parameters.setParameter("unit_time",        m_secondsInUnit);
        // m_proxy is set by getInstancesParameter, so that call has to come before this line.
        String     alias        = "/proxy/" + m_proxy.getId();
        
        // produce
        PwDbResultSetQuery   query 	= new PwDbResultSetQuery(getQueryName(), RetrieverConsts.QUERIES_FILE, parameters, null, alias);
        
        return query;
    }
    
    /*
     *          create 'in(..)' section for query 
     */
    private String getInstancesParameter() throws PssInternalException
    {
        // check whether look for instance
        if(isPerInstance())
        {
            // read parameter
            int instanceId          = XmlUtility.getChildTextMandatoryAsInt(getRequest(), INSTANCE_ID);
            
            // to take actual instance id
            DbInstance instance     = DbInstance.loadById(instanceId, true);
            
            // The query is sent to this proxy, so it must be set on both branches.
            m_proxy      = instance.getProxy();
            
            // return str value of instance id
            return Integer.toString(instance.getTranslatedId());
        }
        else
        {
            // read parameter
            int applicationId       = XmlUtility.getChildTextMandatoryAsInt(getRequest(), APPLICATION_ID);
            
            // load application
            DbEnvironment application    = DbEnvironment.loadById(applicationId, true);
            
            // An application with no web instances gives an empty id list.
            m_proxy  = application.getProxy();
            
            // instances in application
            EnhancedList<Integer>  instList   = new EnhancedList<Integer>();
            
            // go over all instances
            for(DbInstance instance : application.getInstances(true))
            {
                // is web instance
                if(instance.getTechnologyCode().equals(RegisteredProductWeb.TECHNOLOGY_WEB))
                {
                    // Only instances of web technology count; the rest are skipped.
                    instList.add(instance.getTranslatedId());
                }
            }           
            
            // return as nice string "x,y,z,..."
            return instList.toNiceString();
        }
    }
    
    /*
     *          calculate unit in which to aggregate results
     */
    private long  calculateUnit(long from, long to) throws PssInternalException
    {
        // we want about 50 sections
        int      sections   = 50;
        
        // time diff
        long    diff        = to-from;
        
        // this is section we want to see
        long    unitSize    = diff / sections;
        
        // search in pre defining units
        for(long unit : PREDEFINED_UNITS)
        {
            // This test is strict. For example, a one-hour range gives 3600000/50 = 72000 ms,
            // which picks 120000 (2 min). If to < from, the result is negative and the 30 s unit
            // is picked.
            if(unitSize < unit)
            { 
                // A range of 50 × 5 years or longer finds no unit and throws.
                return unit;
            }
        }
        
        // not able to find appropriate unit
        throw new InfraException(null, "time diff is too long");
    }
    
    /*
     *          process row before printing in XML
     */        
    @Override
    protected void processRow(Parameters row) throws PssInternalException
    {
        // get 'unit time'
        long unitTime = row.getParameterValueAsLong(UNIT_TIME,true);
        
        // what's the actual first milisecond of the unit
        unitTime      = unitTime * m_secondsInUnit * 1000;
        
        // remove 'unit time' and put actual 'time' instead
        row.setParameter("TIME", unitTime);
        // Example: bucket 100 with a 120-second unit gives TIME = 100*120*1000 = 12000000 ms.
        // UNIT_TIME is removed afterwards.
        row.removeParameter(UNIT_TIME);
    }
}
