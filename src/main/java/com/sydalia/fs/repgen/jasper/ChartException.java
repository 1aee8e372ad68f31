/*
 * Checked exception that carries only a message text.
 */
package com.sydalia.fs.repgen.jasper;

public class ChartException extends Exception {
    public ChartException(String message) {
        super(message);
    }
}
