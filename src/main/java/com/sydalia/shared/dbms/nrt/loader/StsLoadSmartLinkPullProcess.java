/*
 * Scheduled task for the correlation pull. Each run registers the task's job group under its alarm
 * id in CurrentInMemoryJobGroupsHolder and calls StsPull.pullCorrelation. It then clears the
 * registration and logs each stage at fine level. Any exception is logged as severe and is not
 * rethrown.
 */
package com.sydalia.shared.dbms.nrt.loader;

import com.sydalia.pw.scheduler.ReusableTask;
import com.sydalia.shared.dbms.jobHistory.CurrentInMemoryJobGroupsHolder;
import com.sydalia.shared.dbms.jobHistory.InMemoryJobGroup;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.sts.StsPull;

public class StsLoadSmartLinkPullProcess extends ReusableTask {
    private final Logger logger = LogService.loadLogger("com.sydalia.shared.dbms.nrt.loader",
            null, "PW", "PWFP", null, null, false, null, null);
    /**
     * StsLoaderPW.getAlarmId returns this id for correlation tables, so their loaders use the job
     * group registered by this task.
     */
    public static final int ALARM_ID = 74;
    
    public StsLoadSmartLinkPullProcess(int d, int h, int m, int s, String sched_unit, int t, int alarmID, String itemname, int timeoutInMinutes) {        
        super( d, h, m, s, sched_unit, t, alarmID, itemname, timeoutInMinutes);              
    }        
    
    public void runTask() {
        try {  
            logger.fine("correlation pull job starting");
            InMemoryJobGroup imjg = (InMemoryJobGroup)m_jobGroup;   
            // This must happen before the pull, because loaders created during it fetch their job
            // group by this alarm id.
            CurrentInMemoryJobGroupsHolder.setCurrentJobGroup(m_alarmId, imjg);
            logger.fine("correlation pull actual pull starting");
            StsPull.pullCorrelation();
            logger.fine("correlation pull actual pull complete");
            // This is skipped when the pull throws, because the reset sits inside the try block.
            CurrentInMemoryJobGroupsHolder.resetCurrentJobGroup(m_alarmId);
            logger.fine("correlation pull job complete");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "2000331", null, null, e);
        }
    }   
}
