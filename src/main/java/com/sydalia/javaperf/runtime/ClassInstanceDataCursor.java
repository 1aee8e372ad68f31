/*
 * Steps one by one through the class instance handles reachable from a HandleManager's class
 * handles. The outer walk goes over the class handles; for each one, the inner walk goes over
 * references to that class's instance handles and skips null or cleared references. next() moves
 * to the following live handle, and the getters read the current one.
 */
package com.sydalia.javaperf.runtime;

import java.lang.ref.Reference;
import java.util.Collection;
import java.util.Iterator;

public final class ClassInstanceDataCursor
{
    private final HandleManager handleManager;
    private Collection classHandles;
    
    private Iterator classHandleIterator;
    private ClassHandle classHandle;
    
    private Iterator classInstanceHandleReferenceIterator;
    private ClassInstanceHandle classInstanceHandle;
    
    /**
     * The class handle collection is fetched once; reset iterates that same collection again
     * rather than asking the manager anew.
     */
    ClassInstanceDataCursor(HandleManager handleManager)
    {
        this.handleManager = handleManager;
        this.classHandles = handleManager.getClassHandles();
        this.classHandleIterator = classHandles.iterator();
    }

    public boolean next()
    {
        while (true)
        {
            // Before the first class is reached this iterator is null, so the loop goes straight
            // to fetching a class.
            if (classInstanceHandleReferenceIterator != null)
            {
                classInstanceHandle = null;
                
                while (classInstanceHandle == null && classInstanceHandleReferenceIterator.hasNext())
                {
                    Reference reference = (Reference) classInstanceHandleReferenceIterator.next();
                    
                    // Null entries and references whose object the collector has cleared are
                    // skipped, leaving classInstanceHandle null.
                    if (reference != null)
                    {
                        classInstanceHandle = (ClassInstanceHandle) reference.get();
                    }
                }
                
                if (classInstanceHandle != null)
                {
                    return true;
                }
            }
            
            if (classHandleIterator != null)
            {
                classHandle = null;
                
                while (classHandle == null && classHandleIterator.hasNext())
                {
                    classHandle = (ClassHandle) classHandleIterator.next();
                }

                // When no class is left the walk ends; later calls also return false because both
                // iterators stay exhausted.
                if (classHandle == null)
                {
                    return false;
                }
                else
                {
                    // A class with no live instances gives an empty or fully cleared iterator, and
                    // the outer loop then moves on to the next class.
                    classInstanceHandleReferenceIterator = classHandle.getClassInstanceHandles().iterator();
                }
            }
        }
    }
    
    public ClassInstanceHandle getClassInstanceHandle()
    {
        return classInstanceHandle;
    }
    
    public InstrumentedClassInstanceHandle getInstrumentedClassInstanceHandle()
    {
        ClassInstanceHandle classInstanceHandle = getClassInstanceHandle();
        
        if (classInstanceHandle == null)
        {
            return null;
        }
        else
        {
            return classInstanceHandle.getInstrumentedClassInstanceHandle();
        }
    }

    public ClassInstanceData getClassInstanceData()
    {
        // Needs a current handle, meaning a prior next() that returned true; otherwise
        // classInstanceHandle is null.
        return classInstanceHandle.getClassInstanceData();
    }
    
    public void reset()
    {
        // The class iterator restarts and the instance iterator and current handles are cleared, so
        // the next call to next starts again from the first class.
        this.classHandleIterator = classHandles.iterator();
        this.classInstanceHandleReferenceIterator = null;
        this.classInstanceHandle = null;
        this.classHandle = null;
    }
    
    
    public void close()
    {
    }
}
