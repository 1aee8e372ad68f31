/*
 * Task that refills the baseline tables in one run, over a connection taken from the "pw" pool.
 * runBaseline sets the session's start of week, empties the day-count and month-sum work tables,
 * and reads the summary level and update time from the alarm's process parameters. It then drops
 * the baseline indexes and lets calculateBaseline create one daily, weekly or monthly Baseline
 * task per statistics table that has a baseline table. It waits for those tasks in tasksGroup
 * before recreating the indexes and returning the connection. A failed run is recorded as a failed
 * BASELINE job history entry and logged.
 */
package com.sydalia.pw.baseline;

import com.sydalia.pw.scheduler.ReusableTask;
import com.sydalia.pw.scheduler.SchedulerTaskGroup;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.dbms.utils.InstanceParamsManager;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.indexes.Index;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class BaselineHandler extends ReusableTask
{

    /**
     * Registry path whose tree holds table children; runBaseline hands each Baseline the child
     * whose name attribute equals its baseline table name.
     */
    public static final String BASELINE_URL =
        "registry/products/pw/baseline/parameters";
    private Logger m_baselineLogger;

    /**
     * Opened by runBaseline and used by truncateTempTable and the index methods during that run.
     * runBaseline being synchronized keeps two runs on one handler from replacing it mid-run.
     */
    private Connection m_con = null;

    private ConnectionManager m_cm = null;
    /**
     * Collects the Baseline tasks of the current run; runBaseline waits on it and then removes all
     * tasks, so the next run starts empty.
     */
    private SchedulerTaskGroup tasksGroup = new SchedulerTaskGroup();
    /**
     * Last SQLException error code logged by calculateBaseline, used to skip logging the same code
     * twice in a row; it starts at 0.
     */
    private int errorCode = 0;

    public BaselineHandler(
        int _weekDay,
        int _hours,
        int _minutes,
        int _seconds,
        String _unitType,
        int _interval,
        int _alarmId,
        String _threadGroup,
        int _timeOut)
    {
        super(
            _weekDay,
            _hours,
            _minutes,
            _seconds,
            _unitType,
            _interval,
            _alarmId,
            _threadGroup,
            _timeOut);
        m_baselineLogger =
            LogService.loadLogger(
                "com.sydalia.pw.baseline",
                null,
                "PW",
                "FP",
                null,
                null,
                false,
                null,
                InstanceServersController.getInstance());
    }

    //run the Baseline process.
    public synchronized void runBaseline()
    {
        try
        {
            m_cm = ConnectionManager.getInstance();
    	    m_con = m_cm.getConnection("pw");
	    // With auto-commit off, truncateTempTable and the index methods commit explicitly.
	    m_con.setAutoCommit(false);


            m_baselineLogger.fine("Starting Baseline process....");
            Statement stmt =null;

            try
            {
                stmt = m_con.createStatement();
                String poolType = m_cm.getPoolType("pw");
                // These settings make Oracle's TO_CHAR 'D' and SQL Server's datepart(dw) count
                // Sunday as 1, which the weekday expressions in BaselineDay expect.
                if (poolType.equalsIgnoreCase("oracle"))
                {
                    stmt.execute("alter session set nls_territory='AMERICA'");
                }
                else if (poolType.equalsIgnoreCase("mssql"))
                {
                    stmt.execute("set datefirst 7");
                }
                stmt.close();
            }
            catch (Exception e)
            {
                // A failure to set the week start is only logged, and the run continues.
                m_baselineLogger.log(Level.SEVERE, e.getMessage());
                if (stmt!=null)
                {
                    stmt.close();
                }
            }

            // Removes rows a previous run left in both work tables; a failure here is rethrown and
            // ends the run in the outer catch.
            truncateTempTable();

            DdmlFilesReader dm = DdmlFilesReader.getInstance("pw");
            List<Table> tables = new ArrayList<Table>(dm.getAllStatisticsTables());
            Element baselineDef=null;
            try
            {
                baselineDef = QuickRegistry.getTree(BASELINE_URL);
            }
            catch (PssInternalException re)
            {
                m_baselineLogger.log(Level.SEVERE, "2000335", null, null, re);
                // A missing definition tree is turned into an SQLException, so the run ends
                // through the outer catch.
                throw new SQLException(m_baselineLogger.getMSGTranslation("2000335", null, null));
            }
            HashMap<String, String> params = getParameters();
            // Daily maps to D and Weekly to W, ignoring case; any other value maps to M. A missing
            // RETRIEVE-TABLES entry leaves sumLevel null, and the call throws, ending the run.
            String sumLevel = params.get("RETRIEVE-TABLES");
            if (sumLevel.equalsIgnoreCase("Daily"))
            {
                sumLevel = "D";
            }
            else if (sumLevel.equalsIgnoreCase("Weekly"))
            {
                sumLevel = "W";
            }
            else
            {
                sumLevel = "M";
            }
            // BASELINE-UPDATE must be an integer string; otherwise parseInt throws
            // NumberFormatException, which the outer catch handles.
            int time = Integer.parseInt(params.get("BASELINE-UPDATE"));

            //drop the indexes of all baseline tables before filling them
            dropBaselineTableIndexes(tables,m_con);
            for (int counter = 0; counter < tables.size(); counter++)
            {
                StatisticsTable sTable = (StatisticsTable)tables.get(counter);
                Table baselineT = sTable.getBaselineTable();
                if (baselineT!=null)
                {
                    // Looks for the definition whose name attribute equals the baseline table
                    // name. If several match, the last one wins; if none does, tableDim stays null
                    // and is passed on as is.
                    List<Element> tablesDim = XmlUtility.getChildren(baselineDef, "table");
                    Element tableDim=null;
					for (int k = 0; k < tablesDim.size(); k++)
					{
						Element t = tablesDim.get(k);
						if (t.getAttributeValue("name").equals(baselineT.getName()))
						{
							tableDim = t;
						}
					}
					calculateBaseline(sTable, tableDim, sumLevel, time);
				}

			}
            // Blocks until every Baseline task added by calculateBaseline ends, so the indexes are
            // recreated only after all of them finish.
            tasksGroup.waitForTasks();
            tasksGroup.removeAllTasks();

            //create the indexes for all baseline tables again
            createBaselineTableIndexes(tables,m_con);

            m_cm.freeConnection("pw", m_con);
            m_baselineLogger.fine("The Baseline process successfully ended");
        }

        catch (Exception e)
        {

            // Records the failure as a failed BASELINE job with no instance; if that also fails,
            // it is only logged.
            try {
                JobHistory dummyJob = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE,"MANAGER","BASELINE");
                dummyJob.updateJobFailed(e.getMessage());
            } catch (Exception ex) {
                m_baselineLogger.log(Level.SEVERE,"2000309",null,null,ex);
            }

            m_cm.freeConnection("pw", m_con);
            m_baselineLogger.log(Level.SEVERE, "2000336", null, null, e);
        }
    }



    /**
    * Drops the indexes of all baseline tables.
    * Failures are logged and do not stop the process.
    * */
    private void dropBaselineTableIndexes(List<Table> tables,Connection con)
    {
		Statement stmt = null;
		String dropIndexDdlSqlText = "";
		ArrayList<Index> baselineTableIndexesVec = null;
		StatisticsTable sTable = null;

		for (Iterator ti = tables.iterator(); ti.hasNext(); )
		{
			sTable = (StatisticsTable) ti.next();
			Table baselineT = sTable.getBaselineTable();
			if (baselineT!=null)
			{
				//get baseline table indexes.
				baselineTableIndexesVec = sTable.getBaselineTable().getTableIndexes();
				for (Index inx : baselineTableIndexesVec)
				{
					// The drop DDL is generated for the pw pool's database type and version. Each
					// index is dropped with its own statement, so one failing drop does not stop
					// the others.
					dropIndexDdlSqlText = inx.getDBMSSpecificDropDDL(m_cm.getPoolType("pw"), m_cm.getPoolVersion("pw"), "\n", "\t",
							false, null,sTable.getBaselineTable().getName());
					{
						try
						{
							//Running the drop index
							stmt = con.createStatement();
							m_baselineLogger.finer("Going to run sql statement: "+dropIndexDdlSqlText+" in order to drop baseline index.");
							stmt.execute(dropIndexDdlSqlText);
							stmt.close();

						}
						catch (Exception e)
						{
							//Fail to drop baseline table index.
							m_baselineLogger.log(Level.FINE, "Fail to drop index: " + inx.getName() +" of baseline table: " +sTable.getBaselineTable().getName()  +"  "+ e.getMessage());

							//Try closing stament
							if (stmt!=null)
							{
							try
							{
								stmt.close();
							}
							catch (SQLException e1)
							{
								//Fail to close statement
								m_baselineLogger.log(Level.FINE,"Fail to close statement."+ "   "+ e1.getMessage());
							}
							}
						}
					}
				}
				//Commiting all statements
				try
				{
					// Commits once per baseline table after all its drops; a commit failure is
					// only logged.
					con.commit();
				}
				catch (SQLException e)
				{
					//Commit fail();
					m_baselineLogger.log(Level.FINE,"Commit fail."+"   "+e.getMessage()+ " error code: "+e.getErrorCode());
				}
		}
		}
	}

	/**
	    * Creates the indexes of all baseline tables.
	    * Failures are logged and do not stop the process.
	    * */
	   private void createBaselineTableIndexes(List<Table> tables,Connection con)
	   {
	       Statement stmt = null;
	       String createIndexDdlSqlText = "";
	       ArrayList<Index> baselineTableIndexesVec = null;
	       StatisticsTable sTable = null;

	       for (Iterator ti = tables.iterator(); ti.hasNext(); )
	       {
	           sTable = (StatisticsTable) ti.next();
	           Table baselineT = sTable.getBaselineTable();
	           if (baselineT!=null)
	           {
	               //get baseline table indexes.
	               baselineTableIndexesVec = sTable.getBaselineTable().getTableIndexes();
	               for (Index inx : baselineTableIndexesVec)
	               {
	                   try
	                   {
	                       // Here DDL generation sits inside the try, so a generation failure is
	                       // also logged and skipped. The text then goes through getSubstituted
	                       // before it is executed.
	                       createIndexDdlSqlText = inx.getDBMSSpecificDDL(m_cm.getPoolType("pw"), m_cm.getPoolVersion("pw"), "\n", "\t",
	                               false, null,false, null,sTable.getBaselineTable().getTablespaceSize(),false);
				        createIndexDdlSqlText = DdmlFilesReader.getSubstituted(createIndexDdlSqlText);
	                       //Running the create index
	                       stmt = con.createStatement();
	                       m_baselineLogger.finer("Going to run sql statement: "+createIndexDdlSqlText+" in order to create baseline index.");
	                       stmt.execute(createIndexDdlSqlText);
	                       stmt.close();

	                   }
	                   catch (Exception e)
	                   {
	                       //Fail to create baseline table index.
	                       m_baselineLogger.log(Level.FINE, "Fail to create index: " + inx.getName() +" on baseline table: " +sTable.getBaselineTable().getName()  +"  "+ e.getMessage());

	                       //Try closing stament
	                       if (stmt!=null)
	                       {
	                       try
	                       {
	                           stmt.close();
	                       }
	                       catch (SQLException e1)
	                       {
	                           //Fail to close statement
	                           m_baselineLogger.log(Level.FINE,"Fail to close statement."+ "   "+ e1.getMessage());
	                       }
	                       }


	                   }
	               }
	               //Commiting all statements
	               try
	               {
	                   // Commits once per baseline table after all its index creations; a commit
	                   // failure is only logged.
	                   con.commit();
	               }
	               catch (SQLException e)
	               {
	                   //Commit fail();
	                   m_baselineLogger.log(Level.FINE,"Commit fail."+"   "+e.getMessage()+ " error code: "+e.getErrorCode());
	               }
	       }
	       }
	   }


    /**
     * Creates the Baseline for one statistics table through baselineFactory, with baseline id 1
     * and a null job history, and hands it to tasksGroup. It returns at once when the table has no
     * baseline table. Exceptions are logged, not rethrown, so one table failing does not stop the
     * loop in runBaseline.
     */
    private void calculateBaseline(
        StatisticsTable stat,
        Element baselineDefinition,
        String sumLevel,
        int time)
    {
        Table baselineTable = stat.getBaselineTable();
        if (baselineTable == null)
        {
            return;
        }

         Baseline b = null;
        JobHistory jh = null;
        try
        {
            b =
                baselineFactory(
                    sumLevel,
                    1,
                    time,
                    stat,
                    baselineDefinition,
                    m_alarmId,
                    m_threadGroup,
                    m_jobGroup,jh);
            //The task is put in the tasks group; runBaseline waits for all of them to end.
            tasksGroup.addTask("BASELINE-" + stat.getName(), b);
        }
        catch (Exception e)
        {
            // SQLExceptions are logged in this branch only when their error code differs from the
            // last one logged: codes 5, 5, 7 log at the first and third. The log after this
            // if/else still runs for every exception.
            if (e instanceof SQLException)
            {
                int currError = ((SQLException) e).getErrorCode();
                //we want to display this message
                // only one time fore each error code, whom are related to the current baselineTable.
                if (currError != errorCode)
                {
                    m_baselineLogger.log(
                        Level.SEVERE,
                        "2000337",
                        null,
                        new Object[] { stat.getBaselineTable().getName()},
                        e);
                    // b is non-null only if baselineFactory returned before the failure, so only
                    // then are its properties logged.
                    if (b!= null){
                        m_baselineLogger.log(
                            Level.SEVERE,
                            b.m_props.toString());
                        }
                    errorCode = currError;
                }
            }
            else
            {
                m_baselineLogger.log(
                    Level.SEVERE,
                    "2000337",
                    null,
                    new Object[] { stat.getBaselineTable().getName()},
                    e);
                if (b!= null){
                        m_baselineLogger.log(
                            Level.SEVERE,
                            b.m_props.toString());
                        }
            }
            m_baselineLogger.log(
                Level.SEVERE,
                "2000337",
                null,
                new Object[] { stat.getBaselineTable().getName()},
                e);
                if (b!= null){
                        m_baselineLogger.log(
                            Level.CONFIG,
                            b.m_props.toString());
                        }

        }
    }


    // Baseline Factory
    private Baseline baselineFactory(
        String sumLevel,
        int baselineId,
        int time,
        StatisticsTable statTable,
        Element baselineDefinition,
        int alarmId,
        String threadGroup,
        JobGroup jg,
        JobHistory jh)
    {
        // Picks the subclass by sumLevel (D, W or M) and passes the same letter as the time units;
        // any other level yields null.
        if (sumLevel.equals("D"))
            return new BaselineDay(
                alarmId,
                threadGroup,
                jg,
                baselineId,
                time,
                "D",
                statTable,
                baselineDefinition,jh);
        else if (sumLevel.equals("W"))
            return new BaselineWeek(
                alarmId,
                threadGroup,
                jg,
                baselineId,
                time,
                "W",
                statTable,
                baselineDefinition,jh);
        else if (sumLevel.equals("M"))
            return new BaselineMonth(
                alarmId,
                threadGroup,
                jg,
                baselineId,
                time,
                "M",
                statTable,
                baselineDefinition,jh);
        else
            return null;
    }


    //Application interface start function
    public void runTask()
    {
        // Entry point for the task; runBaseline catches its own exceptions, so this only logs what
        // escapes its error handling.
        try
        {
            runBaseline();
        }
        catch (Exception e)
        {
            m_baselineLogger.log(Level.SEVERE, "2000336", null, null, e);
        }
    }

    //get parameters for alarm from repository
    private HashMap<String, String> getParameters()
        throws PssInternalException
    {
        // Maps each child element of rowset/row in the alarm's process parameter document to its
        // text, keyed by element name; a later duplicate name overwrites an earlier one. If rowset
        // or row is absent, getChild returns null and the next call throws NullPointerException.
        HashMap<String, String> hb = new HashMap<String, String>();
        Document doc =
            InstanceParamsManager.getProcessParameters(m_alarmId,true);
        Element e = doc.getRootElement();
        Element row = e.getChild("rowset").getChild("row");
        Iterator<Element> i =
            XmlUtility.getChildren(row).iterator();
        while (i.hasNext())
        {
            Element item = i.next();
            hb.put(item.getName(), item.getText());
        }

        return hb;
    }

    protected void truncateTempTable() throws SQLException
    {
         // Empties PS_PWND_NUM_DAYS and PS_PWMS_MONTHS_SUM and commits. On failure the statement
         // is closed, the error logged, the work rolled back and the SQLException rethrown to
         // runBaseline.
         Statement stmt=null;
        //truncate the numOfDays table before starting
            try
            {
                stmt = m_con.createStatement();
                stmt.execute("truncate table PS_PWND_NUM_DAYS");
                stmt.execute("truncate table PS_PWMS_MONTHS_SUM");
                m_con.commit();
                stmt.close();
            }
            catch (SQLException sqle)
            {
                if (stmt!=null)
                {
                    stmt.close();
                }
                m_baselineLogger.log(
                    Level.FINE,
                    "-1",
                    "Fail to execute truncate statement. Rollback. "
                        + sqle.getMessage(),
                    null);
                m_con.rollback();
                throw sqle;
            }
    }

    public static void main(String[] args)
    {
        try
        {
            // Runs one baseline pass directly with fixed arguments, in the constructor's parameter
            // order, then exits; an exception is ignored and skips the exit call.
            BaselineHandler bh =
                new BaselineHandler(2, 10, 0, 0, "WEEKS", 1, 14, "BASELINE", -1);
            bh.runBaseline();
            System.exit(0);
        }
        catch (Exception ex)
        {

        }
    }

}
