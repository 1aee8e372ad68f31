package com.sydalia.javaperf.runtime;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;

/**
 *  The <code>ManagedReferenceQueue</code> class is a subclass of
 *  <code>java.lang.ref.ReferenceQueue</code> that runs a thread
 *  to dequeue <code>Reference</code>s as they are enqueued by the collector.
 *  Those references that implement the <code>ManagedReference</code>
 *  interface are sent the <code>release</code> message to allow them to free
 *  any resources at that time.
 */
final class ManagedReferenceQueue extends ReferenceQueue
{
    /**
     *  Implements a thread class to provide a separate thread for dequeuing
     *  references.
     */
    class ReferenceQueueThread extends Thread
    {
        /**
         *  Constructs a new <code>ReferenceQueueThread</code> for the
         *  enclosing <code>ManagedReferenceQueue</code>.
         */
        private ReferenceQueueThread()
        {
            setName("Precise-Reference-Queue-Thread");
            setDaemon(true);
            setPriority(MIN_PRIORITY);
        }

        /**
         *  Method run.
         */
        public void run()
        {
            while (true)
            {
                try
                {
                    // Blocks while stopped; the loop recheck guards against spurious wakeups.
                    if (!this.running)
                        synchronized (this.runningLock)
                        {
                            while (!this.running)
                                this.runningLock.wait();
                        }

                    while (this.running)
                    {
                        throwUncheckedException(this);
                        // Blocks until the collector enqueues a reference; setRunning interrupts
                        // this wait so a state change is seen promptly.
                        Reference reference = ManagedReferenceQueue.this.remove();
                        removed(this, reference);

                        if (reference instanceof ManagedReference)
                        {
                            ((ManagedReference)reference).release();
                            released(this, (ManagedReference)reference);
                        }
                    }
                }
                catch (Throwable ignored)
                {
                    ignored(this, ignored);
                }
            }
        }

        /**
         *  Method setRunning.
         *
         *  @param running [type=boolean]
         */
        public void setRunning(boolean running)
        {
            synchronized (this.runningLock)
            {
                this.running = running;
                this.runningLock.notifyAll();
                // Interrupts the thread so a blocking remove() returns.
                this.interrupt();
            }
        }

        private boolean running;

        private final Object runningLock = new Object() { };

    }

    /**
     *  Method getInstance.
     */
    public static ManagedReferenceQueue getInstance()
    {
        return instance;
    }

    /**
     *  Constructs a new <code>ManagedReferenceQueue</code>.
     */
    private ManagedReferenceQueue()
    {
        // Starts the thread before running is set; it then waits on runningLock until start()
        // releases it.
        this.thread = new ReferenceQueueThread();
        this.thread.start();
        start();
    }

    /**
     *  Method getReferenceQueueThread.
     *
     *  Package-Private.
     */
    ReferenceQueueThread getReferenceQueueThread()
    {
        return thread;
    }

    /**
     *  Method start.
     */
    void start()
    {
        this.thread.setRunning(true);;
    }

    /**
     *  Method stop.
     */
    void stop()
    {
        this.thread.setRunning(false);
    }

    /**
     *  Method removed.
     *
     *  @param thread [type=ReferenceQueueThread]
     *  @param reference [type=Reference]
     */
    static final void removed(ReferenceQueueThread thread, Reference reference)
    {
        ;
    }

    /**
     *  Method released.
     *
     *  @param thread [type=ReferenceQueueThread]
     *  @param reference [type=ManagedReference]
     */
    static final void released(ReferenceQueueThread thread, ManagedReference reference)
    {
        ;
    }

    /**
     *  Method ignored.
     *
     *  @param thread [type=ReferenceQueueThread]
     *  @param ignored [type=Throwable]
     */
    static final void ignored(ReferenceQueueThread thread, Throwable ignored)
    {
        ;
    }

    /**
     *  Method throwUncheckedException.
     *
     *  @param thread [type=ReferenceQueueThread]
     */
    static final void throwUncheckedException(ReferenceQueueThread thread)
    {
        ;
    }

    private final Object threadLock = new Object() { };

    private ReferenceQueueThread thread;

    private static final ManagedReferenceQueue instance = new ManagedReferenceQueue();

}
