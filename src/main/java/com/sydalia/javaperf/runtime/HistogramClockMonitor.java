package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.Configuration;
import com.sydalia.javaperf.util.ConfigurationListener;
import com.sydalia.javaperf.util.SystemConfiguration;

/**
* The <code>HistogramClockMonitor</code> class provides a monitor capable
* of gathering delta-timing as a <code>Histogram</code>.  <code>HistogramClockMonitor</code> 
* optionally reports the histogram when a report interval is configured.
<pre>
 int bucket = new - old;
 if (bucket &lt; 0) {
   bucket = 0;
 } else if (bucket &gt;= 20) {
   bucket = ((bucket - 20) / 5) + 20;
   if (bucket &gt; 30) {
     bucket = 30;
   }
 }
 buckets[bucket]++;
</pre>
<pre>
 // bucket 0 is "0 or less"
 // bucket N (1 &lt;= N &lt; 20) is "N"
 // bucket N (20 &lt;= N &lt; 30) is "((N-20)*5)+20 - ((N-20)*5)+24"
 // bucket 30 is "70 or more"
</pre>                       
 */
public class HistogramClockMonitor extends Clock.Monitor implements ConfigurationListener { 
  /**
   * Needs a public no-argument constructor because Clock instantiates it reflectively from the
   * configured class name.
   */
  public HistogramClockMonitor() {
  }
  /**
   * Registers for configuration changes; stop() must unregister so a replaced monitor stops
   * receiving updates.
   */
  public void start() {
    SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();
    systemConfiguration.addConfigurationListener(this);
    configurationChanged(systemConfiguration);
  }
  public void configurationChanged(Configuration configuration) {
    SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();
    // Zero or negative disables reporting; counts are still gathered.
    reportInterval = systemConfiguration.getInteger("indepth.j2ee.runtime.clock.monitor.reportInterval", 0);
  }
  public void timeChanged(int oldTime, int newTime) {
    int bucket = newTime - oldTime;
    if (bucket < 0) {
      bucket = 0;
    } else if (bucket >= 20) {
      // Deltas of 20 and above are grouped in fives, e.g. 37 becomes (37-20)/5+20 = 23, and 70 or
      // more land in 30.
      bucket = ((bucket - 20) / 5) + 20; 
      if (bucket > 30) {
        bucket = 30;
      }
    }
    buckets[bucket]++;
    // Buckets are never reset, so each report shows counts accumulated since start.
    if (reportInterval > 0 && (newTime - last) >= reportInterval) {
      for (int ibucket = 0; ibucket < buckets.length; ibucket++) {
        int thresholdTime = ibucket < 20 ? ibucket : (ibucket - 20) * 5 + 20;
        trace.log(TraceLevel.INFO, "clock_diagnostics", new Object [] {
          "bucket", new Integer(ibucket), 
          "threshold", new Integer(thresholdTime), 
          "bucket_count", new Integer(buckets[ibucket]),
        });
      }
      last = newTime;
    }
  }
  public void stop() {
    SystemConfiguration.getInstance().removeConfigurationListener(this);
  }
  /**
   * 31 buckets: 0 to 19 single milliseconds, 20 to 29 five-millisecond bands, 30 for the rest.
   */
  private int[] buckets = new int[31];
  private int last;
  private int reportInterval = 0;
  private static final Trace trace = Trace.getInstance(HistogramClockMonitor.class);
}
