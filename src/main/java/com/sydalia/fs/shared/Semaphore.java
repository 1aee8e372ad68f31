package com.sydalia.fs.shared;

/**
 * A lock that can be acquired with a timeout and released.
 */
public interface Semaphore
{
    /**
     * waits up to timeout milliseconds for the lock
     */
    public boolean acquire(int timeout) throws InterruptedException, Timed_out;

    public void release();

    /**
     * thrown when a lock is not acquired within the timeout
     */
    public static class Timed_out extends RuntimeException
    {
        private static final long serialVersionUID = 1L;

        public Timed_out()
        {
            super("Timed out while waiting to acquire a semaphore");
        }

        public Timed_out(String message)
        {
            super(message);
        }
    }
}
