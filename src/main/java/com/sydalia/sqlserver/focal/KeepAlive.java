/*
 * Answers a keep-alive request by running the predefined query "is_alive" from
 * pssq_is_predefine_queries.xml through QueriesBuilder and writing an XML rowsets reply. The reply
 * has code 0 only when the first rowset has a row with USER_NAME text. An empty result, a missing
 * user name, or any exception while querying gives code 2.
 */
package com.sydalia.sqlserver.focal;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.sqlserver.shared.RowSetsHandler;

import java.io.OutputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class KeepAlive implements ServerClassInterface
{
	private static Logger logger = LogService.loadLogger("com.sydalia.sqlserver.focal", null, "SQ", "FP", null, "SQ", false, null);
	
	
    public void KeepAlive(){
    }

    public void serverClassFunction(ServerClassDataInterface data) throws Exception{
        OutputStream oStream = null;
        // Starts true and is cleared when the query returns no rowset or no rows. The user name
        // check below still applies when it stays true.
        boolean isAlive     = true;

        String userName = null;
        Element rootElement = null;
        logger.finer("4501001", null, new Object[]{"KeepAlive", "serverClassFunction()"});
        String respondToKeepAlive = "";

        try{
            data.getXml();
            QueriesBuilder qb = new QueriesBuilder("pw", true);
            qb.addPreDefinedRequest("is_alive", "is_alive", "pssq_is_predefine_queries.xml", null, null, null);
            Document unswerXmlDoc = qb.runRequestInFocal();
            // rootElement is kept only so the catch can log it; it stays null if the query throws
            // first.
            rootElement = unswerXmlDoc.getRootElement();
            RowSetsHandler answer = new RowSetsHandler(unswerXmlDoc);
            List rowSets = answer.getRowSets();
            if(rowSets.size() > 0){
                List rows = answer.getRows(0);
                if(rows.size() > 0){
                    Element rowElement = (Element)rows.get(0);
                    // Only the first row is read. getChildText returns null when that row has no
                    // USER_NAME child, which leads to code 2 below.
                    userName = rowElement.getChildText("USER_NAME");

                }
                else{
                    isAlive = false;
                }
            }
            else{
                isAlive = false;
            }



            // A rowset with one row whose USER_NAME is present gives code 0; the same row without
            // USER_NAME gives code 2.
            if(isAlive && userName != null ){
                respondToKeepAlive =
                    "<rowsets>"
                        +"<error>"
                            +"<code>0</code>"
                            +"<description>No error</description>"
                        +"</error>"
                    +"</rowsets>";
                }
                else{
                    respondToKeepAlive =
                        "<rowsets>"
                        +"<error>"
                            +"<code>2</code>"
                            +"<description>i4sql not available</description>"
                        +"</error>"
                    +"</rowsets>";
                }

            // Writing responce
            oStream = data.getOutputStream();
            oStream.write(respondToKeepAlive.getBytes());
            logger.finer("4501002", null, new Object[]{"KeepAlive", "serverClassFunction()"});
        }

        catch (Exception e){
        	// The caller is not told of the exception; it only sees the code 2 reply.
        	logger.log(Level.SEVERE, "4501005", null, new Object[]{"check if alive", e.getMessage()}, new Object[]{rootElement, e});
            respondToKeepAlive =
                "<rowsets>"
                  +"<error>"
                      +"<code>2</code>"
                      +"<description>i4sql not available</description>"
                  +"</error>"
                +"</rowsets>";
            // If the failure happened before the output stream was obtained, it is obtained
            // here so the response is still written.
            if(oStream == null){
                oStream = data.getOutputStream();
            }
            // An exception from this write is not caught and leaves through serverClassFunction's
            // throws clause.
            oStream.write(respondToKeepAlive.getBytes());
        }
    }
}
