/*
 * Runs in a thread of a logging thread group and prints one value from I3Time three ways: as a raw
 * long, as a Timestamp in the JVM's default zone, and as that Timestamp's GMT string.
 */
package com.sydalia.storage.agent;

import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Timestamp;

public class MainDriver implements Runnable {
    
    public static void main(String[] args) throws Exception {
        ThreadGroup threadGroup = new LogThreadGroupExtension("storage.collector", "ST", "STCOL", null, "ST");
        
        new Thread(threadGroup, new MainDriver()).start();
    }
    
    @Override
    public void run()
        {
        long now = I3Time.getTime();
        System.out.println("I3GMT long:" + now);
        System.out.println("I3GMT Timestamp:" + new Timestamp(now));
        System.out.println("GMT Timestamp:" + new Timestamp(now).toGMTString());
        
    }
}
