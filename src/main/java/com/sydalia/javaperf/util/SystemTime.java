/*
 * Plain JVM clock for I3CommonTime: given times pass through unchanged, the current time comes
 * from System.currentTimeMillis, and both offsets are zero.
 */
package com.sydalia.javaperf.util;

public class SystemTime extends I3CommonTime {

    // I3CommonTime Operations /////////////////////////////////////////

    protected long getTime0(final long systemTimeMillis)
    { return systemTimeMillis; }

    protected long getTime0()
    { return System.currentTimeMillis(); }

    protected int getOffsetSeconds0()
    { return 0; }

    protected long getOffsetMilliseconds0()
    { return 0L; }

}
