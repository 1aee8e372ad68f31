/*
 * Starts and stops the PW focal point process. main runs run on a new thread inside a logging
 * thread group. run sets the status to STARTING, loads the logger, exits if another instance
 * already answers on the PW port, and starts the listeners. It then lends one pooled "pw"
 * connection to dbStartup, which prepares tables, caches and repair work before starting the
 * scheduler. Monitor threads, the controller and the scheduler manager come next, and only then is
 * the status set to START. The static logger, connection manager, scheduler and ddml reader are
 * assigned during startup and shared with the stop paths, serverClassFunction and StopService.
 */
package com.sydalia.pw.manager;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.utilities.loggerimp.I3LoggerWrapper;
import com.sydalia.pw.maintain.Maintain;
import com.sydalia.pw.scheduler.RunScheduler;
import com.sydalia.pw.scheduler.Scheduler;
import com.sydalia.pw.summary.Summary;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.downtime.DownTimeCache;
import com.sydalia.shared.dbms.jobHistory.CurrentInMemoryJobGroupsHolder;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.normalize.NormalizedCache;
import com.sydalia.shared.dbms.utils.SequenceGenerator;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.NormalizedTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.pw.ErrorCodesHolder;
import com.sydalia.shared.pw.HourOfOffSet;
import com.sydalia.shared.pw.PwFocalPointNotifier;
import com.sydalia.shared.util.agents.JvmUtil;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.controller.Controller;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.logger.ProductJavaLog;
import com.sydalia.shared.util.scheduler.SchedulerManager;

import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

public class StartWarehouse implements ServerClassInterface, Runnable
{

	//LOG
	private static Logger m_logger = null;
	
	/**
	 * Number of probes checkRunning makes before it concludes that no other instance is up.
	 */
	public static final int NUM_OF_TRIES_STATUS = 3;

	/**
	 * Assigned by startScheduler and stopped by both stop paths, so those paths need startup to
	 * have reached the scheduler.
	 */
	private static RunScheduler rsc = null;

	private static ConnectionManager m_cm = null;
	private static DdmlFilesReader ddml = null;
	private static WarehouseStatus pwStatus = WarehouseStatus.getInstance();

	private static final String CONTROLLER_CONFIGURATION_FILE = "products/pw/etc/controller/settings.xml";

	public static void main (String[] args) throws Exception
	{
		String productLogFile = "pw.fp";
		ThreadGroup pssThreadGroup;

        pssThreadGroup = new LogThreadGroupExtension(productLogFile, "PW", "FP", null, null);
		
		// The main procedure runs on this new thread, so main returns at once.
		new Thread (pssThreadGroup, new StartWarehouse()).start();
	}

	/**
	 * Exits the JVM with status 0 when another process already answers the status request, or when
	 * the request is interrupted; otherwise it returns after three failed probes and startup
	 * continues. Each probe may wait up to 30 seconds, followed by a 1 second pause, so the worst
	 * case is about 93 seconds.
	 */
	private static void checkRunning() throws InterruptedException
	{
		ClientData cd = new ClientData(null,null);
		ClientRequestor cr = null;
		PortsData pd = new PortsData();
		int i=0;
		boolean firstTime=true;
		while( i< NUM_OF_TRIES_STATUS)
		{
			try
			{

				int PWport = pd.getProductPort("PW");
				cr = new ClientRequestor("pw-focal-status",SiteConfigParms.getLocalBindAddress() ,PWport);
				cr.setTimeout(30 * 1000);
				cr.sendAndReceive(cd);
				m_logger.info("2000003",null, null);
				System.exit(0);
			}
			catch( CommunicationException ce)
			{
				if (ce.isInterrupted()){
					m_logger.info("2000002", null,null,ce);
					System.exit(0);
				}else{
					i++;
					// Only the first failure is logged, so three failed probes produce one log
					// line.
					if(firstTime)
					{
						m_logger.finer("PMDB FocalPoint is down " +ce);
						firstTime =false;
					}
					Thread.sleep(1000);
				}
			}
			catch(Exception cce )
			{
				i++;
				if(firstTime)
				{
					m_logger.finer("PMDB FocalPoint is down "  + cce);
					firstTime =false;
				}
				Thread.sleep(1000);
			}
		}
	}

	/**
	 * Handles a stop request by reading the request body to its end, then stopping the scheduler,
	 * the listeners and the connection pools in that order. It exits with -1 on success and also
	 * on any error, and relies on rsc and m_cm having been set by startup.
	 */
	public void serverClassFunction(ServerClassDataInterface myData)
	{
		try
		{
			byte[] b = new byte[1000];
			InputStream is = myData.getInputStream();
			// Drains the input in 1000-byte chunks and discards it; only the arrival of the
			// request matters.
			while (is.read(b) != -1)
			;
			m_logger.finer ("Stopping the scheduler");
			rsc.stopScheduler();

			PreciseServer ps = new PreciseServer("PW");
			ps.attach();
			ps.stopListeners();

			m_logger.finer ("Releasing the connection Pools");
			m_cm.release();
			m_logger.finer ("Releasing the connection Pool");
			
			System.out.println("+OK");
			m_logger.info("2000004", null,null);
			System.exit(-1);
		}
		catch ( Throwable t )
		{
			System.exit(-1);
		}
	}

	public void run()
	{
		Connection con = null;
		try
		{				
			//set thread name
			Thread.currentThread().setName("PMDB Main Procedure");
			
			pwStatus.setStatus("STARTING");
			// The logger must be loaded before checkRunning, which logs through it.
			m_logger = LogService.loadLogger("com.sydalia.pw.manager",null,"PW","FP",null,null,false,null);
			com.sydalia.api.sharedutil.utilities.Logger.init("pw.controller", new I3LoggerWrapper(m_logger));
			ProductJavaLog.setOutLogPath("logs/pw.fp.out");
			CurrentInMemoryJobGroupsHolder.init();
			PwFocalPointNotifier.inPwFP=true;
			
			// check if the PMDB focal point is running
			checkRunning();

			m_logger.finer ("Starting PMDB Focal Point...");

			// start the precise server
			m_logger.finer ("Starting precise server");
			PreciseServer ps = new PreciseServer("PW");
			ps.startListeners();

			//	start the connection pool
			m_logger.finer ("Starting Connection pool for the PMDB");

			m_logger.finer ("running dbStartup");

			//get the connection manager
			m_logger.finer ("getting instance of the connection manager");
			m_cm = ConnectionManager.getInstance();

			//check if the pool is defined for the real PMDB DB
			m_cm.isPoolDefined ("pw");

			//get a connection from the pool
			con = m_cm.getConnection( "pw" );

			// The connection obtained just above is lent to dbStartup, which may free it on its
			// error paths and reconnect on its own.
			dbStartup(con);

			//Controller
			startController();
			
			m_logger.finer("starting the listener");
			Thread t = new Thread (new CheckThreads());
			t.setName("PMDB Manager - Check Threads");
			t.setDaemon(true);
			t.start();


			// The STS purge monitor starts only when the pool type is "mssql", ignoring case.
			String dbms = m_cm.getPoolType( "pw");
			//creating DB PMDB purge process monitor only for MS SQL Server
			if (dbms.equalsIgnoreCase("mssql"))
			{
				m_logger.finer("checking the STS purge process");
				Thread tStsPurge = new Thread (new CheckSTSPurge());
				tStsPurge.setName("PMDB Manager - Check STS purge process");
				tStsPurge.setDaemon(true);
				tStsPurge.start();
			}

			SchedulerManager.startScheduler("PW");

			/**************************************************************/
			/* changing the product status to "START"                     */
			/**************************************************************/
			pwStatus.setStatus("START");

			// Reached only if every earlier step returned; any exception goes to the catch, which
			// logs it and exits with -1.
			m_logger.info("2000006",null,null);
			JvmUtil.announceJVMUp("PMDB Focal point", ("-        PW DBMS : " +m_cm.getPoolInformation("pw"))) ;
		}
		catch(Exception e)
		{
			m_logger.log(Level.SEVERE, "2000005", null, null, e);
			System.exit(-1);
		}
		finally
		{
			// Returns the startup connection to the pool once startup completes normally; the
			// catch ends the JVM before this block could run.
			if( m_cm != null ){
				m_cm.freeConnection(con);
			}

		}
	}

	/**
	 * The order matters: the ddml reader must be loaded before loadNormalizationTables reads its
	 * normalized tables, and the scheduler starts last, after repair work on a new job group. SQL
	 * and pool failures switch to a loop that reconnects every second and reruns the whole
	 * sequence. Any other failure exits the JVM with -1.
	 */
	public void dbStartup (Connection con) throws Exception
	{
		/**************************************************************/
		/*get the data from the ddml and create the hash's            */
		/**************************************************************/

		try
		{
	        m_logger.finer ("Updating GMT differences");
			updateGMTDifference(con);
			
	        m_logger.finer ("Reset job status");
			Scheduler.resetJobStatus( con ) ;
			
			
			m_logger.finer ("reading ddml files");
			ddml = DdmlFilesReader.getInstance( "pw" );

			/**************************************************************/
			/*load the normalization date into the hash's                 */
			/**************************************************************/
			m_logger.finer ("Load Normalization Tables");
			loadNormalizationTables();


			try
			{
				// Building the downtime cache is optional: a failure is logged and startup goes
				// on.
				DownTimeCache.getInstance();
			}
			catch( Exception e )
			{
				m_logger.log( Level.SEVERE, "2000007",  null, null, e );
			}

			m_logger.finer ("Creating new job group");
			JobGroup jobGroup = JobGroup.produce( -1 );


			//call autoRepair with false for the xor.
			m_logger.finer ("Calling Maintain.autoRepair");
			Maintain. autoRepair( jobGroup,  false,  null,  null ) ;
			m_logger.finer ("Update End Time");
			jobGroup. updateEndTime();

			// initialize the topnMap
			m_logger.finer ("Summary - setTopnMap");
			Summary.setTopnMap();

			// start the scheduler
			m_logger.finer ("Start Scheduler");
			startScheduler();

		}
		catch (SQLException sqle)
		{
			// Logs the vendor error code, then frees the connection before deciding whether to
			// retry.
			m_logger.log( Level.SEVERE, "2000095",null, new Object[]{ new Integer(sqle.getErrorCode()) }, sqle);

			if (con != null)
				m_cm.freeConnection( con ) ;


			ErrorCodesHolder ech = ErrorCodesHolder.getInstance();
			// Out-of-space and full-transaction-log codes for the pool's database type are not
			// retried; they propagate to run, which logs and exits.
			if(ech.isNotEnoughSpaceSqlCode(m_cm.getPoolType("pw"),"pw", sqle.getErrorCode()))
				throw sqle;

			if(ech.isTransactionLogFullSqlCode(m_cm.getPoolType("pw"),"pw",sqle.getErrorCode()))
				throw sqle;
			Statement stmt = null;
			boolean shutdown=true;
			// The fault status stays set while the retry loop below runs.
			pwStatus.setFaultStatus("8225 : PW DB not responding");

			// retry connecting to the DB every second
			while (shutdown)
			{
				try
				{
					// Each attempt takes a fresh pooled connection and runs a probe query on the
					// general information table before rerunning the full startup on it.
					con = m_cm.getConnection( "pw" );
					stmt = con.createStatement();
					stmt.executeQuery("select count(*) from PW_PWGI_GENERAL_INFORMATION");
					stmt.close();
					// The flag is cleared before the recursive call, so an exception thrown from
					// inside the nested dbStartup is rethrown rather than retried.
					shutdown=false;
					dbStartup (con);
					stmt = null;
					m_cm.freeConnection (con);
				}
				catch (Exception e)
				{
					if (!shutdown)
						throw e;
					if(stmt != null)
						stmt.close();
					if (con != null)
						m_cm.freeConnection(con) ;
					// Reset so that, if getConnection fails on the next pass, the already freed
					// connection is not freed again.
					con=null;
					Thread.sleep (1000);
				}
			}
		}
		catch( ConnectionPoolException cpe )
		{
			// Pool failures take the same retry path as SQL failures, but without the checks for
			// error codes that are not retried.
			m_logger.log( Level.SEVERE, "2000005",  null, null, cpe );
			pwStatus.setFaultStatus("8225 : PW DB not responding");
			if (con != null)
				m_cm.freeConnection(con) ;

			Statement stmt = null;
			boolean shutdown=true;

			// retry connecting to the DB every second
			while (shutdown)
			{
				try
				{
					con = m_cm.getConnection( "pw" );
					stmt = con.createStatement();
					stmt.executeQuery("select count(*) from PW_PWGI_GENERAL_INFORMATION");
					stmt.close();
					shutdown=false;
					dbStartup (con);
					stmt = null;
					m_cm.freeConnection (con);
				}
				catch (Exception e)
				{
					if (!shutdown)
						throw e;
					if(stmt != null)
						stmt.close();
					if (con != null)
						m_cm.freeConnection(con) ;
					con=null;
					Thread.sleep (1000);
				}
			}
		}
		catch( Exception ex )
		{
			m_logger.log( Level.SEVERE, "2000005", null, null, ex );
			if (con != null)
				m_cm.freeConnection(con) ;
			// Any other failure aborts the process; the retry loops are not used.
			System.exit(-1);

		}
	}

	/**
	 * Starts the scheduler thread, then a CheckDB thread that receives both the connection manager
	 * and that scheduler. Both are daemon threads, so they do not keep the JVM alive on their own.
	 */
	public void startScheduler() throws Exception
	{
		m_logger.finer ("Starting precise scheduler");
		//Start the scheduler
		rsc = new RunScheduler("PW");

		rsc.setName("Scheduler Main");
		rsc.setDaemon(true);
		rsc.start();

		Thread t = new Thread (new CheckDB (m_cm, rsc));
		t.setName("PW Manager - DBMS is Up");
		t.setDaemon(true);
		t.start();

	}

	/**
	 * stop the service and release all resources
	 * releases the connection pools.
	 */
	public static void StopService()
	{
	   m_logger.finer ("Stopping the scheduler");
       // Requires startScheduler to have run; a failure to stop the listeners is logged and the
       // pools are still released.
       rsc.stopScheduler();
       try
	   {
		  PreciseServer ps = new PreciseServer("PW");
	
		  ps.attach();
	
		  ps.stopListeners(); 
	   }
		catch (Exception e)
		{
			m_logger.log( Level.SEVERE, "2000009", null, null,e );
		}
       m_logger.finer ("Releasing the connection Pools");
       m_cm.release();
       m_logger.finer ("Releasing the connection Pool");
       Timestamp sysdate = new Timestamp(new Date().getTime());
       System.out.println ("service stopped ... " + sysdate);

	}

	/**
	 * For each normalized table from the ddml reader, creates a sequence named by the table
	 * shortcut plus "_NORM" and loads its cache. An SQL error is logged as SEVERE only when its
	 * code differs from the previous SQL error's; e.g. three tables failing with the same code
	 * give one SEVERE entry and two FINE entries. A pool error stops the loop and leaves later
	 * tables unloaded, while other errors are logged and skipped.
	 */
	private void loadNormalizationTables()
	{
	 	Table		 table = null;
	 	SQLException lastException = null;
	 	
		for ( Iterator<NormalizedTable> i = ddml.getNormalizedTables().iterator(); i.hasNext(); )
		{
			try
			{
				table = i.next();
				SequenceGenerator.create( table.getShortcut() + "_NORM", 1L, 1, 100 );
				NormalizedCache.getCache( table );
			}
			catch ( SQLException ex )
			{
				if ( lastException != null && lastException.getErrorCode() == ex.getErrorCode() )
				{
					m_logger.log( Level.FINE, "-1", "Got a repetitive SQL exception: "
							+ "Error while trying to initalize DB normalization cache for table:" + table.getName(), null, ex );
				}
				else
				{
	                m_logger.log( Level.SEVERE, "2000077",
	                			  null,
	                			  new Object[]{ " for table:" + table.getName() },
	                			  ex );
				}
				lastException = ex;
			}
			catch ( ConnectionPoolException ex )
			{
                m_logger.log( Level.SEVERE, "2050073", 
                			  null,
                			  new Object[]{ "pw" },
                			  ex );
				break;
			}
			catch ( Exception e )
			{
	            m_logger.log( Level.SEVERE,
	                          "2000010",
	                          null,
	                          new Object[]{ table != null ? (" for table:" + table.getName()) : "" },
	                          e );
			}
		}
	}
	
	/**
	 * Updates PW_PWGI_GENERAL_INFORMATION db table
	 * with the current version of the application
	 * and with the the difference between local
	 * hour and GMT hour.
	 * @param conn
	 * @throws SQLException
	 */
	public static void updateGMTDifference(Connection conn)
		throws SQLException {
		
		PreparedStatement pstmt = null;
		Statement stmt = null;
		
		try
		{
			stmt = conn.createStatement();
			// Deleting every row first leaves the table holding only the row inserted below.
			stmt.execute("delete from PW_PWGI_GENERAL_INFORMATION");
			stmt.close();
	
			pstmt =
				conn.prepareStatement(
					"insert into PW_PWGI_GENERAL_INFORMATION  (PWGI_VERSION, PWGI_GMT_DIFFERENCE) values (?,?)");
	
			pstmt.setString(1, "9.6.3");
			pstmt.setFloat(2, HourOfOffSet.getHourOfOffSet());
			pstmt.executeUpdate();
			pstmt.close();
		} 
		finally
		{
			// Statements are also closed here so that an exception from execute or executeUpdate
			// still releases them; close errors are swallowed so the original exception
			// propagates.
			if( stmt != null )
			{
				try
				{
					stmt.close();
				} 
				catch(Exception ex){}
			}

			try
			{
				if( pstmt != null )
					pstmt.close();
			} 
			catch(SQLException sqle){}
		}
	}

	/**
	 * Reads the upgrade status of each destination instance, source instance and tier, and sends
	 * one "pw-gui-run-upgrade" request to rerun the upgrades that are partly done. Errors are
	 * logged as warnings, and the finally block returns the connection whenever the manager was
	 * obtained.
	 */
	protected void restartUpgradeProcess()
	{
		Statement stmt = null;
		ConnectionManager cm = null;
		Connection conn = null;
		try
		{
			cm = ConnectionManager.getInstance();
			conn = cm.getConnection("pw");
			
			((ConnectionTimestamp) conn).setActivatePres( true);	

			stmt = conn.createStatement();
			// UPGRADE_STATUS is "Stopped" if any row has -1 and "Not Started" if every row is 0.
			// Once the rows at 3 or 4 equal all nonzero rows, it is "Completed" or "Failed" by the
			// highest status; otherwise it is a finished/started count such as "2/5".
			ResultSet rs = stmt.executeQuery("SELECT\tPWUT_DST_INSTANCE_ID INSTANCE_ID,"+
												" PWUT_SRC_INSTANCE_ID SRC_INSTANCE_ID," +
												" PWUT_APP_TIER APP_TIER," +
									      		" {pss decode(min(PWUT_UPGRADE_STATUS),-1,'Stopped'," +
												" {pss decode(sum({pss decode(PWUT_UPGRADE_STATUS,0,1,0)})," +
												" count(*),'Not Started', " +
												" {pss decode(sum({pss decode(PWUT_UPGRADE_STATUS,3,1,4,1,0)})," +
												" sum({pss decode(PWUT_UPGRADE_STATUS,0,0,1)})," +
												" {pss decode(max(PWUT_UPGRADE_STATUS),3,'Completed',4,'Failed')}," +
												" {pss concat({pss to_char(sum({pss decode(PWUT_UPGRADE_STATUS,3,1,4,1,0)}))},'/'," +
												" {pss to_char(sum({pss decode(PWUT_UPGRADE_STATUS,0,0,1)}))} )} )})})} UPGRADE_STATUS" +
												" from PS_PWUT_UPGRADE_DATA_TYPES" +
												" group by  PWUT_DST_INSTANCE_ID, PWUT_SRC_INSTANCE_ID, PWUT_APP_TIER");					

			Document doc = null;
			ClientRequestor requestor = null;
			String request = "";
			while (rs.next())
			{
				String instance = rs.getString("INSTANCE_ID");
				String srcInstance = rs.getString("SRC_INSTANCE_ID");
				String appTier = rs.getString("APP_TIER");
				String status = rs.getString("UPGRADE_STATUS");

				// only upgrades in progress ("done/total") are restarted
				if (status.indexOf('/') == -1) continue;
				// Each qualifying row appends "src^dst^tier^ ^ ^"; e.g. source "A", destination
				// "B" and tier "T" give "A^B^T^ ^ ^", with no other separator between rows.
				request += srcInstance + "^" + instance + "^" + appTier + "^ ^ ^";
			}
			
			// Nothing is sent when no group is partly done.
			if (!request.equals("")){
			
				SAXBuilder builder = new SAXBuilder();
				// The collected entries are wrapped between "G" and "$" inside the instructions
				// element of a single request document.
				doc = builder.build(new StringReader("<root name=\"GUI\"><user id=\"15\"/><request id=\"_run_upgrade\" desc=\"run upgrade\" code=\"pw-gui-run-upgrade\" product=\"PW/FP\"><instructions>G"+
													request +
													"$</instructions></request></root>"));
	
				ClientData data = new ClientData(doc);
				// This requestor is addressed by product path rather than by host and port.
				requestor = new ClientRequestor("pw-gui-run-upgrade", "/product_n_code/PW/FP");
				requestor.sendAndReceive(data);
			}

			stmt.close();
		}
		catch( Exception e )
		{
			m_logger.log( Level.WARNING, "2000068", null, null, e );
			
			try
			{
				if( stmt != null )
					stmt.close();
			} 
			catch (SQLException sqle)
			{
				;
			}
		}
		finally
		{
			if (cm != null)
				cm.freeConnection("pw",conn);
		}
			
	}
	
	/**
	 * Loads the controller settings XML and initializes the Controller singleton; a failure is
	 * logged and startup still continues.
	 */
	private void startController()
	{
		try
	    {
			Conf controllerConfiguration = ConfFactory.createXMLConf(CONTROLLER_CONFIGURATION_FILE);
			Controller.getInstance().init(controllerConfiguration);
		}
		catch(Exception ex)
		{
			m_logger.log(Level.SEVERE,"2000701","",null,ex);
		}
	}
}
