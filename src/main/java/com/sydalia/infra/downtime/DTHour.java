package com.sydalia.infra.downtime;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * <pre>
 * this class represents an Hour. it is used for user input in the web, and when
 * processing some date and an hour together. The common string format used in
 * PSS for hours is HH:mm .
 */
public class DTHour {
    /**
     * the hour part of this object (0-23)
     */
    private int m_hour;

    /**
     * the minutes part of this object (0-59)
     */
    private int m_minutes;

    /**
     * @param text
     *            String
     * create a new hour object
     * @throws PssInternalException
     */
    public DTHour(String text) throws PssInternalException {
        if (text == null) {
            throw new InfraException(null, "hour received is null");
        }
        if (text.length() < 5) {
            throw new InfraException(null, "invalid hour string length (" + text.length()
                    + ") string was(" + text + ")");
        }
        // Only fixed positions are read. "08:30" and "08:30:00" both give 8 and 30; seconds are
        // ignored and the separator character is not checked.
        String hourStr = text.substring(0, 2);
        String minStr = text.substring(3, 5);
        if (text.length() != 5 && text.length() != 8) {
            throw new InfraException(null, "invalid hour string length (" + text.length()
                    + ") string was(" + text + ")");
        }
        // Non-digit text throws NumberFormatException. Values outside 0-23 and 0-59 are not
        // rejected here.
        m_hour = new Integer(hourStr);
        m_minutes = new Integer(minStr);
    }

    /**
     * @return long milliseconds from 00:00
     */
    public long getTimeMilliseconds() {
        int total;
        // Example: 14:30 gives (14*60+30)*60 = 52200 seconds, which is 52,200,000 ms.
        total = (m_hour * 60 + m_minutes) * 60;
        return ((long) total) * 1000;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString() */
    @Override
    public String toString() {
        return toString(false);
    }

    /**
     * @param includeSeconds
     *            boolean
     * @return String print of the hour. the format is used by PSS as HH:mm. if includeSeconds is
     *         true then it adds :00
     */
    public String toString(boolean includeSeconds) {
        String result = makeLen(m_hour, 2) + ":" + makeLen(m_minutes, 2);
        if (includeSeconds) {
            result += ":00";
        }
        return result;
    }

    /**
     * @param num
     *            int
     * @param len
     *            int
     * @return String returns a string of a specific length by adding a number of zeros to the left
     *         of the number (based on the length required).
     */
    private String makeLen(int num, int len) {
        // Example: 7 becomes "007" and then "07". Numbers with more than len digits are cut to
        // their last len digits.
        String result = "00" + num;
        result = result.substring(result.length() - len);
        return result;
    }

    /**
     * <pre>
     * This functions substracts the given hour from the current one and returns the
     * difference as a DTTime
     * For example: 16:00 - 8:00 -> 8 hours
     * 8:00 - 16:00 -> 16 hours
     * 
     * @param earlierHour
     *            DTHour
     * @return DTTime
     */
    public DTTime substract(DTHour earlierHour) {
        // The result is always from 0 up to just under one day. Equal hours give 0, not 24 hours.
        long diff = getTimeMilliseconds() - earlierHour.getTimeMilliseconds();
        if (diff < 0) {
            diff += DTProperties.ONE_DAY_TIME;
        }
        return new DTTime(diff);
    }

    /**
     * @param end
     *            DTTime
     * appends a time to the current time. I.e 14:00 appended by 3 hours will get 17:00.
     */
    public void append(DTTime end) {
        // first, calculate number of hours
        int seconds;
        // Example: 23:30 plus one hour gives hours=1, minutes=0, which becomes 24:30 and is then
        // fixed to 00:30. Seconds are dropped.
        seconds = (int) (end.getTime() / 1000); // convert to seconds
        int minutes = seconds / 60;
        int hours = minutes / 60;
        minutes -= hours * 60;
        m_minutes += minutes;
        m_hour += hours;
        fixTime();
    }

    /**
     * strictly verify that the time (hour and minutes) is in the correct range. if not - fix it.
     */
    private void fixTime() {
        // Each field is wrapped at most once. This is enough only while the added minutes stay
        // under 60 and the added hours under 24.
        if (m_minutes < 0) {
            --m_hour;
            m_minutes += 60;
        } else if (m_minutes >= 60) {
            ++m_hour;
            m_minutes -= 60;
        }
        if (m_hour < 0) {
            m_hour += 24;
        } else if (m_hour >= 24) {
            m_hour -= 24;
        }
    }

}
