/*
 * Watches clock-skew changes passed to timeChanged and logs them at INFO under
 * "clock_diagnostics", together with the running maximum, the over-threshold count and the
 * threshold. start registers with the system configuration and loads the settings at once; stop
 * unregisters. A new record skew is always logged. Skews above a positive threshold are counted,
 * and at most one of those is logged per reportInterval of advance in the new skew value.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.Configuration;
import com.sydalia.javaperf.util.ConfigurationListener;
import com.sydalia.javaperf.util.SystemConfiguration;

/**
 * A simple clock monitor that reports large clock changes.
 */
public
class SimpleClockMonitor
    extends Clock.Monitor
    implements ConfigurationListener
{
  // Lifecycle.
  // ******************************************************************************************************************

  /**
   * @see Clock.Monitor#start
   */
  public
  void start()
  {
    final SystemConfiguration config = SystemConfiguration.getInstance();
    config.addConfigurationListener(this);
    // Loading right after registering sets the fields even if no change event ever fires.
    configurationChanged(config);
  }

  /**
   * @see ConfigurationListener#configurationChanged(Configuration)
   */
  public
  void configurationChanged(
    final Configuration config_)
  {
    // The argument is ignored: the values are always read again from the system configuration
    // singleton.
    final SystemConfiguration config = SystemConfiguration.getInstance();
    reportInterval = config.getInteger(
        "indepth.j2ee.runtime.clock.monitor.reportInterval", 0 /* never */);
    threshold =
        config.getInteger("indepth.j2ee.runtime.clock.monitor.threshold", 0);
    // Only the over-threshold tally restarts under new settings; max and last keep their values.
    count = 0;
  }

  /**
   * @see Clock.Monitor#timeChanged(int,int)
   */
  public
  void timeChanged(
    final int oldskew_,
    final int newskew)
  {
    // This is the change between the two readings; for example, an old skew of 10 and a new skew
    // of 250 give 240.
    final int skew = newskew - oldskew_;
    // Because max starts at 1, the first skew of 2 or more is logged, and after that only a larger
    // one is.
    if (skew > max)
    {
      max = skew;
      trace.log(TraceLevel.INFO,
          "clock_diagnostics",
          new Object []
          {
            "max", new Integer(max),
            "count", new Integer(count),
            "threshold",
            new Integer(threshold),
          });
    }
    if ((threshold > 0) && (skew > threshold))
    {
      ++ count;
      // The interval is measured between raw newskew values. With reportInterval 1000 and last 0,
      // a newskew of 1200 logs and sets last to 1200, and a following 1500 is only counted.
      if ((reportInterval > 0) && ((newskew - last) >= reportInterval))
      {
        trace.log(TraceLevel.INFO,
            "clock_diagnostics",
            new Object []
            {
              "max", new Integer(max),
              "count", new Integer(count),
              "threshold",
              new Integer(threshold),
            });
        last = newskew;
      }
    }
  }

  /**
   * @see Clock.Monitor#stop
   */
  public
  void stop()
  {
    SystemConfiguration.getInstance().removeConfigurationListener(this);
  }

  private int max = 1;
  private int count;
  private int last;
  private int reportInterval = 0; // never
  private int threshold = 0;      // disabled

  /**
   * The {@link Trace trace} for messages from this class.
   */
  private static final Trace trace =
      Trace.getInstance(SimpleClockMonitor.class);
}
