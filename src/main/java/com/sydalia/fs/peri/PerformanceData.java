package com.sydalia.fs.peri;

import com.sydalia.fs.util.ForesightLogger;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

public class PerformanceData {
    // constants for time intervals to pass to the PerformanceData constructor
    public static final String TIME_SLICE = "T";
    public static final String HOURLY = "H";
    public static final String FOUR_HOURS = "G";
    public static final String DAILY = "D";
    public static final String WEEKLY = "W";
    public static final String MONTHLY = "M";
    public static final String QUARTERLY = "Q";

    // all the functions relating to iterating through summary objects
    public boolean next() {
        if (!m_finished)
            complete();
        m_getPtr++;
        // Starts at -1, so the first next() lands on the first interval. Returns false once the
        // pointer moves off either end, and the pointer stays out of range.
        return ((m_getPtr >= 0) && (m_dateVector.size() >= m_getPtr + 1));
    }

    public boolean previous() {
        if (!m_finished)
            complete();
        m_getPtr--;
        return ((m_getPtr >= 0) && (m_dateVector.size() >= m_getPtr + 1));
    }

    public void first() {
        if (!m_finished)
            complete();
        m_getPtr = 0;
    }

    public void last() {
        if (!m_finished)
            complete();
        m_getPtr = m_dateVector.size() - 1;
    }

    // The time interval vector will contain the time intervals this PerformanceData
    // represents.  The time interval is indicated by the type parm passed in to the PerformanceData
    // constructor.  So if your start is 1/5/02 10:15, your end is 1/6/02 5:00 and type is hourly,
    // the interval timestamps will represent the start of each hour. So the following date/hour pairs
    // will appear in the vector as timestamps: 1/5/2002/10, 1/5/2002/11, 1/5/2002/12 ... up to
    // 1/6/2002/5
    // For daily intervals, the hour field will always be 0
    public Timestamp getTimestamp() {
        // Valid only after next(), first() or last() has placed the pointer. Reading before that
        // fails on index -1.
        return (Timestamp) m_dateVector.elementAt(m_getPtr)[0];
    }

    // value of 1 = monday, 7 = sunday
    public int getDayOfWeek() {
        return ((Integer) m_dateVector.elementAt(m_getPtr)[1]).intValue();
    }

    public int getHour() {
        return ((Integer) m_dateVector.elementAt(m_getPtr)[2]).intValue();
    }

    public Object getSummaryDataObject(int queryIndx, int fieldIndx) {
        // Query and field indexes are 1-based. Field 1 maps to result set column
        // m_summaryFieldIndex.
        OneRowData data = m_allSummaryData[queryIndx - 1][m_getPtr];
        return data.get(fieldIndx - 1);
    }

    public Object[] getSummaryDataArray(int queryIndx) {
        OneRowData data = m_allSummaryData[queryIndx - 1][m_getPtr];
        return data.get();
    }

    public int getSummaryDataLength(int queryIndx) {
        try {
            // This is the number of columns from the summary start column through the last column.
            // It returns 0 if the metadata cannot be read.
            return m_summaryMeta[queryIndx - 1].getColumnCount() - m_summaryFieldIndex + 1;
        } catch (java.sql.SQLException e) {
            return 0;
        }
    }

    public int numOfBaselineQueries() {
        return m_baselineMeta.length;
    }

    public int numOfSummaryQueries() {
        return m_summaryMeta.length;
    }

    public int getSummaryDataObjectType(int queryIndx, int fieldIndx) throws SQLException {
        return m_summaryMeta[queryIndx - 1].getColumnType(m_summaryFieldIndex + fieldIndx - 1);
    }

    public String getSummaryDataString(int queryIndx, int fieldIndx) {
        Object o = getSummaryDataObject(queryIndx, fieldIndx);
        if (o == null)
            return null;
        return getSummaryDataObject(queryIndx, fieldIndx).toString();
    }

    public long getSummaryDataLong(int queryIndx, int fieldIndx) {
        Object o = getSummaryDataObject(queryIndx, fieldIndx);
        if (o == null)
            return 0;
        // Parsed from the text form, so a non-integral value throws NumberFormatException. Null
        // reads as 0.
        return Long.parseLong(o.toString());
    }

    public double getSummaryDataDouble(int queryIndx, int fieldIndx) {
        Object o = getSummaryDataObject(queryIndx, fieldIndx);
        if (o == null)
            return 0;
        return Double.parseDouble(o.toString());
    }

    public int getSummaryDataInt(int queryIndx, int fieldIndx) {
        Object o = getSummaryDataObject(queryIndx, fieldIndx);
        if (o == null)
            return 0;
        return Integer.parseInt(o.toString());
    }

    public boolean summaryDataIsNull(int queryIndx, int fieldIndx) {
        return (getSummaryDataObject(queryIndx, fieldIndx) == null);
    }

    // Return true if completed
    public boolean summaryDataIsCompleted(int queryIndx) throws SQLException {
        // True when the slot was filled by the completion algorithm rather than by a result set
        // row.
        return !(m_allSummaryData[queryIndx - 1][m_getPtr].isFromResultSet());
    }

    // Baseline has its own field index, separate from the summary field index

    public Object getBaselineDataObject(int queryIndx, int fieldIndx) throws SQLException {
        return getBaselineData(queryIndx).get(fieldIndx - 1);
    }

    public int getBaselineDataObjectType(int queryIndx, int fieldIndx) throws SQLException {
        return m_baselineMeta[queryIndx - 1].getColumnType(m_baselineFieldIndex + fieldIndx - 1);
    }

    public Object[] getBaselineDataArray(int queryIndx) throws SQLException {
        return getBaselineData(queryIndx).get();
    }

    public int getBaselineDataLength(int queryIndx) {
        try {
            return m_baselineMeta[queryIndx - 1].getColumnCount() - m_baselineFieldIndex + 1;
        } catch (java.sql.SQLException e) {
            return 0;
        }
    }

    public long getBaselineDataLong(int queryIndx, int fieldIndx) throws SQLException {
        // Unlike the summary getters, this casts directly. A non-numeric column throws
        // ClassCastException.
        Number o = (Number) getBaselineDataObject(queryIndx, fieldIndx);
        if (o == null)
            return 0;
        return o.longValue();
    }

    public int getBaselineDataInt(int queryIndx, int fieldIndx) throws SQLException {
        Number o = (Number) getBaselineDataObject(queryIndx, fieldIndx);
        if (o == null)
            return 0;
        return o.intValue();
    }

    public double getBaselineDataDouble(int queryIndx, int fieldIndx) throws SQLException {
        Number o = (Number) getBaselineDataObject(queryIndx, fieldIndx);
        if (o == null)
            return 0;
        return o.doubleValue();
    }

    public boolean baselineDataIsNull(int queryIndx, int fieldIndx) throws SQLException {
        return (getBaselineDataObject(queryIndx, fieldIndx) == null);
    }

    // Return true if completed because is from completion algorithm
    public boolean baselineDataIsCompleted(int queryIndx) throws SQLException {
        return !(getBaselineData(queryIndx).isFromResultSet());
    }

    /*************************************************************************
     * Instance variables and functions
     *************************************************************************/
    OneRowData m_allBaselineData[][] = null;
    OneRowData m_allSummaryData[][] = null;
    Vector<Object[]> m_dateVector = null;
    ResultSetMetaData m_baselineMeta[] = null;
    ResultSetMetaData m_summaryMeta[] = null;
    int m_startIndex;
    int m_baselineFieldIndex;
    int m_summaryFieldIndex;
    /**
     * Holds -1 until the first row of that query is stored.
     */
    int m_currentDatePtr[]; // per query, the last index in allSummaryData set
    CompletionAlgorithm m_summaryCompletion = null;
    CompletionAlgorithm m_baselineCompletion = null;
    String m_summaryLevel;
    // object's ptr into allSummaryData

    int m_getPtr = -1;

    boolean m_finished = false;

    public PerformanceData(Timestamp startTime, Timestamp endTime, int startIdx,
            ResultSetMetaData[] baseMeta, ResultSetMetaData[] sumMeta, CompletionAlgorithm sumAlg,
            CompletionAlgorithm baseAlg, String summaryLevel) throws java.sql.SQLException {
        m_baselineMeta = baseMeta;
        m_summaryMeta = sumMeta;

        m_summaryLevel = summaryLevel;
        // baseline size is 168 for hourly data, the number of hours in a week
        int sizeOfBaseline = 1;
        int incrementUnit = Calendar.MONTH;
        int incrementAmount = 1;

        if (summaryLevel.equals(HOURLY)) {
            sizeOfBaseline = 168;
            incrementUnit = Calendar.HOUR_OF_DAY;
        }
        
        // This is an if rather than an else-if. HOURLY is already handled above and falls through
        // every branch here unchanged. An unknown level keeps the defaults: one slot, one month
        // per step.
        if( summaryLevel.equals(FOUR_HOURS)) {
          // 42 slots is six four-hour blocks times seven days. This level still uses baseline slot
          // 0 when read back.
          sizeOfBaseline = 42;
          incrementUnit = Calendar.HOUR_OF_DAY;
          incrementAmount = 4;
        }else if (summaryLevel.equals(DAILY)) {
            sizeOfBaseline = 7;
            incrementUnit = Calendar.DATE;
        } else if (summaryLevel.equals(WEEKLY)) {
            sizeOfBaseline = 1;
            // One week per step. The interval start for WEEKLY is aligned to Monday.
            incrementUnit = Calendar.WEEK_OF_MONTH;
        } else if (summaryLevel.equals(MONTHLY)) {
            sizeOfBaseline = 1;
            incrementUnit = Calendar.MONTH;
        } else if (summaryLevel.equals(QUARTERLY)) {
            sizeOfBaseline = 1;
            incrementUnit = Calendar.MONTH;
            incrementAmount = 3;
        }

        m_allBaselineData = new OneRowData[baseMeta.length][];

        // Size the array for each query
        for (int i = 0; i < baseMeta.length; i++) {
            m_allBaselineData[i] = new OneRowData[sizeOfBaseline];
        }

        m_allSummaryData = new OneRowData[sumMeta.length][];
        m_currentDatePtr = new int[sumMeta.length];
        m_dateVector = new Vector<Object[]>();

        // Create the vector timestamps
        Calendar endDate = getTimeIntervalStart(endTime);
        endDate.add(incrementUnit, incrementAmount);
        Calendar date = getTimeIntervalStart(startTime);

        // The end is pushed forward one step so the interval holding endTime is included. With
        // hourly, start 10:15 and end 12:30, this gives 10:00, 11:00 and 12:00.
        while (date.before(endDate)) {
            Object timestamp[] = new Object[3];
            timestamp[0] = new Timestamp(date.getTime().getTime());
            timestamp[1] = getDayOfWeek(date);
            timestamp[2] = new Integer(date.get(Calendar.HOUR_OF_DAY));
            m_dateVector.add(timestamp);
            date.add(incrementUnit, incrementAmount);
        }

        for (int i = 0; i < m_summaryMeta.length; i++) {
            m_allSummaryData[i] = new OneRowData[m_dateVector.size()];
            m_currentDatePtr[i] = -1;
        }

        m_startIndex = startIdx;
        // The baseline start column is one later only for daily and hourly, which carry an extra
        // day-of-week column.
        m_baselineFieldIndex = getBaselineStartIndex(startIdx, summaryLevel);
        m_summaryFieldIndex = getSummaryStartIndex(startIdx, summaryLevel);
        m_summaryCompletion = sumAlg;
        m_baselineCompletion = baseAlg;
    }

    // Add data to be used in completion algorithms for baseline queries
    void addBaseline(int queryId, ResultSet results) throws java.sql.SQLException {
        int baseIndex = 0;

        // if summary level is daily, need to calculate index into baseline based on date
        if (m_summaryLevel.equals(DAILY) || m_summaryLevel.equals(HOURLY)) {
            // Daily and hourly baselines are indexed by a 1-based day-of-week column, hourly ones
            // also by the hour column after it. Every other level uses slot 0, its only slot.
            baseIndex = results.getInt(m_startIndex) - 1;
            if (m_summaryLevel.equals(HOURLY))
                baseIndex = (baseIndex * 24) + results.getInt(m_startIndex + 1);
        }

        OneRowData data = new OneRowData(m_baselineMeta[queryId].getColumnCount()
                - m_baselineFieldIndex + 1);
        data.set(m_baselineFieldIndex, results, m_baselineMeta[queryId]);

        // A zero day column gives -1. That row is built but then dropped.
        if (baseIndex == -1) // row has no day of week
            return;

        m_allBaselineData[queryId][baseIndex] = data;
    }

    // Add summary data to be used in completion algorithms
    void addSummary(int queryId, ResultSet results) throws java.sql.SQLException {
        // Get the date of the newly added row
        Timestamp rsTimestamp = results.getTimestamp(m_startIndex);
        if (rsTimestamp == null) {
            ForesightLogger.log(ForesightLogger.DEBUG, "-1", "new timestamp for start index "+m_startIndex+" is null, skipping sumary");
            return;
        }

        Calendar rsCalendar = getTimeIntervalStart(rsTimestamp);
        long rsDateMillis = rsCalendar.getTimeInMillis();
        // Converts the interval start to a zone-free value so it can be compared with the interval
        // timestamps, which get the same offset removal further down. Both sides must apply it or
        // no row will match.
        rsDateMillis -= (rsCalendar.get(rsCalendar.ZONE_OFFSET) + rsCalendar.get(rsCalendar.DST_OFFSET))
                       * 60 * 1000;

        // Add the data to summary data structure ; store in the first set of
        // zeros after the startIndex
        OneRowData rowData = new OneRowData(m_summaryMeta[queryId].getColumnCount()
                - m_summaryFieldIndex + 1);
        rowData.set(m_summaryFieldIndex, results, m_summaryMeta[queryId]);

        // For case when intervals are being skipped.
        // The currentDataPtr is used to fill in skipped intervals.
        int currentDataPtr = m_currentDatePtr[queryId];

        OneRowData previousData = null;
        if (currentDataPtr != -1)
            previousData = m_allSummaryData[queryId][currentDataPtr];
        currentDataPtr++;

        // If we have gone past the last interval to store data, just ignore the
        // new row
        if (currentDataPtr >= m_dateVector.size())
            return;

        // Skipping over intervals with no data
        // TODO - Check to make sure the date is within the time interval.
        for (; currentDataPtr < m_dateVector.size(); currentDataPtr++) {
            Timestamp dateTimestamp = (Timestamp) m_dateVector.elementAt(currentDataPtr)[0];
            Calendar dateCal = Calendar.getInstance();
            dateCal.setTime(dateTimestamp);
            long dateTimestampMillis = dateTimestamp.getTime();
            dateTimestampMillis -= (dateCal.get(dateCal.ZONE_OFFSET) + dateCal.get(dateCal.DST_OFFSET))
                           * 60 * 1000;

            // Runs when the row's interval is found. Every slot passed over before it gets a
            // completed value built from the neighbouring rows. If nothing matches, the loop fills
            // every remaining slot with completed data and stores the row nowhere.
            if (dateTimestampMillis == rsDateMillis) {
                // The data is in the correct interval
                m_currentDatePtr[queryId] = currentDataPtr;
                m_allSummaryData[queryId][currentDataPtr] = rowData;
                break;
            } else {
                // The intervals in between have no data
                OneRowData newData = m_summaryCompletion.completeData(queryId + 1, previousData, rowData);
                m_allSummaryData[queryId][currentDataPtr] = newData;
            }
        }
    }

    private Calendar getTimeIntervalStart(Timestamp time) {
        return getTimeIntervalStart(time, m_summaryLevel);
    }
    
    public static Calendar getTimeIntervalStart(Timestamp time, String summaryLevel) {
        Calendar timeIntervalStart = Calendar.getInstance();
        timeIntervalStart.setTime(time);
        timeIntervalStart.set(Calendar.MILLISECOND, 0);
        timeIntervalStart.set(Calendar.MINUTE, 0);
        timeIntervalStart.set(Calendar.SECOND, 0);

        if (summaryLevel.equals(FOUR_HOURS)) {
            timeIntervalStart.set(Calendar.HOUR_OF_DAY, timeIntervalStart.get(Calendar.HOUR_OF_DAY) / 4 * 4);
        }

        // If the summary level is hourly, do nothing to the hour
        if (summaryLevel.equals(HOURLY) || summaryLevel.equals(FOUR_HOURS)) {
            return timeIntervalStart;
        }

        timeIntervalStart.set(Calendar.HOUR_OF_DAY, 0);

        if (summaryLevel.equals(DAILY)) {
            return timeIntervalStart;
        } else if (summaryLevel.equals(WEEKLY)) {
            // Go backwards and find the last monday
            while (timeIntervalStart.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                timeIntervalStart.add(Calendar.DAY_OF_MONTH, -1);
            }
        } else if (summaryLevel.equals(MONTHLY)) {
            timeIntervalStart.set(Calendar.DAY_OF_MONTH, 1);
        } else if (summaryLevel.equals(QUARTERLY)) {
            // Only the day is reset, so a quarter starts on the first of whatever month the time
            // falls in. It is not moved to a calendar quarter.
            timeIntervalStart.set(Calendar.DAY_OF_MONTH, 1);
        }

        return timeIntervalStart;
    }

    // Calendar.SUNDAY = 1 ... Calendar.SATURDAY = 7
    // Returns values 1 for monday through 7 for sunday
    public static Integer getDayOfWeek(Calendar date) {
        // Remaps the Calendar numbering so Monday is 1 and Sunday is 7, which is what the baseline
        // index arithmetic expects.
        switch (date.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.SUNDAY:
            return new Integer(7);
        case Calendar.MONDAY:
            return new Integer(1);
        case Calendar.TUESDAY:
            return new Integer(2);
        case Calendar.WEDNESDAY:
            return new Integer(3);
        case Calendar.THURSDAY:
            return new Integer(4);
        case Calendar.FRIDAY:
            return new Integer(5);
        case Calendar.SATURDAY:
            return new Integer(6);
        default:
            return null;
        }
    }

    // Perform completion of the summary data
    private void complete() {
        for (int queryId = 0; queryId < m_currentDatePtr.length; queryId++) {
            // Fills every slot after the last stored row, each built from the one before it. When
            // nothing was stored, this starts at slot 0 with no previous row.
            for (int i = m_currentDatePtr[queryId] + 1; i < m_allSummaryData[queryId].length; i++) {
                OneRowData previous = null;
                if (i != 0)
                    previous = m_allSummaryData[queryId][i - 1];
                m_allSummaryData[queryId][i] = m_summaryCompletion.completeData(queryId + 1,
                        previous, null);
            }

            // We modified the data structure therefore set the current data ptr;
            m_currentDatePtr[queryId] = m_allSummaryData[queryId].length;
        }

        m_finished = true;
    }

    static int getBaselineStartIndex(int startIndex, String summaryLevel) {
        // if baseline level is daily or hourly, the baseline data starts 1 after the start index
        if (summaryLevel.equals(DAILY)|| summaryLevel.equals(HOURLY)) {
            return startIndex + 1;
        }

        return startIndex;
    }

    static int getSummaryStartIndex(int startIndex, String summaryLevel) {
        return startIndex + 1;
    }

    // Additional helper functions
    private OneRowData getBaselineData(int queryIndx) {
        int baseIndex = 0;
        if (m_summaryLevel.equals(DAILY) || m_summaryLevel.equals(HOURLY)) {
            // Monday is 0, but we read monday as 1
            baseIndex = getDayOfWeek() - 1;
            if (m_summaryLevel.equals(HOURLY))
                baseIndex = (baseIndex * 24) + getHour();
        }
        // Four-hour, weekly, monthly and quarterly levels always read slot 0.
        OneRowData data = m_allBaselineData[queryIndx - 1][baseIndex];

        if (data == null) {
            data = m_baselineCompletion.completeData(queryIndx, null, null);
            m_allBaselineData[queryIndx - 1][baseIndex] = data;
        }

        return data;
    }
}
