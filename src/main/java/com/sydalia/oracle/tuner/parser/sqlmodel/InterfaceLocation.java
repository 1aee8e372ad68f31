package com.sydalia.oracle.tuner.parser.sqlmodel;

/**
 * Has a final position in the displayed text.
 */
public interface InterfaceLocation {
    // JUST A TAG INTERFACE THAT TELL US ITS AN INTERFACE WITH A FINAL LOCATION
    // AT THE DISPLAY
}
