/*
 * Gives TracePlugIn, whose constructor is package-private, a protected constructor so subclasses
 * in other packages can extend it.
 */
package com.sydalia.javaperf.trace;

public abstract class AbstractTracePlugIn extends TracePlugIn {
    protected AbstractTracePlugIn() {

    }

    

 
}
