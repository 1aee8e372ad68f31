/*
 * Collects Scheduler objects in a static set created on first add, and prints each one's status to
 * a stream, or a notice if none was ever added.
 */
package com.sydalia.shared.util.scheduler;

import java.io.PrintStream;
import java.util.HashSet;

/**
 * Keeps track of all registered schedulers.
 */
public class Schedulers {
    
    private static HashSet<Scheduler> schedulers = null; 

    public synchronized static void add(Scheduler sched) {        
        if (schedulers == null) {
            schedulers = new HashSet<Scheduler>();
        }
        // A scheduler equal to one already held is not added twice.
        schedulers.add(sched);         
    }
    
    public static void printStatus(PrintStream out) {
        if (schedulers == null) {
            out.println("no schdulers found");
        } else {
            for (Scheduler scheduler:schedulers) {
                scheduler.printStatus(out);
            }
        }
    }
}
