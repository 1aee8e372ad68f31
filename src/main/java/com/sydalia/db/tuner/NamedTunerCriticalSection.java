/*
 * Named locks are kept as keys of a static table. acquire and free are synchronized on the class,
 * so claiming or releasing a name is atomic. A held name is refused until any caller frees it.
 */
package com.sydalia.db.tuner;

import java.util.Hashtable;

public class NamedTunerCriticalSection {

    private static Hashtable<String, String> cs = new Hashtable<String, String>();

    private static synchronized boolean acquire(String name)
    {
        String val = cs.get(name);

        if(val == null)
        {
            cs.put(name, name);
            return true;
        }

        return false;
    }

    public synchronized static boolean free(String name)
    {
        String val = cs.get(name);
        boolean ret;

        if(val == null)
        {
            ret = false;
        }
        else {
            cs.remove(name);
            ret = true;
        }
        return ret;
    }

    /**
     * Tries up to cycle times and sleeps sleepTime ms after each miss, including the last. A cycle
     * of 0 returns false without trying.
     */
    public static boolean lock(String lockName, int sleepTime, int cycle) throws InterruptedException
    {
        boolean isLocked = false;

        for (int i = 0; i < cycle; i++)
        {
            isLocked = acquire(lockName);
            if(isLocked)
            {
                break;
            }

            Thread.sleep(sleepTime);
        }

        return isLocked;
    }

}
