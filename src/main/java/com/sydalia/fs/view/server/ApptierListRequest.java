/*
 * Answers an apptier-list request with a rowset of the tiers in one environment that the calling
 * user may see, for filling an apptier drop-down. getResponse runs one three-part query, checks
 * each returned row with the inherited permission helpers, and appends a row element for each
 * permitted tier. The reply ends with an error element whose code is 0 on success, 28060 when
 * nothing is permitted, or 28010 when the lookup fails. main is a standalone harness that sends a
 * sample request through a ClientRequestor and prints the reply.
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class ApptierListRequest extends AbstractRequester 
{
	/**
	 * Replaced by a new dictionary for the request's language on every getResponse call, so it
	 * holds only the latest request's setting.
	 */
	protected com.sydalia.fs.loc.MultiLevelDictionary repDict = null;
	
    public Element getResponse(Element request, String userId) throws PssInternalException
    {
    	// The first branch lists the environment's tiers whose technology appears in
    	// PS_FSRT_REPORT_APP_TIERS; the second and third each add one pseudo-row per environment
    	// ('CA'/'Cross-Tiers' and 'ALL'/'ALL') whose APPTIER_ID column carries the environment id
    	// itself. All three branches take the same env_id, bound three times below, and rows sort
    	// by technology.
    	String getApptierQuery = "SELECT DISTINCT FSEC_TECHNOLOGY TECHNOLOGY," +
    			" FSEC_APPTIER_ID APPTIER_ID," +
    			" FSEC_APPTIER_NAME APPTIER_NAME " +
    			" FROM PS_FSEC_ENV_CONTENTS " +
    			" where FSEC_ENV_ID = ?" +
    			" and FSEC_TECHNOLOGY in (select distinct FSRT_INTE_CODE from PS_FSRT_REPORT_APP_TIERS) " +
    			" UNION ALL " +
    			" SELECT DISTINCT 'CA' TECHNOLOGY, FSEC_ENV_ID APPTIER_ID, 'Cross-Tiers' APPTIER_NAME " +
    			" FROM PS_FSEC_ENV_CONTENTS " +
    			" where FSEC_ENV_ID = ? " +
    			" UNION ALL " +
    			" select distinct 'ALL' TECHNOLOGY, FSEC_ENV_ID APPTIER_ID, 'ALL' APPTIER_NAME " +
    			" FROM PS_FSEC_ENV_CONTENTS " +
    			" where FSEC_ENV_ID = ? " +
    			" order by 1";
	    
        String id = request.getAttributeValue("id");
        String envId = request.getAttributeValue("env_id");
        String errorCode = "0";
        
        // Falls back to English when the request carries no lang attribute.
        String language = "en";
        if (request.getAttributeValue("lang") != null)
            language = request.getAttributeValue("lang");
        repDict = new MultiLevelDictionary();
    	repDict.setDict(language, DictionaryManager.getTheDictionary());
    	
    	Element response = new Element ("rowset");
        response.setAttribute("id", id);
        
        ArrayList repIdsIntegerList = new ArrayList();
         
        HashMap paramHash = null;
        Connection con = null;
    	PreparedStatement pstmt = null;
    	ResultSet rset = null;
    	Element fieldElement   = null;
		Element rowElement = null;
		
		try
		{
			con = PWUtil.getPWConnection();
            pstmt = con.prepareStatement(getApptierQuery);
            pstmt.setString(1,envId);
            pstmt.setString(2,envId);
            pstmt.setString(3,envId);

			rset = pstmt.executeQuery();
			
	    	// Counts only rows that pass the permission test, so the rownum attributes stay
	    	// contiguous; e.g. if three rows come back and the second is denied, the output rows
	    	// are numbered 0 and 1.
	    	int rowNum = 0;
	    	
			while(rset.next())
			{
				String technology = rset.getString(1);
				Integer apptierId = new Integer(rset.getInt(2));
				String apptierName = rset.getString(3);
				
				// The two pseudo-rows hold an environment id rather than a tier id, so they are
				// checked against environment permission; every other row is checked against
				// permission on that tier.
				if((apptierName.equals("ALL") || apptierName.equals("Cross-Tiers")) ? 
						hasPermissionByEnvironmentReturnBoolVal(userId, apptierId.toString(), getPermission()) : 
						hasPermissionByApptierReturnBoolVal(userId, apptierId.toString(), getPermission()))
				{
										
					rowElement = new Element("row");
					rowElement.setAttribute("rownum", String.valueOf(rowNum));
									
					fieldElement   = new Element("TECHNOLOGY");
					if (technology != null)
						fieldElement.addContent(technology);
					else
						fieldElement.addContent("");
					rowElement.addContent(fieldElement);
					
					fieldElement   = new Element("APPTIER_NAME");
					fieldElement.addContent(apptierName);
					rowElement.addContent(fieldElement);
					
					fieldElement   = new Element("APPTIER_ID");
					fieldElement.addContent(apptierId.toString());
					rowElement.addContent(fieldElement);
					rowNum++;
					response.addContent(rowElement);
				}
			}
			
			// Resources are released here on the success path; the finally block releases any
			// that are still open when an exception jumps to the catch.
			rset.close();
			// Nulling each handle stops the finally block from closing or freeing it a second
			// time.
			rset = null;
			pstmt.close();
			pstmt = null;
			PWUtil.freePWConnection(con);
			con = null;
			// Zero permitted rows is reported as error 28060 instead of an empty success; the
			// finally block still runs on this return.
			if(rowNum == 0)
			{
				ForesightLogger.log(ForesightLogger.CONFIG, "2520049"
                    ,"User does not have permission to view any apptier. Thus, the user cannot see any report in the dialog and the apptiers drop-down list is empty.");
				errorCode = "28060";
				Element error = buildErrorElement(errorCode, null, null);
				response.addContent(error);
				return response;
			}
		}
		catch (Exception e)
		{
			// Any failure while querying, including getting the connection, is answered with error
			// 28010 naming the environment, and rows already added stay in the response.
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2520010", "Error while trying to get reports for env: " + envId, new Object[] {envId} );
			errorCode = "28010";
			String[] name = {"envId"};
			String[] value = {envId};
			Element error = buildErrorElement(errorCode, name, value);
			response.addContent(error);
			return response;
		}
		finally
		{
			try { if (rset != null) rset.close(); } catch (Exception e) {}
			try { if (pstmt != null) pstmt.close(); } catch (Exception e) {}
			try { if (con != null) PWUtil.freePWConnection(con); } catch (Exception e) {}
		}
	    
	    // Reached only when at least one row was permitted, so code 0 follows the rows.
	    response.addContent(buildErrorElement(errorCode, null, null));
        
        return response;
    }
    
    public static void main(String [] args)
    {
        try
        {
            SAXBuilder saxBuilder = new SAXBuilder();
            Document doc = saxBuilder.build(new StringReader(
            	"<root name=\"GUI\">" +
            		"<user id=\"15\"/>" +
            		"<request id=\"100\" name=\"GetApptierList\" env_id=\"10\" code=\"fs-gui\"></request>" +
            	"</root>"));          

            ClientData clientData = new ClientData(doc);

            ClientRequestor sock = new ClientRequestor("fs-gui", "/product_n_code/FS/FP");
                        
            // Exchanges the request for the server's reply, whose returned XML is then printed to
            // standard output.
            clientData = sock.sendAndReceive(clientData);
            
            XMLOutputter output = new XMLOutputter();
            output.output(clientData.getReturnedXml(), System.out);
        }
        catch (Exception e)
        {
            System.out.println("Exception " + e.toString());
            e.printStackTrace();
        }
    }
}
