/*
 * ArrayList that logs every insertion made through add and addAll at DEBUG level, with the
 * caller's stack trace, the element or collection, and the list size before and after. Removals
 * and replacements are not traced. Storage and results come unchanged from ArrayList, and with
 * DEBUG off each call adds only the level checks.
 */
package com.sydalia.javaperf.util;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An extension of java.util.ArrayList.  The class is used to track all 
 * calls to the add/addAll methods. A log message is written describing the
 * object being added.
 */
public class TracingArrayList extends ArrayList {

    static final long serialVersionUID = 134985764137L;
    /**
     * One logger for all instances, obtained for this class.
     */
    private static Trace trace = Trace.getInstance(TracingArrayList.class);

    public TracingArrayList() {
        super();
    }

    public TracingArrayList(Collection c) {
        super(c);
    }

    public TracingArrayList(int initialCapacity) {
        super(initialCapacity);
    }


    public boolean add(Object o) {
        if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
            // Throwing and catching here serves only to produce a stack trace for the log entry,
            // showing where the element was added from.
            try {throw new Exception("Logging stack trace of TracingArrayList.add(Object)");} catch (Throwable e) {
                // A null element is reported as "null" rather than having getClass called on it;
                // the element's own toString goes into the message.
                trace.log(TraceLevel.DEBUG, "Adding " + (o == null ? "null" : o.getClass().getName()) + " to TracingArrayList (list size before: " + size() + "): " + o, e);
            }
        }
        // The result is ArrayList's own, which is always true for this form.
        boolean result = super.add(o);
        if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
            trace.log(TraceLevel.DEBUG, "TracingArrayList size after add: " + size());
        }
        return result;
    }

    public void add(int index, Object o) throws IndexOutOfBoundsException {
        if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
            // The entry is logged before ArrayList checks the index, so an index outside 0..size
            // still logs the attempt, then throws IndexOutOfBoundsException without the size-after
            // line.
            try {throw new Exception("Logging stack trace of TracingArrayList.add(int, Object)");} catch (Throwable e) {
                trace.log(TraceLevel.DEBUG, "Adding " + (o == null ? "null" : o.getClass().getName()) + " to TracingArrayList at index " + index + " (list size before: " + size() + "): " + o, e);
            }
        }
        super.add(index, o);
        if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
            trace.log(TraceLevel.DEBUG, "TracingArrayList size after add: " + size());
        }
    }

    public boolean addAll(Collection c) {
        if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
            try {throw new Exception("Logging stack trace of TracingArrayList.addAll(Collection)");} catch (Throwable e) {
                // The message includes the whole collection's toString, so large collections give
                // long entries; a null collection throws NullPointerException here when DEBUG is
                // on.
                trace.log(TraceLevel.DEBUG, "Adding " + c.getClass().getName() + " to TracingArrayList (list size before: " + size() + "): " + c, e);
            }
        }
        // Returns ArrayList's result, which is false when c is empty.
        boolean result = super.addAll(c);
        if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
            trace.log(TraceLevel.DEBUG, "TracingArrayList size after addAll: " + size());
        }
        return result;
    }

    public boolean addAll(int index, Collection c) {
        if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
            try {throw new Exception("Logging stack trace of TracingArrayList.addAll(index, Collection)");} catch (Throwable e) {
                trace.log(TraceLevel.DEBUG, "Adding " + c.getClass().getName() + " to TracingArrayList at index " + index + " (list size before: " + size() + "): " + c, e);
            }
        }
        // Traced the same way as addAll(Collection), with the insertion index added to the
        // message.
        boolean result = super.addAll(index, c);
        if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
            trace.log(TraceLevel.DEBUG, "TracingArrayList size after addAll: " + size());
        }
        return result;
    }


}
