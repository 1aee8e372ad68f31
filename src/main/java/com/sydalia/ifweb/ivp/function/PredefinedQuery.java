package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.ivp.Result;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;

import java.util.Hashtable;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class provide the functionality of checking a RIS core pre-defined query.<br>
 * The check succeeds if the returned error code is 0.
 * 
 * 
 */
public class PredefinedQuery extends AbstractFunction 
{
    
    protected String query;
    protected String file;
    protected String pool;
    protected boolean single;
    
    /**
     * Loads the check configuration
     */
    @Override
    public void init(Conf configuration) throws Exception 
    {
        super.init(configuration);            
        query = configuration.getString("predefined-query");
        file = configuration.getString("predefined-query-file-name");
        pool = configuration.getString("connection-pool");
        // Passed with the pool to QueriesBuilder.
        single = configuration.getBoolean("single-connection");
    }
    
    /**
     * Perform the check of the received result-set
     */
    @Override
    public Result check() 
    {
        Document dbResponse = null;
        QueriesBuilder queryBuilder = new QueriesBuilder(pool, single);
        // The query name is also used as the request identifier, and no parameters are passed.
        queryBuilder.addPreDefinedRequest(query, query, null, null, file,
            null, new Hashtable<String,String>(), null);
        try 
        {
            dbResponse = queryBuilder.sendRequestToFocal();
        }
        catch (RetrieverException rex) 
        {
            Logger.severe("6570008", query, file, rex);
            return processResult(false);
        }
        // Anything but error code 0 fails.
        return processResult(getQueryErrorCode(dbResponse) == 0);
    }
    
    /**
     * Handle the actual checking of the RIS core result
     *  
     * @param dbResponse
     * @return
     */
    public int getQueryErrorCode (Document dbResponse) 
    {
        // Expects a root child "error" with an integer "code"; if missing, the lookup throws out
        // of check().
        Element error = dbResponse.getRootElement().getChild("error");
        return Integer.parseInt(error.getChildText("code"));
    }
}
