/*
 * Adapts an Iterator to both Iterator and Enumeration, passing each delegate element through
 * filter, which a subclass may override to return CONTINUE to skip an element or END to stop
 * early. A one-slot lookahead field holds the next filtered element, or CONTINUE when nothing has
 * been fetched yet.
 */
package com.sydalia.javaperf.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class IteratorAdapter implements Enumeration, Iterator {
    public IteratorAdapter(Iterator delegate) {
        this.delegate = delegate;
    }

    public boolean hasNext() {
        // The slot starts as CONTINUE, so the first call fetches ahead.
        if (next == CONTINUE) {
            next = next0();
        }
        return next != END;
    }


    public Object next() {
        if (next == END) {
            throw new NoSuchElementException();
        }

        if (next == CONTINUE) {
            next = next0();
        }
        Object temp = next;
        // Resetting to CONTINUE makes the following call fetch afresh.
        next = CONTINUE;

        return temp;
    }

    /**
     * Pulls delegate elements until filter gives something other than CONTINUE; a null or
     * exhausted delegate yields END.
     */
    private Object next0() {
        Object next = null;
        do {
            if (delegate != null && delegate.hasNext()) {
                next = filter(delegate.next());
            } else {
                next = END;
            }
        } while (next == CONTINUE);
        return next;
    }

    public void remove() {
        if (delegate == null) {
            throw new IllegalStateException();
        }
        delegate.remove();
    }

    public boolean hasMoreElements() {
        return hasNext();
    }

    public Object nextElement() {
        return next();
    }

    protected Object filter(Object element) {
        return element;
    }

    protected final static Object CONTINUE = new Object() {
    };
    protected final static Object END = new Object() {
    };

    protected Iterator delegate;
    private Object next = CONTINUE;
}
