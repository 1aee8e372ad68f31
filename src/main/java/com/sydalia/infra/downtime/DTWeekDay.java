package com.sydalia.infra.downtime;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * this class represents a week day
 * 
 */
public class DTWeekDay {

    /**
     * week day number between 0 and 6 (sunday is 0)
     */
    private int dayNumber;

    /**
     * @param str
     *            String
     */
    public DTWeekDay(String str) throws PssInternalException {
        // if it is just one digital, then it holds the number
        if (str.length() == 1) {
            // A single character is parsed as a number, and any digit is accepted. toString then
            // needs a value from 0 to 6.
            dayNumber = new Integer(str).intValue();
        } else {
            // try to find it inside the mapping
            int ix;
            for (ix = 0; ix < DTProperties.DAY_NAME.length; ++ix) {
                // Names must match a DAY_NAME entry exactly, which means lowercase. A null str
                // throws NullPointerException on the length check.
                if (str.equals(DTProperties.DAY_NAME[ix])) {
                    this.dayNumber = ix;
                    return;
                }
            }
            // unknown day string
            throw new InfraException(null, "unknown day string (" + str
                    + ")");
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString() */
    @Override
    public String toString() {
        return DTProperties.DAY_NAME[this.dayNumber];
    }

    /**
     * @return String returns representation of this week day (sunday is 0)
     */
    public String toDBString() {
        return new Integer(this.dayNumber).toString();
    }

    /**
     * @return int returns numerical representation of this week day
     */
    public int getDay() {
        return dayNumber;
    }
}
