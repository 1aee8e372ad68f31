package com.sydalia.infra.downtime;

import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <pre>
 * this class represents a date and time. it is used frequently by the downtime
 * code to perform general calculations on.
 * it offers various converters from and to DB data types, as well as common useful functions.
 */
public class DTTime {

    /**
     * the actual time in milliseconds ( the same way java time holds something)
     */
    private long m_time;

    /**
     * @param timeInMiliSince1970
     *            long
     * creates a DTTime object
     */
    public DTTime(long timeInMiliSince1970) {
        m_time = timeInMiliSince1970;
    }

    /**
     * @param DBTime
     *            String
     * creates a DTTime object from a string that contains a date/time from DB. it uses PsDateFormat
     * to parse it.
     * @throws PssInternalException
     */
    public DTTime(String DBTime) throws PssInternalException {

        try {
            // The string is parsed as GMT, which matches the GMT calendar used by getWeekDay and
            // getMonthDay.
            Timestamp stamp = PsDateFormat.parseGMT(DBTime);
            m_time = stamp.getTime();
        } catch (ParseException e) {
            throw new InfraException(e, "failed converting date string");
        }

    }

    /**
     * @return long returns the long number used to represents the time held in this object
     */
    public long getTime() {
        return m_time;
    }

    /**
     * converts this object to DB string representation
     * 
     * @param nullable
     *            boolean
     * @return String if nullable is true the nullable DB representation is returned, otherwise
     *         the plain DB time representation
     */
    public String toDBTime(boolean nullable) {
        if (nullable) {
            return DbField.toTimeNullable(m_time, true);
        }
        return DbField.toTime(m_time);
    }

    /**
     * @param hour
     *            DTHour
     * appends some hour to the current date/time. for example: 30/12/2004 14:30 appended with
     * 03:00 will be 30/12/2004 17:30
     */
    public void append(DTHour hour) {
        m_time += hour.getTimeMilliseconds();
    }

    /**
     * @param amount
     *            int
     * adds a number of days to a date/time
     */
    public void appendDays(int amount) {
        // ONE_DAY_TIME is a long, so the product cannot overflow int. A day is a fixed 86,400,000
        // ms.
        m_time += (amount * DTProperties.ONE_DAY_TIME);
    }

    /**
     * @param other
     *            DTTime
     * 
     * add another date to this date. this is used to add various dates to find the end date for a
     * specific event, for example add duration to start date to find end date.
     */
    public void append(DTTime other) {
        // This adds raw milliseconds, so other should hold a duration, such as the result of
        // DTHour.substract, rather than a date.
        m_time += other.m_time;

    }

    /**
     * @param other
     *            DTTime
     * @return boolean true if this time is earlier than other
     */
    public boolean before(DTTime other) {
        return getTime() < other.getTime();
    }

    public boolean after(DTTime other) {
        return getTime() > other.getTime();
    }

    /**
     * @return DTTime returns an object that holds the same date/time. It can used when the date
     *         needs to be changed in some calculations but the original date still needs to be kept
     */
    public DTTime duplicate() {
        return new DTTime(getTime());
    }

    /**
     * @return int returns number between 0-6 that represents the week day (sunday is 0).
     */
    public int getWeekDay() {
        Date date = new Date(getTime());
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTime(date);
        // java week days are counted from 1...
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * @return int returns the number of the month day
     */
    public int getMonthDay() {
        Date date = new Date(getTime());
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTime(date);
        return cal.get(Calendar.DATE);
    }

    /**
     * given the current date, get to the beginning of the NEXT month, keeping the time of day
     */
    public void moveToNextMonthStart() {
        // This always moves at least one day. On the 1st it goes to the 1st of the next month; for
        // example, 31 January goes to 1 February in one step.
        do {
            // go forward by 1 day until first day of month
            this.appendDays(1);
        } while (this.getMonthDay() != 1);
    }

    /**
     * @return String
     * same as toDBTime but may be formated differently for display friendly
     */
    @Override
    public String toString() {
        return new EnhancedTime(m_time).getTimeForTextMessage();
    }

    /**
     * we run downtime only for a specific number of days backwards. if this time is at least the
     * history time back from now, it is moved forward by the whole number of days between it and
     * now.
     * @throws PssInternalException
     */
    public void updateByHistoryDays() throws PssInternalException {
        long timeDiff = System.currentTimeMillis() - m_time;
        // Example: with 30 history days, a time 45.5 days ago moves forward 45 days to 0.5 days
        // ago. The time of day is kept.
        if (timeDiff < getHistoryTime()) {
            return;
        }

        // move forward by the whole days between this time and now
        timeDiff = timeDiff / DTProperties.ONE_DAY_TIME * DTProperties.ONE_DAY_TIME;
        m_time += timeDiff;
    }

    /**
     * this function returns the calculation of how many milliseconds back the system needs to go
     * when calculating downtime, based on the configured history days.
     */
    public static long getHistoryTime() throws PssInternalException {
        // The registry value is a number of days, and it is converted to milliseconds below.
        long historyDays = QuickRegistry
                .getValueInt("/registry/products/infrastructure/downtime/settings/history-days");
        return historyDays * DTProperties.ONE_DAY_TIME;
    }
}
