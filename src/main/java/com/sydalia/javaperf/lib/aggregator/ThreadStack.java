/*
 * Keeps one thread's stack of ThreadStackElement frames, bounded by maxDepth, together with free
 * pools of elements and tree nodes for reuse and a cache of ClassMethod objects. Creating an
 * instance registers it with the listener for its thread, and clearThreadStack unregisters it.
 * Most fields are package or public and are used directly by other classes; for example,
 * ThreadStackLocalJava clears the frame stack itself.
 */
package com.sydalia.javaperf.lib.aggregator;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ThreadStack 
{
    public static final Trace trace = Trace.getInstance(ThreadStack.class);
    
    private static final String TYPE_HTTP = "HTTP";
    private static final String TYPE_EJBS = "EJB";
    private static final String TYPE_EXCEPTION = "EXCEPTION";

    /**
     * Registers itself with the listener before returning, so every constructed stack is known to
     * the listener.
     */
    ThreadStack(Thread osThread, ThreadStackListener listener, int maxStackDepth)
    {
        super();
        name        = osThread.getName();
        maxDepth    = maxStackDepth;
        thread      = osThread;
        this.listener       = listener;
        listener.addThreadStack(osThread, this);
    }

    public final String getName()
    {
        return name;
    }
    
    public final Thread getThread()
    {
        return thread;
    }
    
    public final void clearThreadStack()
    {
        listener.removeThreadStack(thread);
    }
    
    /**
     * Returns the pushed element, or null when the stack already holds maxDepth frames, so callers
     * must handle null; with maxDepth 3, the fourth push is refused, counted in overLimitDepth and
     * logged.
     */
    public final ThreadStackElement push(ThreadStackElement threadStackElement)
    {
                if ( stack.size() < maxDepth )
                {
                     return (ThreadStackElement) stack.push(threadStackElement);
                }
                else
                {
                    overLimitDepth++;
                    trace.log(TraceLevel.WARNING,"The ThreadStack has reached its MaxDepth "+overLimitDepth);
                    return null;
                }
    }

    /**
     * Throws EmptyStackException when no frame is on the stack.
     */
    public final ThreadStackElement peek()
    {
        return (ThreadStackElement) stack.peek();
    }
    
    public final ThreadStackElement get(int index)
    {
        return (ThreadStackElement) stack.get(index);
    }

    public long size()
    {
        return stack.size();
    }
    
    boolean empty()
    {
        return stack.empty();
    }

    /**
     * Index 0 is the bottom of the stack, the first frame pushed; returns null when the stack is
     * empty.
     */
    public ThreadStackElement topLevelElement()
    {
        if (stack.size() > 0)
        {
            return get(0);
        }
        else
          return null;
    }
    
    /**
     * Takes an element from freeElements, or makes a new one when the pool is empty; a pooled
     * element is returned as it was left.
     */
    ThreadStackElement getThreadStackElement()
    {
        // Reuse a pooled element when one is available.
        if (freeElements.empty())
        {
           return new ThreadStackElement();
        }
        else
        {
            return (ThreadStackElement)freeElements.pop();
        }
    }

    /**
     * A pooled node is passed the same arguments through initialize that a new node would get
     * through its constructor.
     */
    PerformanceTreeNode getPerformanceTreeNode(
            Event       pushEvent,
            ClassMethod classMethod,
            int maxContributors,
            long minThreshold,
            Object calltreeAndMethodCallAggregationLock
            )
    {
        if (freeNodes.empty())
        {
            return new PerformanceTreeNode(pushEvent,classMethod,maxContributors,minThreshold,calltreeAndMethodCallAggregationLock);
        }
        else
        {
            PerformanceTreeNode node = (PerformanceTreeNode)freeNodes.pop();
            node.initialize(pushEvent,classMethod,maxContributors,minThreshold,calltreeAndMethodCallAggregationLock);
            return node;
        }
    }

    public Stack                        stack               = new Stack();
    public Stack                        freeElements        = new Stack();
    public Stack                        freeNodes           = new Stack();
    ClassMethod                         classMethod         = new ClassMethod();
    public Map                          classMethodCache    = Collections.synchronizedMap(new HashMap());

    boolean                             badCPU = false;
    
    int maxDepth;
    
    // The number of times that the maxDepth limit was reached 
    long overLimitDepth = 0;
    
    String                              name;
    Thread                              thread;
    ThreadStackListener                 listener;
   
    boolean encounteredServiceRequest = false;
    /**
     * Set through setDirty; ThreadStackLocalJava.get discards a dirty stack and builds a fresh one
     * for the thread.
     */
    public boolean isDirty            = false;
    
    public void setDirty(boolean isDirty)
    {
        this.isDirty = isDirty;
    }
    
    public boolean isDirty()
    {
        return isDirty;
    }

    /**
     * Returns the cached instance equal to the argument, or stores and returns a clone of it, so
     * the passed object itself never becomes a key.
     */
    public ClassMethod getClassMethod(ClassMethod classMethod)
    {
        if (classMethodCache.containsKey(classMethod))
            return (ClassMethod)classMethodCache.get(classMethod);
        
        ClassMethod cacheElement = (ClassMethod)classMethod.clone();
        classMethodCache.put(cacheElement,cacheElement);
        return cacheElement;
        
    }
}
