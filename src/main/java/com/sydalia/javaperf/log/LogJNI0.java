package com.sydalia.javaperf.log;

/**
 * Log layer 0: the native side of the log plug-in, handed out by
 * LogPlugIn.getLogJNI0().
 */
public interface LogJNI0 {
}
