/*
 * Holds helpers shared by the steps that run a predefined query, and keeps no state. One helper
 * picks the connection pool name, either from the request's instance or the fixed "pw" pool.
 * Another builds timestamp bind variables from the request's time frame. A third checks an XML
 * result element for an error code and logs a warning when it finds one.
 */
package com.sydalia.db.query;

import com.sydalia.db.shared.Constants;
import com.sydalia.db.shared.RequestParser;
import com.sydalia.db.shared.XMLErrorElement;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.PsDateFormat;

import java.util.ArrayList;

import org.jdom.Element;

/**
 * <code>PredefinedQueryStep</code> contains common methods used steps of a predefined query execution
 */
public abstract class PredefinedQueryStep {

    public PredefinedQueryStep() {}

    /**
     * <code>getQueryConnectionPool</code> determines the relevant query connection pool.
     *
     * @param pwQuery a <code>FpQueryItem</code> value
     * @param requestParser a <code>RequestParser</code> value
     * @return a <code>String</code> value
     */
    public String getQueryConnectionPool(FpQueryItem pwQuery, RequestParser requestParser){
        String connectionPool;

        // Only the exact value "sid-host" selects the per-instance pool; any other value falls
        // back to "pw".
        if (pwQuery.getConnPool().equals("sid-host")){
            connectionPool=getInstanceConnectionPool(requestParser);
        }
        else {
            connectionPool = "pw";
        }

        return connectionPool;
    }

    public String getInstanceConnectionPool(RequestParser requestParser){
        String connectionPool;
        // Example: sid "S1" and host "h1" give the pool name "S1-h1".
        connectionPool = requestParser.getInstanceSid()+"-"+requestParser.getInstanceHost();
        return connectionPool;
    }

    public ArrayList getBindVariables(int bindsCounter,RequestParser requestParser) {
        BindVariable fromDateBindVar;
        BindVariable toDateBindVar;
        ArrayList allBindVars=new ArrayList();

        // Each pass adds a from/to pair at 1-based positions 2i+1 and 2i+2, so a counter of 2
        // yields positions 1 to 4 as from, to, from, to. A counter of zero or less returns an
        // empty list.
        for (int i = 0; i < bindsCounter; i++){
            fromDateBindVar = new BindVariable(2*i+1,PsDateFormat.formatGMT(requestParser.getContext().getTimeFrame().getFromTime()),"timestamp");
            toDateBindVar = new BindVariable(2*i+2,PsDateFormat.formatGMT(requestParser.getContext().getTimeFrame().getToTime()),"timestamp");
            allBindVars.add(fromDateBindVar);
            allBindVars.add(toDateBindVar);
        }
        return allBindVars;
    }


    public boolean pwErrorReported(Element checkedElement, Logger log) {
        boolean failureFlag=false;
        XMLErrorElement error = new XMLErrorElement(checkedElement);
        // Any code other than ERR_SUCCESS counts as failure. The code, the description and the
        // external code and description are passed to the log as parameters.
        if (error.errorCode() != Constants.ERR_SUCCESS){
            log.warning("5500809", "Shared Retriever Internal Error: failed to execute database query.",null , new Object[]{new Integer(error.errorCode()), error.description(), error.extCode(), error.extDescription()});
            failureFlag=true;
        }
        return failureFlag;
    }

}
