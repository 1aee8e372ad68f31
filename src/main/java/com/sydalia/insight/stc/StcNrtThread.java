/*
 * Correlates one environment one timeslice at a time, with the last completed slice persisted in a
 * per-environment coordinator file. Each pass targets the slice after the stored one, waits on a
 * delay timer, correlates, and then stores the new slice.
 */
package com.sydalia.insight.stc;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.shared.InsightDeltaTimer;
import com.sydalia.insight.stc.sts.TimeSliceAndEnvironmentData;
import com.sydalia.insight.tac.TacTimeSlicesCoordinator;

public class StcNrtThread extends AbstractStcThread {

    private TacTimeSlicesCoordinator TSC;
    private InsightDeltaTimer timer;

    public StcNrtThread(String anEnvId, long aTimesliceInterval) {
        super(anEnvId, aTimesliceInterval);
        String tscFileName = PsiConstants.ETC_DIR + envId + "tsTimeFile.dat";
        long defaultTimeslice = StcSingleton.getPreviousTimeslice(aTimesliceInterval);
        TSC = new TacTimeSlicesCoordinator(tscFileName, defaultTimeslice);

        long delta = com.sydalia.insight.globalParams.Env.get("smartlink-nrt-delay-before-correlation", 10000L);

        timer = new InsightDeltaTimer(delta);
    }

    @Override
    protected void doCorrelation() {
        long latestTimeslice = TSC.getLastTimeSliceMillis() + timesliceInterval;
        timer.reset(latestTimeslice);
        timer.sleep();

        new StcCorrelation(envId).runStsCorrelation(new TimeSliceAndEnvironmentData(latestTimeslice, envId));
        TSC.setLastTimeSlice(latestTimeslice); // Update timeslice

    }
}
