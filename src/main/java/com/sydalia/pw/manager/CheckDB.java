package com.sydalia.pw.manager;

import com.sydalia.pw.scheduler.RunScheduler;
import com.sydalia.pw.scheduler.Scheduler;
import com.sydalia.pw.verify.WarehouseIVP;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.sts.StsPull;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.jdom.Element;

/**
 * Watchdog thread that stops the scheduler while the PW database is unreachable or short on space,
 * and restarts it once the problem clears.
 */
public class CheckDB implements Runnable
{
	private static Logger logger = LogService.loadLogger("com.sydalia.pw.manager",null,"PW","FP",null,null,false,null);
	private static RunScheduler m_rsc = null;
	private static ConnectionManager m_cm = null;
	/**
	 * Static, so setShutdown on any instance stops the loop of every CheckDB thread.
	 */
	private static boolean m_shutdownInProgress = false;
    private static WarehouseStatus pwStatus = WarehouseStatus.getInstance();


	private static final String REGISTRY_URL = "registry/products/pw/parameters";
	private static final String CHECK_AVAIL_STORAGE = "check-available-storage";
	private static final String MAX_PRECENT = "scheduler-max-storage-precent";



	public CheckDB(ConnectionManager cm,RunScheduler rsc) throws Exception
	{
	  m_cm = cm;
		m_rsc = rsc;
	}

	public void setShutdown(boolean shutdownInProgress)
  {
	  m_shutdownInProgress = shutdownInProgress;
  }


	/**
	 * Fails open: a disabled check, an unknown size (-1) or any error all count as enough space,
	 * so the scheduler is never stopped on doubt.
	 */
	public boolean isEnoughSpace()
	{
		WarehouseIVP ivp = new WarehouseIVP();
		try
		{
			if (!getCheckDBStorage())
			{
				return true;
			}

			long freeSpace = ivp.returnAvailableDiskSize();

			if (freeSpace == -1)
			{
				return true;
			}

			// The threshold of 40 matches the 40MB named in the warning logged when space stays
			// short.
			if (freeSpace < 40)
			{
				return false;
			}

			return !ivp.isTablespaceFull(getMaxPercentageAllowed());
		}
		catch (Throwable e)
		{
			return true;
		}
	}


    /**
     * This method reads from the registry the "percent of used tablespace" that will cause the Scheduler to stop
     * the jobs.
     * @return int - the max percentage of the tablespace we allow, 98 if it is not set in the registry.
     */

    public static int getMaxPercentageAllowed()
    {
    	try
        {
	        Element root = QuickRegistry.getTree(REGISTRY_URL);
	        Element elem = root.getChild(MAX_PRECENT);

	        if( elem == null)
	        	return 98;

	        String maxPrecent = elem.getText();
	        // A non-numeric registry value throws NumberFormatException, which is not caught here
	        // and goes to the caller.
	        return Integer.parseInt(maxPrecent);
        }
        catch(PssInternalException re)
        {
        	return 98;
        }
    }


    public static boolean getCheckDBStorage()
    {
    	try
        {
	        Element root = QuickRegistry.getTree(REGISTRY_URL);
	        Element elem = root.getChild(CHECK_AVAIL_STORAGE);

	        if( elem == null)
	        	return true;

	        String check = elem.getText();
	        // Any text other than "true" (case ignored) turns the check off.
	        return (check.equalsIgnoreCase("true"));
        }
        catch(PssInternalException re)
        {
        	return true;
        }
    }


    /**
     * this is the main part of the CheckDB main thread.
     * if the PW database is down or there is not enough space we stop the Scheduler.
     * if an exception occurs whose cause is an SQLException we also treat the DB as down.
     * afterwards we look at the DB and if it is up and running again (and has enough space) we restart the Scheduler.
     */
	public void run()
	{
		boolean dbShutdown = false;
		boolean spaceProblem = false;
		int numRuns = 0;


		while (!m_shutdownInProgress)
		{

			// Inner loop polls every 30 seconds until the database fails or space runs short.
			while (!dbShutdown && !spaceProblem)
			{
				//shutdown in progress - leave the thread.
				if( m_shutdownInProgress )
					return;

				try
				{
					runCheckDBQuery();

					// Space is checked on the first pass and then every 120 passes, which at 30
					// seconds per pass is about once an hour.
					if( numRuns % 120 == 0)
					{
												spaceProblem = !isEnoughSpace();
												numRuns = 0;
					}

					++numRuns;

					try
					{
						// When space is short the sleep is skipped so the loop exits at once and
						// the scheduler is stopped.
						if (!spaceProblem)
						{
							Thread.sleep(30000);

							// The scheduler thread is restarted here if it died while the database
							// was still healthy.
							if ((m_rsc != null) && (!m_rsc.isAlive()))
							{
								//the scheduler thread is stopped - restart the thread
								startScheduler();
							}
						}
					}
					catch (Exception e)
					{
						logger.log(Level.INFO, "2050616", null, new Object[]
						          {
							e.getMessage()
						          }, e);
					}
				}
				catch (SQLException sqlE)
				{
					logger.log(Level.INFO, "2050616", null, new Object[]
					          {
						sqlE.getMessage()
					          }, sqlE);
					dbShutdown = true;
				}
				catch (ConnectionPoolException cpE)
				{
					logger.log(Level.INFO, "2050616", null, new Object[]
					          {
						cpE.getMessage()
					          }, cpE);

					try
					{
						Thread.sleep(10000);
					}
					catch (InterruptedException e)
					{
						logger.log(Level.INFO, "2050616", null, new Object[]
						          {
							cpE.getMessage()
						          }, cpE);
					}
                }
                catch (Exception cpE)
                {
					logger.log(Level.INFO, "2050616", null, new Object[]
					          {
						cpE.getMessage()
					          }, cpE);


					// Wrapped SQL errors are treated the same as a direct SQLException.
					Throwable th = cpE.getCause();

					if (th instanceof SQLException)
					{
						dbShutdown = true;
					}
				}
			}

			if (dbShutdown)
			{
				// stop the Scheduler
				stopScheduler("2000011");
			}
			else if (spaceProblem)
			{
				// If getInstance fails here m_cm stays null and the following getPoolType call
				// throws.
				if (m_cm == null)
				{
					try
                    {
	                    m_cm = ConnectionManager.getInstance();
                    }
                    catch (ConnectionPoolException cpe)
                    {
                    }
				}


				String dbms = m_cm.getPoolType("pw");

				// The message code differs only by pool type; both paths stop the scheduler.
				if (dbms.equalsIgnoreCase("oracle"))
				{
					stopScheduler("2000081");
				}
				else
				{
					stopScheduler("2000076");
				}
			}

			//db down or space problem. Get out from this loop only when the DB is up and running or we have enough
			//space.
			//if we have a shutdown in progress then we will get out from this loop (using the same boolean flag) AND as well from the outer 'while' on our next run.
			while (((dbShutdown || spaceProblem) && !m_shutdownInProgress))
			{
				try
				{
					Thread.sleep(15000);
					// Releasing the pool and clearing m_cm forces a fresh ConnectionManager on the
					// next query, so stale connections are not reused.
					m_cm.forceRelease("pw",false);
					m_cm  = null;
				}
				catch (Exception e)
				{
				}

				if (dbShutdown)
				{
					try
					{
						runCheckDBQuery();
						dbShutdown = false;
						logger.info("2000012", null, null);
					}
					catch (Exception sqlE)
					{
						pwStatus.setFaultStatus("8225 : PW DB not responding");
					}
				}
				else
				{
					spaceProblem = !isEnoughSpace();

					if (!spaceProblem)
					{
						logger.info("2000082", null, null);

						try
                        {
	                        // Restarting these pulls is done only after a space problem clears,
	                        // not after a database outage.
	                        StsPull.restartCorrelation();
	                        StsPull.restartGeneral();
                        }
						catch (PssInternalException e)
                        {
							logger.log(Level.SEVERE, "-1", null, e);
                        }
					}
					else
					{
						String results = "The database files folders has less then 40MB";
						logger.warning("2050037", "%s", new Object[]
                       	{
							results
                       	});
					}
				}
			}

			// This also runs when the loop was left because of shutdown, so the scheduler is
			// restarted once more before the outer loop ends.
			pwStatus.setStatus("STARTING");

			// update jobgroup status and clean tids
			Scheduler.resetJobStatus(null);

			//restart the scheduler's thread:
			startScheduler();

			//update the status.
			pwStatus.setStatus("START");
		}
	}

	private void stopScheduler(String msgCode)
	{
		try
		{
			 pwStatus.setFaultStatus("8225 : PW DB not responding");
			 logger.warning(msgCode, null, null);
			 m_rsc.stopScheduler();
		}
		catch (Exception cce)
		{
		}
	}

	/**
	 * Throws whatever the connection or query raised, after closing the statement and returning
	 * the connection.
	 */
	private void runCheckDBQuery() throws Exception
	{
		Connection conn = null;
		Statement stmt = null;

		try
		{
			if(m_cm == null)
     		{
     			m_cm = ConnectionManager.getInstance();
     		}

			conn = m_cm.getConnection("pw");
			stmt = conn.createStatement();


			// Only checks that the query runs; the result set is never read.
			stmt.executeQuery("select count(*) from PW_PWGI_GENERAL_INFORMATION");
			stmt.close();
			m_cm.freeConnection("pw",conn);
		}
		catch (Exception sqlE)
		{
			//If we got here than there is a problem.close the statment and
			//return back the connection.

			if (stmt != null)
				try
	            {
	                stmt.close();
	            }
	            catch (Exception ee)
	            {
	            }
	        if (conn != null)
	        {
	            m_cm.freeConnection("pw", conn);
	        }
			throw sqlE;
		}
	}

	private void startScheduler()
	{
		logger.finer("Starting precise scheduler");
		m_rsc = new RunScheduler();
		m_rsc.start();
	}
}
