package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Verifier for QueryBuilder.
 * 
 * This verifier checks that it is possible to retrieve data using QueryBuilder.<br>
 * This verifier have 3 parameters:
 * <ul>
 * <li>query - The SQL query - mandatory.</li>
 * <li>connection-pool - the Connection Pool to be tested - mandatory.</li>
 * <li>single-connection	- If true, then Infra tries to connect to each connection pool no more than once.
 * 	                          If false, then Infra tries to connect to each connection pool as many times as configured.</li>
 * </ul>
 *  
 *  
 */
public class QueryBuilderUsageVerifier extends AbstractVerifier
{
	/** Connection pool represents HSQL. */
	private static final String HSQL = "hsql";
	
	/** SQL query. */
	protected String m_query;
	/** Connection pool. */
	protected String m_pool;
	/** If true, then Infra tries to connect to each connection pool no more than once.
	    If false, then Infra tries to connect to each connection pool as many times as configured. */
	protected boolean m_singleConnectionPerQuery;
	

   /**
	 * Constructor.
	 */
	public QueryBuilderUsageVerifier()
	{
	}

	@Override
    public void init(Conf configuration) throws Exception
    {
		super.init(configuration);
		
		m_query = configuration.getString("query");
		m_pool = configuration.getString("connection-pool");
		m_singleConnectionPerQuery = configuration.getBoolean("single-connection", true);
    }

	@Override
    protected boolean doTest(RuleStatus status, TaskParameters taskParameters) throws Exception
    {
		boolean result = false;
		status.put("CONNECTION_POOL", m_pool);
	    try
	    {
	    	Document toReturn = null;
	    	InfraQueriesBuilder queryBuilder = new InfraQueriesBuilder(m_pool, m_singleConnectionPerQuery);
	    	// The query is registered under the fixed id "133".
	    	queryBuilder.addFreeQuery("133", m_query, new MetaDataBuilder());
	    	// The "hsql" pool is queried through the focal request, and every other pool through
	    	// the PW request.
	    	if (m_pool.equals(HSQL))
	    	{
	    		toReturn = queryBuilder.sendRequestToFocal();
	    	}
	    	else
	    	{
	    		toReturn = queryBuilder.sendRequestToPW().getReturnedXml();
	    	}

	    	// The response must contain an error element with a numeric code. If either is
	    	// missing, this throws and the exception is recorded below.
	    	Element error = toReturn.getRootElement().getChild("error");
	    	int errorCode = Integer.parseInt(error.getChildText("code"));
	    	// Code 0 means success. Any other code fails the rule and records the description.
	    	if (errorCode == 0)
	    	{
	    		result = true;
	    	}
	    	else
	    	{
	    		result = false;
	    		status.put("DB_ERROR", error.getChildText("description"));
	    	}	    	
	    	return result;
	    }
	    catch (Exception x)
	    {
	        status.put("DB_ERROR", x);
	        throw x;
	    }
	    
    }
}
