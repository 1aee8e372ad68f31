/*
 * A checked exception that carries only a message.
 */
package com.sydalia.fs.reports.db.forecast;

public class ForecastException extends Exception {
    public ForecastException(String message)
    {
        super(message);
    }

}
