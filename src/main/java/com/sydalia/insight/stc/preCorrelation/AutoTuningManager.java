package com.sydalia.insight.stc.preCorrelation;

import com.sydalia.insight.commonutils.AbstractUpdatable;
import com.sydalia.insight.stc.STCLogger;
import com.sydalia.insight.stc.preCorrelation.statistics.StatisticsManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import org.jdom.Element;

/**
 * This class is responsible of tuning process which will be done automatically.
 * It changes the wc sequence aggregation threshold in the registry according to
 * the measured engine time compared to the target engine time.
 *
 */
public class AutoTuningManager extends AbstractUpdatable {
    private long lastUpdate = 0;
    private long lastBreach = 0;
    private boolean isActivated;
    private long wcSeqAggThreshold;

    // threshold set when the engine time is above target
    private long lowestAggThreshold;

    // fraction of the target time by which the engine time must differ to change the threshold
    private float percentForChangeThreshold;

    // target engine run time in msec (registry value is in seconds)
    private long engineTargetTime;

    // threshold set when the engine time is below target
    private long maxSeqAggThreshold;

    // minimal interval between threshold checks
    private long decreaseInterval;

    // interval since the last breach before the threshold may be increased
    private long increaseInterval;

    private static final String REGISTRY_PATH = "registry/products/insight/focalpoint/stc/";

    private static AutoTuningManager autoTuningManager = new AutoTuningManager();

    public static AutoTuningManager getInstance() {
        return autoTuningManager;
    }

    private AutoTuningManager() {
        isActivated = true;
        wcSeqAggThreshold = 100;
        lowestAggThreshold = 50;
        percentForChangeThreshold = 0.25f;
        // Defaults: target 10 seconds, checks every 15 minutes, increase allowed 24 hours after
        // the last breach.
        engineTargetTime = 10 * 1000;
        maxSeqAggThreshold = 2000;
        decreaseInterval = 15 * 60 * 1000;
        increaseInterval = 24 * 60 * 60 * 1000;
        init();
    }

    public void init() {
        readRegitryValues();
    }

    public void update() {
        readRegitryValues();
    }


    public synchronized void updateThreshold() {

        if (!isActivated) {
            return;
        }

        // At most one evaluation per decreaseInterval; the method is synchronized so two callers
        // cannot both pass this check.
        if (lastUpdate + decreaseInterval> System.currentTimeMillis()) {
            return;
        }
        lastUpdate = System.currentTimeMillis();

        long actualEngineTime15 = StatisticsManager.getStatisticsManager().get15minAvgTime();
        long actualEngineTimeDay  = StatisticsManager.getStatisticsManager().getDayAvgTime();
        long actualEngineTimeTotal = StatisticsManager.getStatisticsManager().getTotalAvgTime();
        int weight15 = 2;
        int  weightDay  = 2;
        int weightTotal = 1;

        // The 15-minute average always counts; day and total averages join only when non-zero.
        // Example: 15min=12000, day=9000, total=0 gives (24000+18000)/4 = 10500.
        long weightedAvg = weight15*actualEngineTime15;
        long weightSum;
        weightSum = weight15;
        if (actualEngineTimeDay!=0) {
           weightedAvg +=  weightDay*actualEngineTimeDay;
           weightSum += weightDay;
        }
        if (actualEngineTimeTotal!=0) {
            weightedAvg +=  weightTotal*actualEngineTimeTotal;
            weightSum += weightTotal;
        }
        // Integer division truncates the weighted average.
        weightedAvg /=  weightSum;

        // Example: target 10000 and 0.25 lowers the threshold only when the average exceeds 12500.
        if ((float) weightedAvg / engineTargetTime > (1 + percentForChangeThreshold)) {
            // Engine time too high: lower the aggregation threshold
            lastBreach = System.currentTimeMillis();
            if (wcSeqAggThreshold > lowestAggThreshold) {
                 STCLogger.getLogger("com.sydalia.insight.focal.preCorrelation").config("weightedAvg: " + weightedAvg + " -- Changing wc-sequence-aggregation-threshold from: " + wcSeqAggThreshold + " to: " + lowestAggThreshold);
                updateRegistry("wc-sequence-aggregation-threshold", lowestAggThreshold);
            }
        } else
      if ((lastBreach  + increaseInterval) < System.currentTimeMillis()) {
            if (maxSeqAggThreshold > wcSeqAggThreshold && actualEngineTimeDay!=0) {
                if ( (double)weightedAvg /engineTargetTime < (1.0 - percentForChangeThreshold)) {
                       // The raise to the maximum happens only while the current threshold is
                       // the lowest threshold.
                       if (wcSeqAggThreshold == lowestAggThreshold) {
                            updateRegistry("wc-sequence-aggregation-threshold", maxSeqAggThreshold);
                       }
                }
            }
        }
    }

    private void readRegitryValues() {
        Element registry;
        try {
            registry = QuickRegistry.getTree("registry/products/insight/focalpoint/stc");
            isActivated = Boolean.parseBoolean(registry.getChildText("auto-tuning-enabled"));
            wcSeqAggThreshold = Long.parseLong(registry.getChildText("wc-sequence-aggregation-threshold"));
            lowestAggThreshold = Long.parseLong(registry.getChildText("wc-lowest-sequence-aggregation-threshold"));
            maxSeqAggThreshold = Long.parseLong(registry.getChildText("wc-max-sequence-aggregation-threshold"));
            percentForChangeThreshold = Float.parseFloat(registry.getChildText("percent-of-change-threshold"));
            engineTargetTime  = Long.parseLong(registry.getChildText("engine-target-time"));
            // The registry gives seconds; every other time here is compared in milliseconds.
            engineTargetTime = engineTargetTime*1000;    // convert to msec
            // The intervals are taken as milliseconds, with no conversion.
            decreaseInterval = Long.parseLong(registry.getChildText("decrease-interval"));
            increaseInterval = Long.parseLong(registry.getChildText("increase-interval"));

        } catch (PssInternalException e) {
             STCLogger.getLogger("com.sydalia.insight.focal.preCorrelation").severe(e);
        }
    }

    private void updateRegistry(String reg, long calculatedTime) {
        try {
            // Only the registry is written; wcSeqAggThreshold changes only when the registry is
            // read again through update.
            QuickRegistry.setValue(REGISTRY_PATH + reg, Long.toString(calculatedTime));
        } catch (PssInternalException e) {
             STCLogger.getLogger("com.sydalia.insight.focal.preCorrelation").severe(e);
        }
    }
}
