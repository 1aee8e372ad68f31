/*
 * Gives each thread its own ThreadStack through a ThreadLocal, built on first use and registered
 * with the listener by the ThreadStack constructor; get replaces dirty stacks, and clear empties
 * and unregisters the current one.
 */
package com.sydalia.javaperf.lib.aggregator;

/**
 * The Java implementation for a thread-local ThreadStack
 *
 */

public class ThreadStackLocalJava extends ThreadStackLocal
{
    private ThreadStackListener listener;
    private int maxDepth;

    protected ThreadLocal impl = new ThreadLocal()
    {
        protected Object initialValue()
        {
            return new ThreadStack(Thread.currentThread(), listener, maxDepth);
        }
    };
    
    public ThreadStackLocalJava(ThreadStackListener listener, int maxDepth)
    {
        super();
        this.listener = listener; 
        this.maxDepth = maxDepth;
    }

    /**
     * A dirty stack has its frames cleared and the slot set to null, so the recursive call takes
     * the null branch and builds a fresh, registered stack.
     */
    public ThreadStack get()
    {
       ThreadStack stack = (ThreadStack) impl.get();
       if (stack == null)
       {
           stack = new ThreadStack(Thread.currentThread(), listener, this.maxDepth);
           impl.set(stack);
       }
       else if (stack.isDirty())
       {
           stack.stack.clear();
           impl.set(null);
           stack = get();
       }
       
        return stack;
    }

    public void set(ThreadStack value)
    {
        impl.set(value);
    }

    /**
     * Calls get first, which may itself create and register a stack, then unregisters that stack
     * and empties the slot.
     */
    public void clear() 
    {
        ThreadStack thStack = get();
        if (thStack != null)
        {
            thStack.stack.clear();
            thStack.clearThreadStack();
            impl.set(null);
        }
    }
}
