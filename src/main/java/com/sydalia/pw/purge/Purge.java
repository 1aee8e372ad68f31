/*
 * Runs the scheduled purge of the PW database. runTask takes a "pw" pooled connection, calls
 * setActivatePres(true) on it and runs Maintain.autoRepair for the job group. It then hands the
 * manager and connection to PurgeDB.purgeHandler. Any exception is logged as severe, and the
 * connection goes back to the manager in finally. main runs a single weekly purge on its own.
 */
package com.sydalia.pw.purge;

import com.sydalia.pw.maintain.Maintain;
import com.sydalia.pw.scheduler.ReusableTask;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;

public class Purge extends ReusableTask
{
   protected JobHistory jh = null;
   protected Connection m_con = null;
   protected ConnectionManager m_cm = null;
   public static boolean isPurgeRunning = false;
   protected Logger logger = LogService.loadLogger("com.sydalia.pw.purge",null,"PW","FP",null,null,false,null, InstanceServersController.getInstance());
   protected final static String BASELINE_INFO = "SELECT MAX(PWBI_TIME_TO_KEEP) FROM PS_PWBI_BASELINES_INFORMATION WHERE PWBI_TIME_UNITS = ? ";


   public Purge(int weekday, int hour, int mintues, int seconds, String timeUnits, int numUnits, int alarmId, String threadGroup, int timeout)
   {
      super(weekday, hour, mintues, seconds, timeUnits, numUnits, alarmId, threadGroup, timeout);
   }

   public Purge(int weekday, int hour, int mintues, int seconds, String timeUnits, int numUnits, int alarmId, String threadGroup, int timeout, JobGroup jobGroup)
   {
      super(weekday, hour, mintues, seconds, timeUnits, numUnits, alarmId, threadGroup, timeout);
      // A null jobGroup leaves m_jobGroup as the base constructor set it.
      if(jobGroup != null)
      {
         m_jobGroup = jobGroup;
      }
   }

   public void runTask()
   {
      try
      {
         DdmlFilesReader ddmlReader = DdmlFilesReader.getInstance("pw");
         PurgeDB pg = null;
         m_cm = ConnectionManager.getInstance();
         m_con = m_cm.getConnection("pw");
         //Activate connection timestamp
         ((ConnectionTimestamp)m_con).setActivatePres(true);
         Maintain.autoRepair(m_jobGroup, false, null,m_con);
         pg = new PurgeDB(m_cm,m_con,m_jobGroup, m_alarmId,m_runsTime,ddmlReader);
         pg.purgeHandler();
      }
      catch (Exception e)
      {
         logger.log(Level.SEVERE,"2000329",null,null,e);
      }
      finally
      {
         // Runs after both success and failure, so each run returns its pooled connection.
         if (m_cm!=null)m_cm.freeConnection(m_con);
      }
   }

   public static void main(String[] args)
   {
      try
      {
         // main takes its own connection, separate from the one runTask takes, and frees it after
         // the run; System.exit is reached only if nothing throws.
         Connection con = ConnectionManager.getInstance().getConnection("pw");
         //TESTING this class alone.
        Purge pg = new Purge(1, 3, 3, 0 , "WEEKS", 1, 6, "PURGE", -1, JobGroup.produce(7));
        pg.runTask();
        ConnectionManager.getInstance().freeConnection(con);
        System.exit(0);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
   }
}
