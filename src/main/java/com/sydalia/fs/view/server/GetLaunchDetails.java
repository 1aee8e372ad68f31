/*
 * Looks up how to launch a report link in one context and returns its parts as a details element.
 * getResponse first checks MONITOR_VIEW on the apptier or the environment, answering 28059 on
 * denial, then reads the first PS_FSEM_ENTITY_MAP row for the report, context and link. Dates,
 * instance, database, entity id and entity name are copied from that row, and the id and name
 * strings are split into extra fields according to the launch key and report id. Reports 651 and
 * 661 also get an instance type from a second query; a missing row or any failure yields 28033.
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;

import org.jdom.Element;

public class GetLaunchDetails extends AbstractRequester
{
    public Element getResponse(Element request, String userId) throws PssInternalException
    {
        String id = request.getAttributeValue("id");
        String envId = request.getAttributeValue("env_id");
        String apptierId = request.getAttributeValue("apptier");
        setContextId(apptierId, envId);
        Element params = request.getChild("params");
        // params must contain report_id and link_id children; their text selects the mapping row.
        String reportId = params.getChild("report_id").getText();
        String linkId = params.getChild("link_id").getText();
        
        String errorCode = "0";
        Element response = new Element ("response");
        response.setAttribute("id", id);

		try
		{
            // isApptierMode decides whether permission is checked on the tier or on the whole
            // environment; a PssInternalException from either check counts as a denial.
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
        
        // the successs response
        Element details = new Element("details");
        
        Connection con = null;
        PreparedStatement stmt = null;
        PreparedStatement stmt1 = null;
        try
        {
            con = PWUtil.getPWConnection();
            
            stmt = con.prepareStatement("SELECT * FROM PS_FSEM_ENTITY_MAP WHERE FSEM_FSRP_ID = ?"
                                        + " AND FSEM_CTX_ID = ? AND FSEM_ID = ?");
            stmt.setString(1, reportId);
            // The context key is the inherited m_contextId, read after setContextId has run;
            // report and link come from the params.
            stmt.setString(2, String.valueOf(m_contextId));
            stmt.setString(3, linkId);
            ResultSet res = stmt.executeQuery();
            // Only the first matching row is used; no row ends the request with 28033, the same
            // code as a failure, and only the log id 2520043 tells the two apart.
            if(!res.next())
            {
                res.close();
                ForesightLogger.log(ForesightLogger.SEVERE, "2520043"
                                    ,"No launching details found for the report: " + reportId, 
                                    new Object[] {reportId, m_contextId, linkId} );
                errorCode ="28033";
                Element error = buildErrorElement(errorCode, null, null);
                response.addContent(error);
                return response;
            } 
            
            String launchKey = res.getString("FSEM_LAUNCH_KEY");
                             
            details.setAttribute("key", launchKey);
            
            String sdate = PsDateFormat.format(res.getDate("FSEM_REPORT_SDATE"));
            details.addContent(new Element("start_date").setText(sdate));
            
            // The end date is pushed to the last second of its day: with the calendar's maximums
            // of 23, 59 and 59, an end date on a given day becomes 23:59:59 on that day, so the
            // whole day is covered.
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTime(res.getDate("FSEM_REPORT_EDATE"));
            cal.set(java.util.Calendar.HOUR_OF_DAY, cal.getMaximum(java.util.Calendar.HOUR_OF_DAY));
            cal.set(java.util.Calendar.MINUTE, cal.getMaximum(java.util.Calendar.MINUTE));
            cal.set(java.util.Calendar.SECOND, cal.getMaximum(java.util.Calendar.SECOND));
            String edate = PsDateFormat.format(cal.getTime());
            details.addContent(new Element("end_date").setText(edate));
            
            String instanceName = res.getString("FSEM_INSTANCE_NAME");
            String instance_id = null;
            // Parse the instanceName for host and instance
            if(instanceName != null)
            {
                String instance = instanceName;
                // A trailing parenthesised host is split off at the last pair of parentheses; e.g.
                // "ORCL(db01)" gives host "db01" and instance "ORCL", while a name without a valid
                // pair is used whole as the instance.
                int hstIdx = instanceName.lastIndexOf("(");
                int hstEndIdx = instanceName.lastIndexOf(")");
                if(hstIdx != -1 && hstEndIdx != -1 && hstIdx < hstEndIdx)
                {
                    instance = instanceName.substring(0, hstIdx);
                    String host = instanceName.substring(hstIdx + 1,hstEndIdx);
    
                    details.addContent(new Element("host").setText(host));
                }
    
                details.addContent(new Element("instance").setText(instance));
                // instance_name carries the unsplit text, and instance_id is only read when an
                // instance name exists, so it stays null otherwise.
                details.addContent(new Element("instance_name").setText(instanceName));
                
                instance_id = res.getString("FSEM_INSTANCE_ID");
                details.addContent(new Element("instance_id").setText(instance_id));        
            }
            
            String database = res.getString("FSEM_DATABASE_NAME");
            if(database != null)
            {
                details.addContent(new Element("database").setText(database));
            }
            
            String entityId = res.getString("FSEM_ENTITY_ID");
            if(entityId != null)
            {
            	// For these transaction keys and reports, the id holds a literal backslash
            	// followed by n, not a newline, hence the skip of two characters; e.g. A\nB
            	// written with a real backslash gives entity_id "A" and entity_id2 "B".
            	if ((launchKey.equals("Transaction") || launchKey.equals("Transaction-allinst")) && (reportId.equals("522") || reportId.equals("33")))
            	{
	            	int delimPos = entityId.indexOf("\\n");
	            	if(delimPos != -1)
	            	{
	            		String entityId2 = entityId.substring(delimPos + 2);
	            		details.addContent(new Element("entity_id2").setText(entityId2));
	            		entityId = entityId.substring(0, delimPos);
	            	}
	            }
            	// An object id is split at its first space into a type and the remaining id, e.g.
            	// "TABLE 1234" gives type "TABLE" and entity_id "1234"; reports 462 and 406 keep
            	// the id whole.
            	if ((launchKey.equals("Object") || launchKey.equals("Object-allinst")) && (!reportId.equals("462") && !reportId.equals("406")))
                {
	            	int delimPos = entityId.indexOf(' ');
	            	if(delimPos != -1)
	            	{
	            		String type = entityId.substring(0, delimPos);
	            		details.addContent(new Element("type").setText(type));
	            		entityId = entityId.substring(delimPos + 1);
	            	}
                }
                if(launchKey.equals("Storage Device") || launchKey.equals("Storage Device-allinst"))
                {
                	// A storage device id is split first at an underscore into the type, then at a
                	// space into the unit; e.g. "DISK_3 sda" gives type "DISK", unit "3" and
                	// entity_id "sda". Without an underscore no split is made.
                	int delimPos = entityId.indexOf('_');
	            	if(delimPos != -1)
	            	{
	            		String type = entityId.substring(0, delimPos);
	            		details.addContent(new Element("type").setText(type));
	            		entityId = entityId.substring(delimPos + 1);
	            		delimPos = entityId.indexOf(' ');
	    	            if(delimPos != -1)
	    	            {
	    	            	String unit = entityId.substring(0, delimPos);
	    		            details.addContent(new Element("unit").setText(unit));
	    		            entityId = entityId.substring(delimPos + 1);
	    	            }
	            	}
                }
                details.addContent(new Element("entity_id").setText(entityId));
            }
                
            String entity = res.getString("FSEM_ENTITY_NAME");
            if(entity != null)
            {
                if (launchKey.equals("Object") || launchKey.equals("Object-allinst"))
                {
                	if (!reportId.equals("462") && !reportId.equals("406"))
                	{	
	                	// Here the name is read as a type, a space and owner.table.index: e.g.
	                	// "INDEX SCOTT.EMP.EMP_PK" gives owner "SCOTT", table "EMP" and index
	                	// "EMP_PK", and the entity element keeps "EMP.EMP_PK". The type is not
	                	// emitted in this branch, and with no dot after the space only the text
	                	// after the space is kept.
	                	int delimPos = entity.indexOf(' ');
	                	if(delimPos != -1)
	                	{
		                	int delim1Pos = entity.indexOf('.', delimPos);
		                	if(delim1Pos != -1)
		                	{
		                		details.addContent(new Element("owner").setText(entity.substring(delimPos + 1, delim1Pos)));
		                		entity = entity.substring(delim1Pos + 1);
		                		delim1Pos = entity.indexOf('.');
                                if(delim1Pos != -1)
                                {
                            		details.addContent(new Element("table").setText(entity.substring(0, delim1Pos)));
                            		details.addContent(new Element("index").setText(entity.substring(delim1Pos + 1)));
                                }
		                	}
		                	else
		                	{
		                	    entity = entity.substring(delimPos + 1);
		                	}
	                	}
                	}
                	else
                	{
                		// For reports 462 and 406 the name carries an extra leading dotted part,
                		// which is dropped: e.g. "INDEX DB.SCOTT.EMP.EMP_PK" gives type "INDEX",
                		// owner "SCOTT", table "EMP", index "EMP_PK" and entity "EMP.EMP_PK",
                		// while "INDEX DB.SCOTT.EMP" gives owner "SCOTT" and both table and entity
                		// "EMP".
                		int delimPos = entity.indexOf(' ');
	                	if(delimPos != -1)
	                	{
	                		String type = entity.substring(0, delimPos);
		            		details.addContent(new Element("type").setText(type));
		            		entity = entity.substring(delimPos + 1);
		            		delimPos = entity.indexOf('.');
                            if (delimPos != -1)
                            {
                            	entity = entity.substring(delimPos + 1);
                      	
                            	delimPos = entity.indexOf('.');
                            	if (delimPos != -1)
                            	{
		            				String owner = entity.substring(0, delimPos);
		            				entity = entity.substring(delimPos + 1);		            				
		            				delimPos = entity.indexOf('.');
		            				if (delimPos == -1)
                            	    {
                            	    	details.addContent(new Element("owner").setText(owner));
                            	    	details.addContent(new Element("table").setText(entity));
                            	    }
		            				else
		            				{
                            	        String table = entity.substring(0, delimPos);
                            	        String index = entity.substring(delimPos + 1);	
                            	        details.addContent(new Element("owner").setText(owner));
                            	        details.addContent(new Element("table").setText(table));
                            	        details.addContent(new Element("index").setText(index));
		            				}
                            	}
                            }
	                	}
                	}
                }
                
                // Report 463 is tested apart from the launch key, so for an object key it parses
                // whatever the branch above left. It drops a leading dotted part and emits owner,
                // table and index only when all three follow; e.g. "DB.SCOTT.EMP.EMP_PK" gives
                // owner "SCOTT", table "EMP" and index "EMP_PK", while "DB.SCOTT.EMP" emits
                // nothing and leaves entity "EMP".
                if (reportId.equals("463"))
                {
                	int delimPos = entity.indexOf('.');
                	if(delimPos != -1)
                	{
                	    entity = entity.substring(delimPos + 1);
                	
                	    delimPos = entity.indexOf('.');
                	    if (delimPos != -1)
                	    {
                	    	String owner = entity.substring(0, delimPos);
                	    	entity = entity.substring(delimPos + 1);
                            
                            delimPos = entity.indexOf('.');
	                	    if (delimPos != -1)
	                	    {
                                String table = entity.substring(0, delimPos);
                                String index = entity.substring(delimPos + 1);
                                details.addContent(new Element("owner").setText(owner));
                                details.addContent(new Element("table").setText(table));
                                details.addContent(new Element("index").setText(index));
	                	    }
                	    }
                	    
                	}
                }
                
                if(launchKey.equals("Storage Device") || launchKey.equals("Storage Device-allinst"))
                {
                	// Storage device names are read from the right: the last word is the device
                	// and the word before it the unit; e.g. "DISK 3 sda" gives device_name "sda"
                	// and unit_name "3", and the entity element keeps the whole name.
                	int delimPos = entity.lastIndexOf(' ');
	            	if(delimPos != -1)
	            	{
	            		details.addContent(new Element("device_name").setText(entity.substring(delimPos + 1)));
	            		String unitAndType = entity.substring(0, delimPos);
	                	int delimPos1 = unitAndType.lastIndexOf(' ');
	                	if(delimPos1 != -1)
    	            	{
	                		details.addContent(new Element("unit_name").setText(unitAndType.substring(delimPos1 + 1)));
	                	}
    	            }
                }
                details.addContent(new Element("entity").setText(entity));
                res.close();
            }
            // These two reports also need the instance type, looked up by the instance id read
            // above; when no row matches, inst_type stays null.
            if (reportId.equals("651") || reportId.equals("661"))
            {
                stmt1 = con.prepareStatement("SELECT DNIV_INSTANCE_TYPE FROM PS_DNIV_INSTANCE_VIEW WHERE DNIV_ID = ?");
                stmt1.setString(1, instance_id);
                    
                ResultSet res1 = stmt1.executeQuery();
                String inst_type = null; 
                if(res1.next())
                {
                    inst_type = res1.getString("DNIV_INSTANCE_TYPE");
                    res1.close(); 
                }               
                details.addContent(new Element("instance_type").setText(inst_type));
            }  
            
        }
        catch (Exception exp)
        {
            // Any SQL or parsing exception discards the partly built details and answers 28033,
            // the same code as a missing row.
            ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520042",
                                "Error while trying to retrieve launch details for the report:" + reportId, 
                                new Object[] {reportId, m_contextId, linkId} );
            errorCode ="28033";
            Element error = buildErrorElement(errorCode, null, null);
            response.addContent(error);
            return response;
        }
        finally
        {
            // Closing failures are ignored so they cannot replace the response already chosen; the
            // connection is released in its own try, so a failed statement close still lets it
            // run.
            try
            {
                if(stmt != null)
                    stmt.close();
                if(stmt1 != null)
                    stmt1.close();
            }
            catch (Exception exp)
            {
                ;// We do not want to log error here.
            }
            
            try
            {
                if(con != null)
                    PWUtil.freePWConnection(con);
            }
            catch (Exception exp)
            {
                ;// We do not want to log error here.
            }
        }
        
        // details goes before the code-0 error element only on this success path.
        response.addContent(details);
        response.addContent(buildErrorElement(errorCode, null, null));
        return response;
    }

    protected Permission getPermission()
    {
        return UserPermissionsManager.MONITOR_VIEW;
    }

}
