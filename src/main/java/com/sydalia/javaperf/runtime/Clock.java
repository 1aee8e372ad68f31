package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.SystemConfiguration;

/**
* This thread provides the notion of "application" time, used by client-instrumentation to simplify
* the gathering of timing information.
*
* <p>
* This thread provides the notion of an "application" time,
* rolled over every 2147483647 milliseconds (approximately 25 days) 
* to accommodate an "int" storage (as opposed to 
* a "long" storage).
* </p>
*
* <p>
* This implementation makes no distinction between a class-loader namespace,
* so only one "application" time can exist per "jvm" runtime.
* </p>
*/
public class Clock extends Thread {
    /**
     * The timer is driven by this inner thread, started from the constructor; the Clock thread
     * itself is never started.
     */
    private final ClockThread thread = new ClockThread();

    /**
    * This is the global (static) timer - there can be only one!
    */
    public static int time;

    /**
    * The singleton instance of the clock
    */
    private static Clock instance;

    /**
    * A class that implements <code>Monitor</code> will have its methods invoked when
    * the <code>Clock</code> performs specific activities.  Monitors provide 
    * a means of instrumenting the clock (diagnostics monitoring).
    * <p>
    * There can be only one active monitor per JVM runtime.
    * </p>
    */
    public static abstract class Monitor {
      protected Monitor() {
      }
      /**
      * Invoked when this monitor becomes the active clock monitor.
      */
      public void start() {
      }
      /**
      * Called each time the clock thread updates the global timer.
      * @param oldTime the previous/old time of the clock
      * @param newTime the current time of the clock
      */
      public void timeChanged(int oldTime, int newTime) {
      }
      /**
      * Invoked when this monitor is replaced or removed as the active clock monitor.
      */
      public void stop() {
      }
    }

    /**
    * The monitor is used to provide diagnostics information about
    * the application clock.
    * @see com.sydalia.javaperf.runtime.Clock.Monitor
    */
    private static Monitor monitor;
    
    /**
    * used to singularly synchronize the assignment of <code>monitor</code>.
    */
    private static final Object monitorLock = new Object() {};

    /**
    * Replaces the active monitor: the previous monitor is stopped
    * and the new one (if any) is started.
    * @param monitor the monitor 
    */
    static void setMonitor(Monitor monitor) {
      // Stop and start run under the lock; the field is kept null while either call runs, so a
      // monitor that throws leaves no monitor set.
      synchronized (monitorLock) {
        try {
          if (Clock.monitor != null) {
            Clock.monitor.stop();
          }
        } finally {
          Clock.monitor = null;
        }
        try {
          Clock.monitor = monitor;
          if (Clock.monitor != null) {
            Clock.monitor.start();
          }
        } finally {
          Clock.monitor = null;
        }
        // Assigned only after start() returns normally; if start() throws, the finally has already
        // cleared the field and the exception propagates.
        Clock.monitor = monitor;
      }
    }

    /**
    * Accessed from <code>Clock.timeChanged(int, int)</code>.
    * @return the static instance of the monitor
    */
    static Monitor getMonitor() {
      return monitor;
    }

    public static Clock getInstance() {
        return instance;
    }

    private Clock() {
        thread.start();
    }

    ClockThread getClockThread() {
        return thread;
    }

    /**
    * The number of milliseconds per a clock-tick.
    * @return the number of milliseconds per a clock-tick.
    */
    public static long getMillisecondsPerTick() {
        return 1;
    }

    /**
    * Convert the tick count to a number of milliseconds.
    * @return the tick count converted to a number of milliseconds
    */
    public static long getMilliseconds(int ticks) {
        // With one millisecond per tick, 500 ticks convert to 500 milliseconds; the int is widened
        // to long before multiplying.
        return (ticks * getMillisecondsPerTick());
    }

    private static final Trace trace = Trace.getInstance(Clock.class);

    // Static Initialization

    static {
        // The clock thread begins ticking during class initialization, before the first monitor is
        // configured.
        instance = new Clock();
        SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();
        systemConfiguration.addConfigurationListener(new com.sydalia.javaperf.util.ConfigurationListener() {
          public void configurationChanged(com.sydalia.javaperf.util.Configuration configuration) {
            Clock.configurationChanged(SystemConfiguration.getInstance());
          }
        });
        configurationChanged(systemConfiguration);
    }

    /**
     * A missing property removes the monitor; reconfiguring with the class already active is a
     * no-op, so its histogram state is kept.
     */
    private static void configurationChanged(SystemConfiguration systemConfiguration) {
      try {
        synchronized (monitorLock) {
          String monitorClassName = systemConfiguration.getProperty("indepth.j2ee.runtime.clock.monitor.class");
          if (monitorClassName != null) {
            try {
              Class monitorClass  = Class.forName(monitorClassName.trim());
              Monitor monitor = getMonitor();
              if (monitor != null && monitorClass.equals(monitor.getClass())) {
                return;
              }
              setMonitor((Monitor)monitorClass.newInstance());
            } catch (Throwable unexpected) {
              // A bad class name or failed instantiation is logged and the current monitor is left
              // in place.
              trace.log(TraceLevel.ERROR, "unexpected", unexpected, monitorClassName);
            }
          } else {
            setMonitor(null);
          }
        }
      } catch (Throwable unexpected) {
        trace.log(TraceLevel.ERROR, "unexpected", unexpected);
      }
    }

    /**
     * Elapsed time is measured against the basis captured at thread start, so Clock.time starts
     * near zero.
     */
    private static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    class ClockThread extends Thread {
        private long basisTimeMillis;

        private ClockThread() {
            setName("Precise-Survey-" + Clock.this.getClass().getName().substring(Clock.this.getClass().getName().lastIndexOf('.') + 1));
            // Daemon, so the endless loop never keeps the JVM alive.
            setDaemon(true);
            setPriority(Thread.MAX_PRIORITY);
        }
        public void run() {
            try {
                basisTimeMillis = currentTimeMillis();
            } catch (Throwable unexpected) {
                // ignored
            }
            for (;;) {
                try {
                    // Truncating to int wraps to negative after about 24.8 days (2147483647 ms).
                    int ntime = (int)(currentTimeMillis() - basisTimeMillis);
                    int otime = Clock.time;
                    Clock.time = ntime;
                    // Monitors see every tick with the previous and new values; a step back after
                    // wrap-around shows as a negative delta.
                    timeChanged(otime, ntime);
                    // Any failure, including interruption, is swallowed so the loop never exits.
                    sleep(1);
                } catch (Throwable unexpected) {
                    // ignored
                }
            }
        }
    }

    private static void timeChanged(int oldTime, int newTime) {
      Monitor monitor = getMonitor();
      if (monitor != null) {
        monitor.timeChanged(oldTime, newTime);
      }
    }

    private static void ignored(ClockThread thread, Throwable ignored) {
    }
}
