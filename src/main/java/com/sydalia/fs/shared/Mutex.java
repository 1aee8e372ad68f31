package com.sydalia.fs.shared;

/**
 * A lock held by one acquirer at a time. Unlike a monitor it is not bound to a thread, so it can
 * be acquired in one call and released in another (by any thread).
 */
public class Mutex implements Semaphore
{
    private boolean m_locked = false;

    /**
     * waits until the lock is free and takes it
     */
    public synchronized void acquire() throws InterruptedException
    {
        while (m_locked)
            wait();
        m_locked = true;
    }

    /**
     * takes the lock, waiting up to timeout milliseconds for it
     * @param timeout 0 to take the lock only if it is free now
     * @return true when the lock was taken, false when it is held and timeout is 0
     * @throws Semaphore.Timed_out when the lock was not freed within the timeout
     */
    public synchronized boolean acquire(int timeout) throws InterruptedException, Semaphore.Timed_out
    {
        if (timeout == 0)
        {
            if (m_locked)
                return false;
            m_locked = true;
            return true;
        }
        long expiration = System.currentTimeMillis() + timeout;
        while (m_locked)
        {
            long remaining = expiration - System.currentTimeMillis();
            if (remaining <= 0)
                throw new Semaphore.Timed_out("Timed out after " + timeout + " ms while waiting for a mutex");
            wait(remaining);
        }
        m_locked = true;
        return true;
    }

    /**
     * frees the lock and wakes a waiting acquirer
     */
    public synchronized void release()
    {
        m_locked = false;
        notify();
    }
}
