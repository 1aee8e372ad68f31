/*
 * Returns the values of one column of an apptier's environment contents as a rowset, for a value
 * list the client may filter with a wildcard pattern. getResponse checks MONITOR_EXECUTE on the
 * apptier or environment, maps the requested object id through EntityName to a column, and runs
 * one query bound to the environment, the apptier and the optional pattern. Rows are followed by a
 * code-0 error element, or the reply ends early with 28059 on denial or 28023 on failure.
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.jdom.Element;

public class GetListOfEntValuesRequest extends AbstractRequester 
{
	/**
	 * Constant names must match the request's object id exactly, since valueOf looks them up by
	 * name, case-sensitively.
	 */
	public enum EntityName
	{
		inst_id,
		srvr_id,
		inst_wo_srvr_id
	}
	    
    public Element getResponse(Element request, String userId) throws PssInternalException
    {
        String id = request.getAttributeValue("id");
        String envId = request.getAttributeValue("env_id");
        String apptierId = request.getAttributeValue("apptier");
        setContextId(apptierId, envId);
        String errorCode = "0";
        Element response = new Element ("rowset");
        response.setAttribute("id", id);
        
    	try
    	{ 
            if (isApptierMode())
                hasPermissionByApptier(userId, apptierId, getPermission());
            else
                hasPermissionByEnvironment(userId, envId, getPermission());
            
        } 
        catch (PssInternalException exp)
        {
            ForesightLogger.log(exp, ForesightLogger.CONFIG, "2520048"
                                ,"User does not have permission to perform this operation.");
            errorCode = "28059";
            Element error = buildErrorElement(errorCode, null, null);
            response.addContent(error);
            return response;
        }
        
        // The request must carry object/filter/condition/expression; only the operand attribute is
        // optional.
        Element object = request.getChild("object");
        Element filter = object.getChild("filter");
        Element condition = filter.getChild("condition");
        Element expression = condition.getChild("expression");
        String operand = expression.getAttributeValue("operand");
        
        // User wildcards become SQL ones, e.g. "PROD*" becomes "PROD%".
        if( operand != null)
        	operand = operand.replace('*','%');

        String obj_id = object.getAttributeValue("id");
        
		try
		{
			String selectedEntity = null;
			// inst_id represents Instance 
			// srvr_id represents Server Name
			// inst_wo_srvr_id represents Instance W/O Server
			switch (EntityName.valueOf(obj_id))			
			{
			case inst_id:
				{
					selectedEntity = "FSEC_INSTANCE_NAME";
					break;
				}
			case srvr_id:
				{
					selectedEntity = "FSEC_SERVER";
					break;
				}
			case inst_wo_srvr_id:
				{
					selectedEntity = "FSEC_INSTANCE";
					break;
				}
			default:
				{
					ForesightLogger.log(ForesightLogger.SEVERE, "2520014",
	                                    "Unable to set selected entity to get list of values for object name: " + obj_id + ".",
	                                    new Object[] {obj_id} );
	                errorCode ="28020";
	                Element error = buildErrorElement(errorCode, null, null);
	                response.addContent(error);
	                return response;
				}
			}
							
			String filterCondition = "";
			if(operand!=null)
			{
				// Only the fixed column names from the switch are concatenated into the SQL; the
				// operand is bound as a parameter, and upper on both sides makes the match
				// case-insensitive, e.g. "prod%" matches "PROD01".
				filterCondition = " and upper(" + selectedEntity + ") like upper(?)"; 
			}
			
			String query = "select " + selectedEntity + " from PS_FSEC_ENV_CONTENTS where FSEC_ENV_ID = ? and FSEC_APPTIER_ID = ?" + filterCondition + " order by 1";
			
    	
	    	Connection con = null;
	    	PreparedStatement pstmt = null;
	    	ResultSet rset = null;
			try
			{
				con = PWUtil.getPWConnection();
	            pstmt = con.prepareStatement(query);
				pstmt.setString(1,envId);
				pstmt.setString(2,apptierId);
				// The third parameter exists only when the filter clause was appended.
				if(operand!=null)
					pstmt.setString(3,operand);
				rset = pstmt.executeQuery();
		    	
				// With no matching rows, the rowset holds only the trailing code-0 element.
				while(rset.next())
				{
					// String.valueOf turns a null column into the text "null".
					String valueString = String.valueOf(rset.getString(1));
					Element row = new Element("row");
					row.addContent(new Element("VALUE").setText(valueString));
					response.addContent(row);
				}
				
				rset.close();
		    	pstmt.close();
				PWUtil.freePWConnection(con);
			}
			catch (Exception exp)
			{
				// Releases the statement and connection before rethrowing, so the outer catch only
				// has to report the error.
				if (pstmt != null) pstmt.close();	
				if (con != null) PWUtil.freePWConnection(con);
				throw exp;
			}
	    	    	  
	    	}
		    catch (Exception exp)
		    {
		        ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520032",
		                            "Error while trying to get list of values for object name: " + obj_id,
		                            new Object[] {obj_id} );
		        // Error 28023 carries the object id under the name "object".
		        errorCode ="28023";
		        String [] name = {"object"};
		        String [] value = {obj_id};
		        Element error = buildErrorElement(errorCode, name, value);
		        response.addContent(error);
		        return response;
		    }
            
            response.addContent(buildErrorElement(errorCode, null, null));
            return response;
    }

    protected Permission getPermission()
    {
        return UserPermissionsManager.MONITOR_EXECUTE;
    }

}
