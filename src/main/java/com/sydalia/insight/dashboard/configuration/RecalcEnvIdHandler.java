/*
 * Recalculates the environment ids stored for config tree items by running three predefined update
 * queries, then reports success to the caller as progress lines. The queries run in order for
 * application groups, business transactions and application configurations.
 */
package com.sydalia.insight.dashboard.configuration;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.PrintStream;

import org.jdom.Document;

/**
 * Request handler for recalculating the environment ids of the config tree items.
 */
public class RecalcEnvIdHandler implements ServerClassInterface 
{
     
    
    public void serverClassFunction(ServerClassDataInterface aDataObject) throws Exception 
    {
        aDataObject.getXml();
        runUpdateEnvIdQueries();
        
        PrintStream out = new PrintStream(aDataObject.getOutputStream());
            
        // indicate success
        out.println("+PROGRESS");
        // The progress lines are printed whether or not the queries succeeded, because
        // runUpdateEnvIdQueries logs failures and does not rethrow them.
        out.println("+100 100");
    }
    
    /**
     * runs update queries of all levels in the tree.
     */
    private void runUpdateEnvIdQueries() 
    {
    	try 
    	{
    		String queryName = "TPMConfigUpdateAppGroupEnvIds";
    		// Each query runs with no parameters; a nonzero query or database error code throws,
    		// which skips the queries after it.
    		Document response = QueryUtil.execPredefinedQuery(queryName, "is_tpm_predefined_queries.xml", "IS", null, null, true, false, true);
    		if (QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0)
    		{
    			String queryError = QueryUtil.getQueryDbErrorMsg(response);
    			throw new InsightException(new PsiLogMsg("3010500", queryError));
    		}

    		queryName = "TPMConfigUpdateBizTranEnvIds";
    		response = QueryUtil.execPredefinedQuery(queryName, "is_tpm_predefined_queries.xml", "IS", null, null, true, false, true);
    		if (QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0)
    		{
    			String queryError = QueryUtil.getQueryDbErrorMsg(response);
    			throw new InsightException(new PsiLogMsg("3010500", queryError));
    		}
    		
    		queryName = "TPMConfigUpdateAppConfigEnvIds";
    		response = QueryUtil.execPredefinedQuery(queryName, "is_tpm_predefined_queries.xml", "IS", null, null, true, false, true);
    		if (QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0)
    		{
    			String queryError = QueryUtil.getQueryDbErrorMsg(response);
    			throw new InsightException(new PsiLogMsg("3010500", queryError));
    		}
    		
    	} 
    	catch(InsightException ex) 
    	{
    		// The failure is logged under its own message id and swallowed, so a failure in the
    		// first query leaves the second and third unrun.
    		PsiLog.logError(new PsiLogMsg("3010501"), ex);
    	}
     }

}
