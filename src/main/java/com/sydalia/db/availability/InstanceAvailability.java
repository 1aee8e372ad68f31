/*
 * Tracks the last known up or down status of a database instance using small text files holding
 * one "sampleTime status" line, kept in a per-host, per-SID data directory, and copies that status
 * into a reporting table. Two files are read: the newest one chosen by FpCurrAvailFileFilter, and
 * a fixed-name file that only updateCurrentAvailabilityFile writes. Readers and the updater both
 * treat whichever file has the later sample time as current. loadCurrentAvailToPW reads that
 * state, turns a stale up or down reading into unknown through isSampleOld, and then replaces the
 * instance's row in one transaction.
 */
package com.sydalia.db.availability;

import com.sydalia.db.shared.FpLoggers;
import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.SharedUtilities;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.I3Time;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.DATE;

public class InstanceAvailability   {

    private static          final String pathSep                                        = System.getProperty("file.separator");
    /**
     * Default age limits in seconds for isSampleOld: 3600 is one hour for an up sample and 604800
     * is seven days for any other status, used when no old-factor parameter is set.
     */
    private static          final String AVAIL_SAMPLE_TIMEOUT_WHEN_PRODUCT_UP          = "3600";
    private static          final String AVAIL_SAMPLE_TIMEOUT_WHEN_PRODUCT_DOWN        = "604800";


    /**
     * Fixed file name written by updateCurrentAvailabilityFile; unlike the other availability file
     * it is not chosen by a filter.
     */
    private static          final String CURRENT_AVAILABILITY_HTTP_FILE                = "currAvailHttp.prepared";

    /**
     * Status codes stored in the files and in the cu_instance_status column; UNKNOWN also stands
     * for a missing or unreadable file and for a stale sample.
     */
    public static final int INSTANCE_STATUS_UP       = 1;
    public static final int INSTANCE_STATUS_DOWN     = 0;
    public static final int COLLECTOR_DOWN           = 2;
    public static final int INSTANCE_STATUS_UNKNOWN  = -1;

    private         String              m_DBHostName;
    private         String              m_SID;
    int                 m_lastInstanceStatus;
    /**
     * Seconds, compared with the current time in seconds in isSampleOld and scaled by 1000 before
     * loading; -1 when no file gave a value.
     */
    long                m_lastSampleTime;
    
    final Logger pwLogger;

    /**
     * Instances come only from the file reader below, so fields always reflect one parsed line or
     * the unknown fallback.
     */
    private InstanceAvailability(String DBHostName, 
                                 String SID, 
                                 int instanceStatus, 
                                 long sampleTime) {
        m_DBHostName = DBHostName;
        m_SID = SID;
        m_lastInstanceStatus = instanceStatus;
        m_lastSampleTime = sampleTime;
        pwLogger = FpLoggers.getPwLoadLogger(DBHostName, SID);
    }

    public static String getPrepareFileFpDir(String prpHostName, String prpSidName)
    {
        String relativeFpRootDir = "products"+pathSep+GlobalParamsMgr.getParams().getParam("product-folder")+pathSep+"fp";
        String fpHostI3Root = GlobalParamsMgr.getParams().getParam("i3-root-dir");
        // Builds <i3-root-dir without trailing slash>/products/<product-folder>/fp, to which the
        // host, SID and "data" are appended.
        String fullFpRootDir = SharedUtilities.removeFinalSlash(fpHostI3Root)+pathSep+relativeFpRootDir;
        
        return fullFpRootDir+pathSep+prpHostName+pathSep+prpSidName+pathSep+"data";        
    }
    
    public boolean isSampleOld()
    {
        GlobalParams globalParams = GlobalParamsMgr.getParams(m_DBHostName,m_SID);
        boolean isSampleOld = false;        
        // I3Time gives milliseconds; dividing by 1000 with rounding puts now in the same seconds
        // unit as m_lastSampleTime.
        long now = Math.round(I3Time.getTime()*0.001);
        // The product name comes from the global parameters, while the threshold itself is looked
        // up in the host and SID parameters.
        String productName = GlobalParamsMgr.getParams().getParam("product-name").toLowerCase();
        int oldFactor;        
        
        // Only UP uses the short limit; DOWN and UNKNOWN both use the down limit. A non-numeric
        // parameter value makes parseInt throw NumberFormatException.
        if (m_lastInstanceStatus == INSTANCE_STATUS_UP) {
            oldFactor = Integer.parseInt(globalParams.getParam("old-factor-"+productName+"-up",AVAIL_SAMPLE_TIMEOUT_WHEN_PRODUCT_UP));    
        }
        else {
            oldFactor = Integer.parseInt(globalParams.getParam("old-factor-"+productName+"-down",AVAIL_SAMPLE_TIMEOUT_WHEN_PRODUCT_DOWN));                
        }
        
        // Strictly greater: with the up default and a sample at 1000, now = 4600 gives 3600 (not
        // old), and now = 4700 gives 3700 (old).
        if ((now-m_lastSampleTime)>oldFactor) {
            isSampleOld = true;
        }
            
        return isSampleOld;
    }

    public static File getCurrAvailFile(String hostName, String SID) {
        String prepareFpDir = getPrepareFileFpDir(hostName, SID);
        
        File preparedDir = new File(prepareFpDir);
        String[] availFileNames = preparedDir.list(new FpCurrAvailFileFilter());
        String latestFileName = FpCurrAvailFileFilter.getLatestCurrAvail(prepareFpDir+File.separator, availFileNames);
        
        // A null name means no candidate file was found; the reader treats a null File the same as
        // a file that does not exist.
        if (latestFileName == null)
            return null;
        
        File currAvailFile = new File (prepareFpDir+File.separator+latestFileName);

        return currAvailFile;
    }

    public static File getCurrAvailHttpFile(String hostName, String SID) {
        String prepareFpDir = getPrepareFileFpDir(hostName, SID);
        String currAvailFileName = prepareFpDir + File.separator+
            CURRENT_AVAILABILITY_HTTP_FILE;
        
        return new File(currAvailFileName);
    }

    //returns instance status and sample time
    public static synchronized InstanceAvailability getCurrentAvailability(String DBHostName, 
                                                                           String SID) throws IOException
    {
        File currAvailFile;
        InstanceAvailability currAvail;
        File currAvailHttpFile;
        InstanceAvailability currAvailHttp;
        
        // The newer sample wins and a tie goes to the HTTP file: both at 500 returns the HTTP
        // data, and both missing returns its UNKNOWN/-1 object.
        currAvailFile = getCurrAvailFile(DBHostName, SID);
        currAvail = getCurrentAvailability(DBHostName, SID, currAvailFile);
        currAvailHttpFile = getCurrAvailHttpFile(DBHostName, SID);
        currAvailHttp = getCurrentAvailability(DBHostName, SID, currAvailHttpFile);

        if (currAvail.m_lastSampleTime > currAvailHttp.m_lastSampleTime)
            return currAvail;
        return currAvailHttp;
    }

    private static InstanceAvailability getCurrentAvailability(String DBHostName, 
                                                               String SID,
                                                               File currAvailFile) throws IOException
    {
        BufferedReader reader = null;
        String availLine;
        long lastSampleTime = 0;
        int lastInstanceStatus;
        String tmpStr;                
        InstanceAvailability availData = null;
        
        try {                    
            if (currAvailFile != null && currAvailFile.exists()) {
                reader = new BufferedReader(new FileReader(currAvailFile));
                        
                // Only the first line is read; the line is split at the first space into sample
                // time and status.
                availLine = reader.readLine();
                if (availLine != null)
                {
                    int spaceIndex = availLine.indexOf(" ");
                    // Index 0 would mean an empty time field, so the line is ignored. Non-numeric
                    // fields throw NumberFormatException, which propagates to the caller. Example:
                    // "1200 0" gives time 1200 and status DOWN.
                    if (spaceIndex > 0)
                    {
                        tmpStr = availLine.substring(0,spaceIndex);
                        lastSampleTime = Long.parseLong(tmpStr);
                        tmpStr = availLine.substring(spaceIndex+1);
                        lastInstanceStatus = Integer.parseInt(tmpStr);
                        availData = new InstanceAvailability(DBHostName, SID,
                                lastInstanceStatus, 
                                lastSampleTime);                    
                    }                    
                } //availLine != null
            } // file exists    
            // The fallback time -1 loses every comparison against a real sample time, so a
            // readable file is always preferred.
            if (availData == null)
            {
                availData = new InstanceAvailability(DBHostName, SID,
                        INSTANCE_STATUS_UNKNOWN, 
                        -1);                                
            }
            return availData;
        } // try
        finally {
            // Close failures are swallowed so they cannot replace the returned value or an
            // exception already in flight.
            try {
                if (reader != null)
                    reader.close();
            }
            catch (Exception e){}
        }                
    }
    
  
    public static synchronized InstanceAvailability updateCurrentAvailabilityFile(
        String DBHostName, 
        String SID,
        int instanceStatus,
        long sampleTime) throws IOException {
        FileWriter writer = null;
        
        final Logger pwLogger = FpLoggers.getPwLoadLogger(DBHostName, SID);
        
        try {
            File currAvailFile = getCurrAvailFile(DBHostName, SID);
            InstanceAvailability availData = getCurrentAvailability(DBHostName, SID, currAvailFile);
            File currAvailHttpFile = getCurrAvailHttpFile(DBHostName, SID);
            InstanceAvailability availDataHttp = getCurrentAvailability(DBHostName, SID, currAvailHttpFile);
            InstanceAvailability prevAvailData;
            // Picks the current state the same way getCurrentAvailability does, so a write is
            // judged against what readers would see.
            if (availDataHttp.m_lastSampleTime > availData.m_lastSampleTime) {
                prevAvailData = availDataHttp;
            } else {
                prevAvailData = availData;
            }
            // A notification with a sample time equal to or older than the stored one is logged
            // and dropped, so a late report cannot overwrite newer state.
            if (sampleTime > prevAvailData.m_lastSampleTime) {
                String currAvailDataStr = sampleTime+" "+ instanceStatus+"\n";        
                // false overwrites rather than appends, keeping the single line the reader
                // expects.
                writer = new FileWriter(currAvailHttpFile,false);
                writer.write(currAvailDataStr);
            }
            else {
                pwLogger.info("5000820", "Ignoring an old status notification",
                    new Object[] {new Long(sampleTime), new Long(prevAvailData.m_lastSampleTime)});
            }
        
            // Returns the state as it was before this call, not the value just written.
            return prevAvailData;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                }
                catch (Exception e2) {}
            }
        }
    }
        
     
    public static void loadCurrentAvailToPW(long instanceID, String DBHostName, String SID) throws SQLException, ConnectionPoolException, IOException
    {
        InstanceAvailability currAvail = getCurrentAvailability(DBHostName, SID);
        int lastInstanceStatus = currAvail.m_lastInstanceStatus;
        
        // Only a known status can go stale; UNKNOWN is loaded as it is.
        if ((lastInstanceStatus == INSTANCE_STATUS_UP) || 
            (lastInstanceStatus == INSTANCE_STATUS_DOWN)) {
            if (currAvail.isSampleOld()) {
                lastInstanceStatus = INSTANCE_STATUS_UNKNOWN;
            }
        }
        
        // Seconds become milliseconds; the -1 fallback becomes -1000, which fails the
        // lastSampleTime > 0 test below and loads a null sample date.
        loadCurrentAvailToPW(instanceID, lastInstanceStatus, currAvail.m_lastSampleTime*1000);
    }

    public static void loadCurrentAvailToPW(long instanceID, int lastInstanceStatus, long lastSampleTime) throws SQLException, ConnectionPoolException
	{
		ConnectionManager 	conManager = null;
		Connection 			PWCon = null;
		Statement 			deleteStmt = null;
		PreparedStatement 	insertPstmt = null;
		
		String product = GlobalParamsMgr.getParams().getParam("product").toLowerCase();
		// Table and column names are built from the product parameter, and the instance id is
		// concatenated straight into the delete text.
		String deleteSQL = "delete from ps_"+product+"cu_current_availability "+
				 	  	   "where "+product+"cu_pwii_instance_id = "+instanceID;
				 	  	   
		String insertSQL = "insert into ps_"+product+"cu_current_availability ("+
						   product+"cu_pwii_instance_id,"+
						   product+"cu_instance_status, "+
						   product+"cu_last_sample_date, "+
						   product+"cu_update_date) "+
						   "values (?,?,?,?)";		
		
		Timestamp lastSampleTimestamp = null;
		DATE	  	 lastSampleDATE = null;
		Calendar 	 GMTCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
    	
    	try		
		{
    		conManager = ConnectionManager.getInstance();
    		PWCon = conManager.getConnection("pw");    	
			// With auto-commit off, the delete and the insert commit together, so readers never
			// see the instance with no row or with two rows.
			PWCon.setAutoCommit(false);    
			
			long nowI3Time = I3Time.getTime();
			Timestamp nowI3Timestamp = new Timestamp(nowI3Time);
			
			if (lastSampleTime > 0)
			{
				lastSampleTimestamp = new Timestamp(lastSampleTime);
				// Both dates are built against a GMT calendar, so the stored values are in GMT.
				lastSampleDATE = new DATE(lastSampleTimestamp,GMTCal);		
			}
			else
			{
				lastSampleTimestamp = null;
				lastSampleDATE = null;	
			}
			
			deleteStmt = PWCon.createStatement();				
			deleteStmt.executeUpdate(deleteSQL);

			insertPstmt = PWCon.prepareStatement(insertSQL);
			insertPstmt.setLong(1,instanceID); 		
			// The int status is widened to long for binding.
			insertPstmt.setLong(2,lastInstanceStatus); 	
			((OraclePreparedStatement)insertPstmt).setDATE(3,lastSampleDATE);		
			((OraclePreparedStatement)insertPstmt).setDATE(4,new DATE(nowI3Timestamp,GMTCal));		
			insertPstmt.executeUpdate();    			
    			
			PWCon.commit();    							
		}
    	catch (SQLException sqlE)
    	{
    		try
    		{
    			// Undoes the delete if the insert fails; a rollback error is ignored so the
    			// original SQLException is the one rethrown.
    			PWCon.rollback();	
    		}
    		catch (SQLException e2){}
    		throw sqlE; 		
    	}
		finally
		{
			if (deleteStmt != null)
			{
				try
				{
					deleteStmt.close();
				}
				catch (SQLException sqlE){}
			}
			
			if (insertPstmt != null)
			{
				try
				{
					insertPstmt.close();
				}
				catch (SQLException sqlE){}
			}
						
		    // Returns the connection to the pool whether or not the transaction succeeded.
		    if (conManager != null && PWCon != null)
		    	conManager.freeConnection(PWCon);			
		}
	}

    public static void main(String[] args) {
        try {
            // Reads the current state for a sample host and SID and prints the sample time in
            // seconds, or -1 when neither file has data.
            InstanceAvailability avail = getCurrentAvailability("dbhost.example", "orclsid");
            System.out.println(avail.m_lastSampleTime);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        
    }
}
