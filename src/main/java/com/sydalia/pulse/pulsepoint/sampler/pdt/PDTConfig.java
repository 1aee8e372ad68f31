/*
 * Holds the four timing settings of the planned-downtime tracer. The constructor takes each one in
 * minutes, converts it to milliseconds and raises any result below one minute to exactly one
 * minute, logging a warning that names the setting. The getters return the millisecond values.
 */
package com.sydalia.pulse.pulsepoint.sampler.pdt;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

/**
 * Configuration object for Planned Downtime tracer.
 */
public class PDTConfig {

    private static LogServices rlogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.sampler.pdt"
            , "PU",
            "PUPNT",
            true);

    /**
     * The only constructor assigns all four fields, so these initial values are always replaced
     * during construction.
     */
    private long historyTimePeriod = 60 * 1440 * 1000L; //1440 minutes in millis
    private long futureTimePeriod = 60 * 720 * 1000L;
    private long regularCheckChangesInterval = 60 * 1440 * 1000L;
    private long inFailureCheckChangesInterval = 60 * 15 * 1000L;

    public PDTConfig(long historyTimePeriodParam, long futureTimePeriodParam,
                     long regularCheckChangesIntervalParam, long inFailureCheckChangesIntervalParam) {
        // The multiplication is done in long arithmetic, so 1440 minutes becomes 86,400,000 ms
        // without int overflow.
        historyTimePeriod = historyTimePeriodParam * 60 * 1000L;
        futureTimePeriod = futureTimePeriodParam * 60 * 1000L;
        regularCheckChangesInterval = regularCheckChangesIntervalParam * 60 * 1000L;
        inFailureCheckChangesInterval = inFailureCheckChangesIntervalParam * 60 * 1000L;

        // Zero or negative minutes land here too; for example 0 becomes 0 ms and is raised to
        // 60,000 ms with warning 3522200 for "History Time Period".
        if (historyTimePeriod < 60 * 1000) {
            historyTimePeriod = 60 * 1000;
            rlogger.log( LogServices.WARNING, "3522200",new Object[] {"History Time Period"});
        }
        if (futureTimePeriod < 60 * 1000) {
            futureTimePeriod = 60 * 1000;
            rlogger.log( LogServices.WARNING, "3522200", new Object[] {"Future Time Period"});
        }
        if (regularCheckChangesInterval < 60 * 1000) {
            regularCheckChangesInterval = 60 * 1000;
            rlogger.log( LogServices.WARNING, "3522200",new Object[] {"Regular check changes interval"} );
        }
        if (inFailureCheckChangesInterval < 60 * 1000) {
            inFailureCheckChangesInterval = 60 * 1000;
            rlogger.log( LogServices.WARNING, "3522200",new Object[] {"In failure mode check changes interval"} );
        }
    }

    public long getHistoryTimePeriod() {
        return historyTimePeriod;
    }

    public long getFutureTimePeriod() {
        return futureTimePeriod;
    }

    public long getRegularCheckChangesInterval() {
        return regularCheckChangesInterval;
    }

    public long getInFailureCheckChangesInterval() {
        return inFailureCheckChangesInterval;
    }
}
