package com.sydalia.javaperf.ui.services;

/**
 * 
 * Interface defining I3 UI constructs which are countable...perhaps tagged with a 
 * specific unit like bytes, milliseconds, etc., but countable or denoted like a number
 * 
 */
public interface Countable {

}
