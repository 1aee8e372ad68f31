/*
 * Copies one instance's configuration from the upgraded database to a new instance in the current
 * database, driven by an XML request read from the caller's input stream. serverClassFunction
 * parses the request and opens a source connection from the "pw-upgraded" pool and a destination
 * connection from the "pw" pool. It then runs three copy steps in order: scheduled instances,
 * purge information, then instance parameters. Each step deletes the destination rows for the new
 * id, re-inserts the rows read for the old id, and commits on its own, so a later failure leaves
 * the earlier steps committed. The outcome goes back to the caller as "+OK" or "+FAIL".
 */
package com.sydalia.shared.dbms.upgrade;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.install.ParametersReader;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.jdom.Element;

public class UpgradeSchemaPerInstance implements ServerClassInterface
{
	
	/**
	 * Reads the source instance's purge rows. The DECODE turns the one-letter summary level into a
	 * number: 'H' gives 20 and 'M' gives 60. Any other letter gives NULL, which getInt later reads
	 * as 0.
	 */
	private static final String GET_SRC_PURGE = 
		"SELECT DISTINCT PWPI_TIME_TO_KEEP, PWPI_SUMMARY_LEVEL, PWPI_TECHNOLOGY" +
		", {pss DECODE(PWPI_SUMMARY_LEVEL, 'T', 10, 'H',20, 'G',30, 'D',40, 'W',50, 'M',60)} SUMMARY_LEVEL_ENUM" +
		", PWPI_PARTITION_LEVEL" +
		" FROM PS_PWPI_PURGE_INFORMATION " +
		"WHERE PWPI_PWII_ID = ? ORDER BY 3,4 DESC";
	private static final String DELETE_DST_PURGE = "delete from PS_PWPI_PURGE_INFORMATION where PWPI_PWII_ID = ?";
	private static final String INSERT_DST_PURGE = "insert into PS_PWPI_PURGE_INFORMATION " +
		"(PWPI_PWII_ID,PWPI_SUMMARY_LEVEL, PWPI_TIME_TO_KEEP, PWPI_TECHNOLOGY, PWPI_PARTITION_LEVEL) values (?,?,?,?,?)";
	
	private static final String GET_SRC_INSTANCE_PARAMS = "select PWIP_PWSE_ID, PWIP_PARAM_NAME, PWIP_PARAM_VALUE from" +
	" PW_PWIP_INSTANCE_PARAM where PWIP_INCE_ID = ?";
	private final String DELETE_DST_INSTANCE_PARAMS = "delete from PW_PWIP_INSTANCE_PARAM where PWIP_INCE_ID = ?";
	private static final String INSERT_DST_INSTANCE_PARAMS = "insert into PW_PWIP_INSTANCE_PARAM " +
		"(PWIP_PWSE_ID, PWIP_PARAM_NAME, PWIP_INCE_ID, PWIP_PARAM_VALUE) values (?,?,?,?)";
	
	private static final String GET_SRC_SCHEDULED_INSTANCE = "select PWSI_PWSE_ID, PWSI_INTERVAL," +
		" PWSI_ENABLED from PS_PWSI_SCHEDULED_INSTANCES where PWSI_PWII_ID = ?";
	private final String DELETE_DST_SCHEDULED_INSTANCE = "delete from PS_PWSI_SCHEDULED_INSTANCES where PWSI_PWII_ID = ?";
	private static final String INSERT_DST_SCHEDULED_INSTANCE = "insert into PS_PWSI_SCHEDULED_INSTANCES " +
		"(PWSI_PWSE_ID, PWSI_PWII_ID, PWSI_INTERVAL, PWSI_ENABLED) values (?,?,?,?)";

	protected static final Logger m_logger = LogService.loadLogger("com.sydalia.shared.upgrade", 
			null, "PW", "FP", null, null, false, null);

	/**
	 * free-parameters-text must hold an XML document whose root has a mode child. Only the mode
	 * "upgrade" does any work, and it needs numeric old-instance-id and new-instance-id children.
	 * Any other mode value answers "+OK" without touching either database.
	 */
	public void serverClassFunction(ServerClassDataInterface myData) throws java.lang.Exception
	{
		ConnectionManager cm = ConnectionManager.getInstance();
		Connection srcCon = null, dstCon = null;

		// These stay -1 until they are parsed, so a failure before that point logs -1 for both
		// ids.
		int srcInstance = -1, dstInstance = -1;

		try
		{
			PrintStream ps = new PrintStream(myData.getOutputStream());
			
			Map<String,String> parameters = ParametersReader.getParameterAsMap(myData.getInputStream(), null);
			
	        String freeParameter = parameters.get("free-parameters-text");    
	        
	        Element root = XmlBuilder.loadString(freeParameter).getRoot();
	        
	        String mode = root.getChildText("mode");
        	if( mode.equals("upgrade") )
	        {
		        srcInstance = Integer.parseInt( root.getChildText("old-instance-id"));
		        dstInstance = Integer.parseInt( root.getChildText("new-instance-id"));
		        
		        srcCon = cm.getConnection("pw-upgraded");
		        dstCon = cm.getConnection("pw");
		        
    			((ConnectionTimestamp)srcCon).setActivatePres(true);
    			((ConnectionTimestamp)dstCon).setActivatePres(true);
    			
		        // Only the destination leaves auto-commit, so each step's delete and inserts
		        // commit or roll back together; the source is only read.
		        dstCon.setAutoCommit( false );
		        
		        upgradeScheduledInstance( srcInstance,  dstInstance,  srcCon,  dstCon);
		        upgradePurgeInformation( srcInstance,  dstInstance,  srcCon,  dstCon);
		        upgradeInstanceParams( srcInstance,  dstInstance,  srcCon,  dstCon);
		        
		        ps.println("+OK");
	        }
	        else
	        {
		        ps.println("+OK");
	        }
	        
        }
		catch( Exception e )
		{
			// Any exception is reported to the caller as two lines, with the details logged
			// against both instance ids. This includes XML or number parsing errors, failed casts,
			// and SQLExceptions rethrown by the copy steps.
			PrintStream ps = new PrintStream(myData.getOutputStream());
			ps.println("+FAIL");
			ps.println("+11347: Error occured see PW trc log file");
			
			m_logger.severe( "2000347", null, new Object[] { new Integer( srcInstance ) , new Integer(dstInstance)}, e );
		}
		
		finally
		{
			// Connections return to the pool on success and on failure alike. Errors while freeing
			// them are ignored so that they cannot change the reported result.
			if( srcCon != null )
				try{ cm.freeConnection(srcCon);  }catch(Exception e){}
			if( dstCon != null )
				try{ cm.freeConnection(dstCon);  }catch(Exception e){}
		}
	}
	
	/**
	 * Copies instance parameter rows, renaming or updating a few known entries on the way. This
	 * step runs last.
	 */
	private void upgradeInstanceParams( int srcInstance, int dstInstance, Connection srcCon, Connection dstCon ) throws SQLException
	{
		PreparedStatement dstPstmt = null, srcPstmt = null;
		
		try
		{
			dstPstmt = dstCon.prepareStatement(DELETE_DST_INSTANCE_PARAMS);
			dstPstmt.setInt(1, dstInstance);
			dstPstmt.execute();
			dstPstmt.close();
	
			srcPstmt = srcCon.prepareStatement( GET_SRC_INSTANCE_PARAMS );
			srcPstmt.setInt(1, srcInstance);
			ResultSet rset = srcPstmt.executeQuery();
	
			dstPstmt = dstCon.prepareStatement( INSERT_DST_INSTANCE_PARAMS );
	
			while( rset.next() )
			{
				int eventId = rset.getInt(1);
				String paramName = rset.getString(2);
				String paramValue = rset.getString(3);
	
				// Only event 32's SERVICE-TIME is stored under the new name; other events keep
				// SERVICE-TIME.
				if( eventId == 32 && paramName.equals("SERVICE-TIME") )
				{
					paramName = "OA-SERVICE-TIME";
				}
				
				// Replace old default values with the new ones
				if( eventId == 26 && paramName.equals("TOP-BATCHES") && paramValue.trim().equals("10") )
				{
					// The value is compared after trimming, so " 10 " is also replaced by 30,
					// while a value such as 20 is kept.
					paramValue = "30";
				}
							
				if( eventId == 1 && paramName.equals("OR-IN-TIME") && paramValue.trim().equals("2") )
				{
					paramValue = "4";
				}
	
				dstPstmt.setInt(1, eventId);
				dstPstmt.setString(2, paramName);
				dstPstmt.setInt(3, dstInstance);
				dstPstmt.setString(4, paramValue);
				dstPstmt.execute();
			}
			
			rset.close();
			srcPstmt.close();
			dstPstmt.close();
			// This commit makes the step's delete and all of its inserts durable together; an
			// SQLException before it rolls back both.
			dstCon.commit();
		}
		catch( SQLException sqle )
		{
			try{ dstCon.rollback(); }catch( Exception e ){}
			throw sqle;
		}
		finally
		{
			if( srcPstmt != null )
				try{ srcPstmt.close(); }catch(Exception e){}	
			if( dstPstmt != null )
				try{ dstPstmt.close(); }catch(Exception e){}	
		}
	}
	
	private void upgradePurgeInformation( int srcInstance,  int dstInstance, Connection srcCon, Connection dstCon ) throws SQLException
	{
		PreparedStatement dstPstmt = null, srcPstmt = null;
		ResultSet rset = null;
		int time = 0;
		String tech = null, partitionLevel = null;
		
		try
		{
			// Deleting first makes a rerun replace the rows instead of duplicating them. If the
			// source has no rows, the new instance ends up with none.
			dstPstmt = dstCon.prepareStatement(DELETE_DST_PURGE);
			dstPstmt.setInt(1, dstInstance);
			dstPstmt.execute();
			dstPstmt.close();
	
			srcPstmt = srcCon.prepareStatement( GET_SRC_PURGE );
			srcPstmt.setInt(1, srcInstance);
			rset = srcPstmt.executeQuery();
	
			dstPstmt = dstCon.prepareStatement( INSERT_DST_PURGE );
	
			while( rset.next() )
			{
				time = rset.getInt("PWPI_TIME_TO_KEEP");
				int sumLevel = rset.getInt("SUMMARY_LEVEL_ENUM");
				tech = rset.getString("PWPI_TECHNOLOGY");
				partitionLevel = rset.getString("PWPI_PARTITION_LEVEL");
	
				dstPstmt.setInt(1, dstInstance);
				// The numeric DECODE result is what gets written into PWPI_SUMMARY_LEVEL, so a
				// source row at level 'D' is stored as 40.
				dstPstmt.setInt(2, sumLevel);
				dstPstmt.setInt(3, time);
				dstPstmt.setString(4, tech);
				dstPstmt.setString(5, partitionLevel);
	
				dstPstmt.executeUpdate();
			}
			
			dstCon.commit();
		}
		catch( SQLException sqle )
		{
			try{ dstCon.rollback(); }catch( Exception e ){}
			throw sqle;
		}
		finally
		{
			if( rset != null )
				try{ rset.close(); }catch(Exception e){}	
	
			if( srcPstmt != null )
				try{ srcPstmt.close(); }catch(Exception e){}	
	
			if( dstPstmt != null )
				try{ dstPstmt.close(); }catch(Exception e){}	
		}
		
	}
	
	/**
	 * Copies scheduled-instance rows, keeping the event id, interval and enabled flag and only
	 * swapping in the new instance id. This step runs first.
	 */
	private void upgradeScheduledInstance( int srcInstance,  int dstInstance,  Connection srcCon, Connection dstCon ) throws SQLException
	{
		PreparedStatement dstPstmt = null, srcPstmt = null;
		ResultSet rset = null;
		int eventId, interval;
		String enabled;
		
		try
		{
			dstPstmt = dstCon.prepareStatement(DELETE_DST_SCHEDULED_INSTANCE);
			dstPstmt.setInt(1, dstInstance);
			dstPstmt.execute();
			dstPstmt.close();
	
			srcPstmt = srcCon.prepareStatement( GET_SRC_SCHEDULED_INSTANCE );
			srcPstmt.setInt(1, srcInstance);
			rset = srcPstmt.executeQuery();
	
			dstPstmt = dstCon.prepareStatement( INSERT_DST_SCHEDULED_INSTANCE );
	
			while( rset.next() )
			{
				eventId = rset.getInt("PWSI_PWSE_ID");
				interval = rset.getInt("PWSI_INTERVAL");
				enabled = rset.getString("PWSI_ENABLED");
	
				dstPstmt.setInt(1, eventId);
				dstPstmt.setInt(2, dstInstance);
				dstPstmt.setInt(3, interval);
				dstPstmt.setString(4, enabled);
	
				dstPstmt.executeUpdate();
			}
			
			dstCon.commit();
		}
		catch( SQLException sqle )
		{
			try{ dstCon.rollback(); }catch( Exception e ){}
			throw sqle;
		}
		finally
		{
			if( rset != null )
				try{ rset.close(); }catch(Exception e){}	
	
			if( srcPstmt != null )
				try{ srcPstmt.close(); }catch(Exception e){}	
	
			if( dstPstmt != null )
				try{ dstPstmt.close(); }catch(Exception e){}	
		}
		
	}	
}
