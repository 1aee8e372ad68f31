/*
 * Runnable task whose only action is a call to System.gc().
 */
package com.sydalia.shared.util.memory;

public class GcRunner implements Runnable
{
    public void run()
    {
        System.gc();
    }
}
