package com.sydalia.storage.agent.adaptors;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.sydalia.shared.util.logger.wrapper.ConsoleLogger;
import com.sydalia.storage.agent.tasks.objects.PerformanceStatisticsData;

/**
 * The statistics adaptors turn two raw samples of an array's counters into the activity of the
 * interval between them.
 */
public class StatisticsAdaptorEMCTest {

    private final StatisticsAdaptorEMC adaptor = new StatisticsAdaptorEMCSYMM();

    private static PerformanceStatisticsData sample(String name, long time, long reads, long rhits, long writes,
            long whits) {
        PerformanceStatisticsData d = new PerformanceStatisticsData();
        d.setName(name);
        d.setTime_interval(time);
        d.setReads(reads);
        d.setRhits(rhits);
        d.setWrites(writes);
        d.setWhits(whits);
        d.setRwreqs(reads + writes);
        return d;
    }

    @Test
    public void deviceStatisticsAreTheDeltasOfDevicesInBothSamples() {
        List<PerformanceStatisticsData> prev = Arrays.asList(sample("0A1", 1000, 100, 50, 40, 10),
                sample("0C3", 1000, 5, 5, 5, 5));
        List<PerformanceStatisticsData> current = Arrays.asList(sample("0A1", 61000, 160, 80, 50, 25),
                sample("0B2", 61000, 9, 9, 9, 9));

        List<PerformanceStatisticsData> stats = adaptor.calculateDevicesStatistics(current, prev, "000190101234",
                new ConsoleLogger());

        assertEquals("only a device sampled both times has an interval", 1, stats.size());
        PerformanceStatisticsData a = stats.get(0);
        assertEquals("0A1", a.getName());
        assertEquals("000190101234", a.getArray_id());
        assertEquals(60000, a.getTime_interval());
        assertEquals(60, a.getReads());
        assertEquals(30, a.getRhits());
        assertEquals(70, a.getRwreqs());
        assertEquals(10, a.getWrites());
        assertEquals("write hits are capped at the interval's writes", 10, a.getWhits());
    }

    @Test
    public void aCounterThatWentBackwardsGivesZeroDeltasOverTheRealInterval() {
        PerformanceStatisticsData prev = sample("0A1", 1000, 100, 50, 40, 10);
        PerformanceStatisticsData current = sample("0A1", 61000, 160, 80, 50, 25);
        prev.setRblocks(900);
        current.setRblocks(5); // the blocks-read counter wrapped

        PerformanceStatisticsData a = adaptor.calculateDevicesStatistics(Arrays.asList(current), Arrays.asList(prev),
                "000190101234", new ConsoleLogger()).get(0);

        assertEquals(60000, a.getTime_interval());
        assertEquals(0, a.getReads());
        assertEquals(0, a.getRwreqs());
        assertEquals(0, a.getRblocks());
        assertEquals(0, a.getWhits());
    }

    @Test
    public void unitStatisticsAreNamedAfterTheArray() {
        PerformanceStatisticsData prev = sample(null, 1000, 100, 50, 40, 10);
        adaptor.setUnitStatisicsData(sample(null, 31000, 400, 350, 90, 70), prev, "000190101234",
                new ConsoleLogger());

        assertEquals("000190101234", prev.getName());
        assertEquals("000190101234", prev.getArray_id());
        assertEquals(30000, prev.getTime_interval());
        assertEquals(350, prev.getRwreqs());
        assertEquals(300, prev.getRhits());
        assertEquals(60, prev.getWhits());
    }
}
