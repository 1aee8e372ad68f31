/*
 * Scheduled task that pulls from all servers. On each run it registers its in-memory job group
 * under its alarm id, calls StsPull.pullGeneralFromAllServers, and then clears the registration.
 * Loaders created during the pull find that job group through the holder. Exceptions are logged as
 * severe and are not rethrown from runTask.
 */
package com.sydalia.shared.dbms.nrt.loader;

import com.sydalia.pw.scheduler.ReusableTask;
import com.sydalia.shared.dbms.jobHistory.CurrentInMemoryJobGroupsHolder;
import com.sydalia.shared.dbms.jobHistory.InMemoryJobGroup;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.sts.StsPull;

public class StsLoadServersPullPwProcess extends ReusableTask {
    private final Logger logger = LogService.loadLogger("com.sydalia.shared.dbms.nrt.loader",
            null, "PW", "PWFP", null, null, false, null, null);
    /**
     * StsLoaderPW.getAlarmId returns this id for every non-correlation table, so those loaders
     * look up the job group registered here.
     */
    public static final int ALARM_ID = 73;
    
    public StsLoadServersPullPwProcess(int d, int h, int m, int s, String sched_unit, int t, int alarmID, String itemname, int timeoutInMinutes) {        
        super(d, h, m, s, sched_unit, t, alarmID, itemname, timeoutInMinutes);
    }
    
    public void runTask() {
        try {    
            CurrentInMemoryJobGroupsHolder.setCurrentJobGroup(m_alarmId, (InMemoryJobGroup)m_jobGroup);
            StsPull.pullGeneralFromAllServers();
            // Reached only when the pull returns normally; after an exception the registration is
            // left in place.
            CurrentInMemoryJobGroupsHolder.resetCurrentJobGroup(m_alarmId);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "2000331", null, null, e);
        }
    }    
}
