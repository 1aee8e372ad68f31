/*
 * Caches JFreeChart objects under generated numeric ids in one process-wide instance and drops
 * them once they are too old. putChart takes an id from getNextChartId, wraps the chart with its
 * registration time and stores it, and getChart looks the id up again. A daemon ChartReaperThread,
 * started by the constructor, wakes every scan interval and removes each wrapper older than
 * maxChartAge. Callers and the reaper all synchronize on the map object itself.
 */
package com.sydalia.javaperf.ui.chart.cache;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.jfree.chart.JFreeChart;

/**
 * Maintains a cache of JFreeChart objects. Charts older than the maximum chart
 * age are purged periodically by a daemon reaper thread.
 */
public class ChartMap
{
    /**
     * Five minutes in milliseconds, compared against the current time minus a chart's registration
     * time.
     */
    public static final long DEFAULT_MAX_CHART_AGE = 300000l;
    
    private static Trace trace = Trace.getInstance(ChartMap.class);
    
    /**
     * Because the instance is created eagerly, the reaper thread starts as soon as the class is
     * initialised.
     */
    private static ChartMap instance = new ChartMap();
    
    /**
     * Guarded by the instance lock of the synchronized getNextChartId, not by the map lock.
     */
    private long chartIdCounter = 0;
    
    private HashMap map;   // key = chartId (a Long object); value = ChartWrapper object
    
    /**
     * The reaper reads this once at the start of each scan, so a change applies from the next
     * scan.
     */
    private long maxChartAge = DEFAULT_MAX_CHART_AGE;
    
    private Thread daemonReaperThread;
    
    /**
     * Singleton Accessor
     *
     */
    public static ChartMap getInstance()
    {
        return instance;
    }
    
    
    private ChartMap()
    {
        map = new HashMap();
        
        // As a daemon, this thread does not keep the JVM alive.
        daemonReaperThread = new ChartReaperThread();
        daemonReaperThread.start();
    }
    
    
    public synchronized long getNextChartId()
    {
        chartIdCounter++;
        long result = chartIdCounter;
        // Ids start at 1; the call that returns Long.MAX_VALUE - 1 resets the counter to 0, so the
        // next call returns 1 again.
        if (chartIdCounter >= Long.MAX_VALUE - 1)
        {
            chartIdCounter = 0;
        }
        
        return result;
    }
    
    
    public JFreeChart getChart(long id)
    {
        // The raw HashMap needs object keys, so the primitive id is boxed.
        Long idObject = new Long(id);
        
        ChartWrapper wrapper;
        synchronized (map)
        {
            wrapper = (ChartWrapper) map.get(idObject);
        }
        // A null result covers both an id that was purged and one that was never issued.
        if (wrapper == null)
        {
            // This chart has either been discarded due to age, or the id is invalid
            return null;
        }
        
        return wrapper.getChart();
    }
    
    
    /**
     * Places a chart object into an internal hashmap under a newly generated id
     * and returns that id.
     *
     */
    public long putChart(JFreeChart chart)
    {
        // The id is taken under the instance lock before the map lock is acquired, so the two
        // locks are never held together here.
        long chartId = getNextChartId();
        
        synchronized (map)
        {
            map.put(new Long(chartId), new ChartWrapper(chartId, chart));
        }
        
        return chartId;
    }
    
    
    public long getMaxChartAge()
    {
        return this.maxChartAge;
    }
    
    
    public void setMaxChartAge(long maxChartAge)
    {
        this.maxChartAge = maxChartAge;
    }
    
    
    public void clear()
    {
        synchronized (map)
        {
            map.clear();
        }
    }
    
    
    class ChartReaperThread extends Thread
    {
        public static final long DEFAULT_SCAN_INTERVAL = 60000l;
        
        private long reaperScanInterval;
        /**
         * Reused across scans and touched only by the reaper thread.
         */
        private ArrayList purgeList = new ArrayList();
        
        public ChartReaperThread()
        {
            setDaemon(true);  // this allows this thread to stop when all remaining threads become daemons
            setReaperScanInterval(DEFAULT_SCAN_INTERVAL);
        }
        
        
        public void run()
        {
            while (true)
            {
                purgeExpiredCharts();
                
                try
                {
                    // Any Throwable from sleep, including an interrupt, is swallowed, so the loop
                    // keeps running.
                    Thread.sleep(getReaperScanInterval());
                }
                catch (Throwable exc) {}
            }
        }
        
        
        private void purgeExpiredCharts()
        {
            trace.log(TraceLevel.DIAGNOSTIC, "ChartReaperThread scanning for expired charts...");
            
            long currentTime  = System.currentTimeMillis();
            long chartTimeout = getMaxChartAge();
            ChartWrapper wrapper = null;
            
            // Cleared first so that wrappers from the previous scan are not removed again.
            purgeList.clear();
            
            synchronized (map)
            {
                Iterator iter = map.values().iterator();
                while (iter.hasNext())
                {
                    wrapper = (ChartWrapper) iter.next();
                    
                    // The comparison is strict: with the default limit, a chart aged exactly
                    // 300000 ms survives, and one aged 300001 ms is purged; with a 60 s scan
                    // interval, a chart may stay up to about six minutes.
                    if (currentTime - wrapper.getRegistrationTime() > chartTimeout)
                    {
                        purgeList.add(wrapper);
                    }
                }
                
                // Removal is a second pass because removing through the map while iterating its
                // values() would throw ConcurrentModificationException.
                Iterator purgeIter = purgeList.iterator();
                while (purgeIter.hasNext())
                {
                    wrapper = (ChartWrapper) purgeIter.next();
                    map.remove(new Long(wrapper.getId()));
                    trace.log(TraceLevel.DEBUG, "Purged expired chart; id = " + wrapper.getId());
                }
            }
        }

        public long getReaperScanInterval()
        {
            return reaperScanInterval;
        }

        public void setReaperScanInterval(long reaperScanInterval)
        {
            this.reaperScanInterval = reaperScanInterval;
        }
    }
    
    
    class ChartWrapper
    {
        private JFreeChart chart;
        private long registrationTime;
        private long id;
        
        public ChartWrapper(long id, JFreeChart chart)
        {
            setId(id);
            setChart(chart);
            // The age clock starts when putChart wraps the chart.
            setRegistrationTime(System.currentTimeMillis());
        }

        public long getId()
        {
            return id;
        }

        public void setId(long id)
        {
            this.id = id;
        }

        public JFreeChart getChart()
        {
            return chart;
        }

        public void setChart(JFreeChart chart)
        {
            this.chart = chart;
        }

        public long getRegistrationTime()
        {
            return registrationTime;
        }

        public void setRegistrationTime(long registrationTime)
        {
            this.registrationTime = registrationTime;
        }
    }
}
