/*
 * Holds a time window in epoch seconds, or a slice count, and turns it into the first and last
 * slice ids that the database returns for that window. Callers set times or a slice count and then
 * call resolveStartAndEndSlices with a UIContext, which may replace a missing range with the last
 * hour when the context lacks a jvm, host or archive folder. Resolved slice ids and times go into
 * a static cache keyed by the start and end times, so every instance with the same times reuses
 * one result. The SQL text is also static and is loaded on the first cache miss.
 */
package com.sydalia.javaperf.ui.services;

import com.sydalia.javaperf.db.DatabaseManager;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.I3CommonTime;
import com.sydalia.autodiscovery.shared.util.LRUCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

/**
 * Represents the user-specified time frame
 *
 */
public class TimeFrame {

    /**
     * Shared by all instances; resolveStartAndEndSlices reads its level once per call and skips
     * building log strings when debug is off.
     */
    private static Trace trace = Trace.getInstance( TimeFrame.class );

    /**
     * Both times use -1 to mean unset; isUsingExplicitTimeRange needs both to be above -1.
     */
    private long startTime = -1;      // specified in epoch seconds
    private long endTime = -1;        // specified in epoch seconds
    /**
     * -1 means no slice count; any value of zero or more, including 0, makes isUsingSlices true.
     */
    private int numSlices = -1;

    /**
     * The following members are used as caches to speed up certain frequent queries.
     * The values are only initialized after resolveStartAndEndSlices() is called
     */
    private long startSliceId = -1;
    private long endSliceId = -1;

    /**
     * Static, so the first cache miss in any instance loads all three strings, and the null check
     * on currentSQL alone decides whether they are loaded again.
     */
    private static String currentSQL = null;
    private static String explicitTimeSQL = null;
    private static String noJvmSelectedSQL = null;

    public TimeFrame() {
    }

    public TimeFrame( int numSlices ) {
        this();
        setNumSlices( numSlices );
    }

    public TimeFrame( long startTime, long endTime ) {
        this();
        setStartTime( startTime );
        setEndTime( endTime );
    }

    /**
     * Converts stored seconds back to milliseconds; an unset time of -1 gives a Date one second
     * before the epoch.
     */
    public Date getEndTimeAsDate() {
        return new Date( endTime * 1000 );
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime( long endTime ) {
        this.endTime = endTime;
    }

    public void setEndTime( Date endTime ) {
        // Integer division drops the milliseconds, so 90500 ms is stored as 90 seconds.
        this.endTime = endTime.getTime() / 1000;
    }

    public int getNumSlices() {
        return numSlices;
    }

    public void setNumSlices( int numSlices ) {
        this.numSlices = numSlices;
    }

    public long getEndSliceId() {
        return endSliceId;
    }

    public void setEndSliceId( long endSliceId ) {
        this.endSliceId = endSliceId;
    }

    public long getStartSliceId() {
        return startSliceId;
    }

    public void setStartSliceId( long startSliceId ) {
        this.startSliceId = startSliceId;
    }

    public Date getStartTimeAsDate() {
        return new Date( startTime * 1000 );
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime( long startTime ) {
        this.startTime = startTime;
    }

    public void setStartTime( Date startTime ) {
        this.startTime = startTime.getTime() / 1000;
    }

    /**
     * Either mode is enough, and both may be set at the same time.
     */
    public boolean isValid() {
        return isUsingExplicitTimeRange() || isUsingSlices();
    }

    public boolean isUsingSlices() {
        return numSlices > -1;
    }

    public boolean isUsingExplicitTimeRange() {
        // start and end times are specified in seconds from epoch
        return startTime > -1 && endTime > -1;
    }

    public String toString() {
        StringBuffer result = new StringBuffer( getClass().getName() + "{" );
        result.append( "startTime:[" );
        result.append( startTime );
        result.append( "];endTime:[" );
        result.append( endTime );
        result.append( "];numSlices:[" );
        result.append( numSlices );
        result.append( "];startSliceId:[");
        result.append( startSliceId );
        result.append( "];endSliceId:[");
        result.append( endSliceId );
        result.append( "]}" );
        return result.toString();
    }

    /**
     * Whitespace-only strings count as blank, so a host of "  " triggers the last-hour default
     * just as null does.
     */
    private boolean isNullOrBlank( String str ) {
        return str == null || "".equals( str.trim() );
    }

    /**
     * Non-static inner class used as the cache value: a copy of both times and both slice ids
     * taken after a successful lookup.
     */
    public class StartAndEndTimeHolder {
      public long startTime = 0;
      public long endTime = 0;
      public long startSliceID = 0;
      public long endSliceID = 0;
    }

    /**
     * Static, so entries are shared across all TimeFrame instances; keys are "start_end" strings
     * built in resolveStartAndEndSlices.
     */
    private static LRUCache startAndEndTimeCache = new LRUCache(128);

    /**
     * Determines the start and end slice ids for this time frame, defaulting to the last hour when
     * the context does not identify a specific jvm. Results are cached by start and end time.
     * @param uiContext
     * @return TRUE if this method put valid values in the getStartSlice and getEndSlice members.
     */
    public boolean resolveStartAndEndSlices( UIContext uiContext ) {

        boolean querySuccessful = false;

        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        boolean debug = trace.isTraceLevelEnabled(TraceLevel.DEBUG);

        // The default applies only when a time is missing and the context lacks a jvm, host or
        // archive folder; if all three are present and a time is missing, the query is bound with
        // the -1 value.
        if ( ( getStartTime() < 0 || getEndTime() < 0 ) &&
                ( isNullOrBlank( uiContext.getJvmId() ) || isNullOrBlank( uiContext.getHost() ) || isNullOrBlank( uiContext.getArchiveFolder() ) ) ) {
            // loose contexts default to the last hour
            if ( debug ) {
                trace.log( TraceLevel.DIAGNOSTIC, "resolveStartAndEndSlices() defaulting to last hour..." );
            }
            // The clock value is divided by 1000 to get seconds; with 5000000 it gives now 5000
            // and a start of 1400.
            long now = I3CommonTime.getTime() / 1000;
            long oneHourAgo = now - 3600;
            setStartTime( oneHourAgo );
            setEndTime( now );
        }

        StartAndEndTimeHolder temp = null;
        // Built after any defaulting, so the example above gives the key "1400_5000"; a hit
        // restores all four values with no database access.
        final String timeKey = "" + getStartTime() + '_' + getEndTime();
        if ( ( temp = (StartAndEndTimeHolder) this.startAndEndTimeCache.get( timeKey ) ) != null  ) {
            setEndSliceId( temp.endSliceID );
            setStartSliceId( temp.startSliceID );
            setStartTime( temp.startTime );
            setEndTime( temp.endTime );
            querySuccessful = true;
        } else {
        try {
            if ( currentSQL == null ) {
                currentSQL = DatabaseManager.getResource( "Analysis Agent", "dm1001" );
                explicitTimeSQL = DatabaseManager.getResource( "Analysis Agent", "queryExplicitTimeRange" );
                noJvmSelectedSQL = DatabaseManager.getResource( "Analysis Agent", "queryTimeRangeIndependentOfJvms" );
            }

            // With numSlices at -1, isUsingSlices is false, so the loop never sets done and
            // processes every row the query returns.
            setNumSlices( -1 );    // we always start from scratch

            con = DatabaseManager.getConnection( "Analysis Agent" );

            String sql = null;

            sql = noJvmSelectedSQL;
            stmt = con.prepareStatement( sql );

            // The SQL takes two parameters, the start time and then the end time.
            int index = 1;
            stmt.setLong( index++, getStartTime() );
            stmt.setLong( index++, getEndTime() );

            if ( debug ) {
                trace.log( TraceLevel.DEBUG, "Using explicit time range: " + getStartTime() + " - " + getEndTime() );
            }

            if ( debug ) {
                trace.log( TraceLevel.VERBOSE, "Looking up start/end times based on SQL: " + sql );
            }
            rs = stmt.executeQuery();

            long minSliceStartTime = -1;
            long maxSliceEndTime = -1;
            int sliceCount = 0;
            String vendor = null;
            boolean done = false;
            while ( rs.next() && !done ) {
                if ( this.isUsingSlices() && sliceCount >= getNumSlices() ) {
                    done = true;
                }

                if ( !done ) {
                    sliceCount++;
                    index = 1;
                    // Columns are read by position: slice id, start, end, then vendor as a fourth
                    // column read on the first row only.
                    long sliceID = rs.getLong( index++ );
                    long sliceStartTime = rs.getLong( index++ );
                    long sliceEndTime = rs.getLong( index++ );

                    if ( debug ){
                        trace.log( TraceLevel.VERBOSE, "Processing slice: " + sliceCount + "; id/start/end = " +
                                sliceID + "/" + sliceStartTime + "/" + sliceEndTime );
                    }

                    // The first row seeds both the min start and the max end, so later rows
                    // compare against a real slice instead of -1.
                    if ( sliceCount == 1 ) {
                        vendor = rs.getString( index++ );
                        // prime our start and end slice marks with the first slice
                        minSliceStartTime = sliceStartTime;
                        maxSliceEndTime =  sliceEndTime;
                        setStartSliceId( sliceID );
                        setEndSliceId( sliceID );

                        if ( debug ) {
                            trace.log( TraceLevel.DIAGNOSTIC, "Recording vendor/startSliceId/endSliceId: " + vendor + "/" + getStartSliceId() + "/" + getEndSliceId() );
                        }
                    }

                    // For rows (id 7, 100 to 160), (8, 160 to 220) and (6, 40 to 100), the start
                    // slice moves from 7 to 6 and the end slice moves from 7 to 8.
                    if( getStartSliceId() < 0 || sliceStartTime < minSliceStartTime ) {
                        minSliceStartTime = sliceStartTime;
                        setStartSliceId( sliceID );

                        if ( debug ) {
                            trace.log( TraceLevel.DIAGNOSTIC, "Recording new startSliceId: " + getStartSliceId()  );
                        }
                    }

                    if( getEndSliceId() < 0 || sliceEndTime > maxSliceEndTime ) {
                        maxSliceEndTime = sliceEndTime;
                        setEndSliceId( sliceID );
                        if ( debug ) {
                            trace.log( TraceLevel.DIAGNOSTIC, "Recording new endSliceId: " + getEndSliceId()  );
                        }
                    }

                    if ( this.isUsingSlices() ) {
                        if ( getStartTime() < 0 || minSliceStartTime < getStartTime() ) {
                            setStartTime( minSliceStartTime );
                            if ( debug ) {
                                trace.log( TraceLevel.DIAGNOSTIC, "Recording new startTime: " + getStartTime() );
                            }
                        }
                        if ( getEndTime() < 0 || maxSliceEndTime > getEndTime() ) {
                            setEndTime( maxSliceEndTime );
                            if ( debug ) {
                                trace.log( TraceLevel.DIAGNOSTIC, "Recording new endTime: " + getEndTime() );
                            }
                        }
                    }

                }   // end if not done
            }   // for all slices

            // Also reached when no rows come back; the slice ids then keep the values they had
            // before (-1 on a fresh instance), and that result is still cached.
            querySuccessful = true;
        }
        catch( Exception e ) {
            // On failure the method returns false and caches nothing, so the next call with the
            // same times queries again.
            trace.log( TraceLevel.ERROR, "Failed to query slice information", e );
        }
        finally {
            // Runs whether or not the query failed, closing the result set, statement and
            // connection in reverse order of opening.
            DatabaseManager.close( rs );
            DatabaseManager.close( stmt );
            DatabaseManager.close( con );
        }
            // After a successful query, the current values are stored under the key computed before
            // the query. Later calls with the same times then skip the database.
            if ( querySuccessful ) {
            temp = new StartAndEndTimeHolder();
            temp.endSliceID = getEndSliceId();
            temp.startSliceID = getStartSliceId();
            temp.endTime = getEndTime();
            temp.startTime = getStartTime();
            startAndEndTimeCache.put( timeKey, temp );
            }
        }
        // True after a cache hit or a query that completed, false only when an exception was
        // caught.
        return querySuccessful;
    }
}
