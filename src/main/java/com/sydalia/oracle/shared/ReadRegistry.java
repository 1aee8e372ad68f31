/*
 * Answers a launcher request with a text block of schema-tracking settings followed by process
 * environment lines. serverClassFunction reads the sid and host attributes of the request's root
 * element and hands them, with a writer over the response stream, to execute. execute stores both
 * values in the instance fields, which getCollectSchemaTrack reads because it takes no parameters.
 * It then writes the two settings and the non-empty environment lines of a PssSqlProcess built for
 * the host and sid. getCollectSchemaTrack decides YES or NO from the "pw" connection's
 * scheduled-event tables and the instance's recorded Oracle version.
 */
package com.sydalia.oracle.shared;

import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssPwDatabaseIds;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This is the tuner class that is called via ServerClassLauncher.
 * It runs a command on the local machine (via PssSqlProcess.java), 
 * sending the environment and user variables back to the caller.
 */
public final class ReadRegistry implements ServerClassInterface 
{
    /**
     * Shared with getCollectSchemaTrack, which has no parameters and reads these fields, so they
     * must be assigned before it runs.
     */
    String sid = null;
    String host = null;
    /**
      * Constructor.
      */
    public ReadRegistry()
    {
    }
    
    /**
      * Main function for ServerClassGateway.java.  This function starts the process requested,
     * then sends the process environment back to the caller.
      *
      * @param data Document containing some of the environment variables to use for the process.
     *                   body of the  Document contains the actual data itself
      * @exception Exception may be thrown by one of the functions within.
      */
    public void serverClassFunction(ServerClassDataInterface data) throws Exception
    {
        // get the document and input stream from command payload
        Document myDoc = data.getXml();
        Element root = myDoc.getRootElement();
        // JDOM's getAttribute returns null for an absent attribute, so a request without sid or
        // host fails here with a NullPointerException.
        sid = root.getAttribute("sid").getValue();
        host = root.getAttribute("host").getValue();
        OutputStream os = data.getOutputStream();
        PrintWriter printWriter = new PrintWriter(os);
        this.execute(host, sid, printWriter);           
    }
    
    public void execute(String host, String sid, PrintWriter printWriter)
    {
    	// Assigned again here so a direct call to execute, without serverClassFunction, still
    	// gives getCollectSchemaTrack the values of this call.
    	this.sid = sid;
        this.host = host;
        PssSqlProcess proc = new PssSqlProcess(false, host, sid); 

        // For sid "symmetrx" the answer is NO and the database is never queried.
        String isEnabled =  sid.equals("symmetrx") ? "NO" : getCollectSchemaTrack();        
               
        printWriter.print("pss_sample_schema_track="+isEnabled);
        printWriter.print("\n");
        printWriter.print("pss_schema_track_interval=10");
        printWriter.print("\n");
                
        // Each line is trimmed, and blank lines and lines beginning with "ECHO" (case-sensitive)
        // are skipped.
        Enumeration e = proc.getEnvVector().elements();
        while (e.hasMoreElements())
        {
            String s = ((String)e.nextElement()).trim();
            if (s.equals("") == false)
                if (s.startsWith("ECHO")== false)
                {
                    printWriter.print(s);
                    printWriter.print("\n");
                }
        }        
        // PrintWriter buffers its output, so without this flush the caller may receive nothing;
        // the stream itself is left open.
        printWriter.flush();
    }
    
    private String getCollectSchemaTrack()
    {

        Connection pwConn = null;
        Statement stmt = null;    
        PreparedStatement instanceStmt = null;
        ResultSet rs = null;
    	String isEnabled = "YES";   	
    	GlobalParams globalParams = null;
    	String query = null;
    	String oracleVer = null;
    	
    	try
        {
           PssPwDatabaseIds dbIds = PssPwDatabaseIds.getInstance();    
           // This id is bound into the per-instance query below.
           String InstanceId = dbIds.getInstanceId(sid,"OR",host,true);
           pwConn = ConnectionManager.getInstance().getConnection("pw");
           stmt = pwConn.createStatement();
           query =
               "  SELECT CASE WHEN PWSE_STATUS IS NULL THEN 'AVAILABLE' ELSE PWSE_STATUS END FROM PS_PWSE_SCHEDULED_EVENTS "
                   +"WHERE PWSE_ID = 40";
           rs = stmt.executeQuery(query);
        
           globalParams = GlobalParamsMgr.getParams(host, sid);
           oracleVer = globalParams.getParam("connection.version");
           // A non-numeric version throws NumberFormatException, which the general catch wraps; a
           // version such as "81" gives NO, while "92" continues.
           Integer oracleVerInt = Integer.valueOf(oracleVer);
           // A missing row for event 40 also gives NO.
           if (!rs.next() || (oracleVerInt.intValue() < 90)) 
           {
        	    rs.close();
        	    ConnectionManager.getInstance().freeConnection(pwConn);
        	    // Nulled so the finally block does not free the connection a second time.
        	    pwConn = null;
         	    isEnabled = "NO";
        	    return "NO";
           }
        
          // The CASE turns a null status into AVAILABLE, so this is never null; only an exact
          // "DISABLED" leads to NO.
          String isDisable = rs.getString(1);
          if(!isDisable.equals("DISABLED")) {
            rs.close();
            query = "SELECT CASE WHEN PWSI_ENABLED IS NULL THEN 'T' ELSE PWSI_ENABLED END FROM PS_PWSI_SCHEDULED_INSTANCES "+
                           "where PWSI_PWSE_ID = 40 and PWSI_PWII_ID = ?";
             instanceStmt = pwConn.prepareStatement(query);
             instanceStmt.setString(1, InstanceId);
             rs = instanceStmt.executeQuery();

            // A missing row or a null flag (mapped to 'T') gives YES; only 'F' gives NO.
            if (rs.next())
            {
                 isEnabled = rs.getString(1);
                 if (!isEnabled.equals("F"))
                     isEnabled = "YES";
                 else 
                	 isEnabled = "NO";
             }
             else
                 isEnabled = "YES";
          }
          else {
             isEnabled = "NO";
           }      
           rs.close();
           ConnectionManager.getInstance().freeConnection(pwConn);
           pwConn = null;
           return isEnabled;
        }
        catch (PssInspectRunTimeException e)
        {
            // Rethrown unchanged so it is not wrapped a second time.
            throw e;
        }
        catch (Exception e)
        {
            // query still holds the last statement attempted, or null if the failure happened
            // before the first query was built.
            String msg = "ReadRegistry:getCollectSchemaTrack"
                    + " - Can't get schame track parameters, failed while running query: "+query;
            throw new PssInspectRunTimeException(msg, e);                    
        }
        finally
        {
            // Each resource is closed independently, with its errors ignored; closing an
            // already-closed JDBC ResultSet has no effect.
            if (rs!=null)
            {
                try { rs.close(); } catch (Exception ex) {}
                rs = null;
            }
            if (instanceStmt!=null)
            {
                try
                {
                    instanceStmt.close();
                    instanceStmt = null;
                }
                catch(SQLException sqle) {}
            }
            if( pwConn != null)
            {
                try
                {
                    ConnectionManager.getInstance().freeConnection(pwConn); 
                }
                catch (Exception ex ) {}
            }
            if (stmt!=null)
            {
                try
                {
                    stmt.close();
                    stmt = null;
                }
                catch(SQLException sqle) {}
            }
        }
    }
    
}
