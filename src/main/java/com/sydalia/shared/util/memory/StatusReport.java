/*
 * Prints one line with the current time, both in epoch milliseconds and as a date, plus the JVM's
 * total and free heap in kilobytes. It can run as a Runnable or from main.
 */
package com.sydalia.shared.util.memory;

import java.util.Date;

public class StatusReport implements Runnable
{
    public static final String PREFIX = "Memory Status: time(";

    public static void main(String[] args)
    {
        new StatusReport().run();
    }

    public void run()
    {
        Runtime runtime = Runtime.getRuntime();
        long now = System.currentTimeMillis();
        System.out.println(PREFIX + now + ", " + new Date(now)
            + ") total(" + (runtime.totalMemory() / 1024) + "K)"
            + " free(" + (runtime.freeMemory() / 1024) + "K)");
    }
}
