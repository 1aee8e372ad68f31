/*
 * Builds an hourly timeline in PW_PWGT_GROUPED_TIMESTAMP and then subtracts scheduled downtime
 * from it. createDataGTTable empties the table and reads every non-deleted instance id, plus id 0.
 * For each instance it inserts one row per hour, from that instance's earliest range start up to
 * one day after the current time, and commits. Each row's hour group comes from the local time
 * given by getOffset. Overlapping rows of PS_INDC_DOWNTIME_CALENDAR are then subtracted from
 * PWGT_MINUTES_COUNT_SUM, by one joined update on an mssql pool or four case-specific correlated
 * updates on any other pool. SQL errors are logged and not rethrown.
 */
package com.sydalia.pw.summary;

import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.pw.HourGroupsManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.TimeZone;

public class GtTable
{
    /**
     * Returns the default time zone's raw offset, plus one hour when that zone is in daylight time
     * at the given instant. For example, a zone with a raw offset of +1h returns 3,600,000 in
     * winter and 7,200,000 in summer.
     */
    public static long getOffset(long dateInMiliseconds)
    {
        long ret;
        TimeZone tz = TimeZone.getDefault();
        ret = tz.getRawOffset();
        if(tz.inDaylightTime(new Date(dateInMiliseconds)))
            ret += 60 * 60 * 1000;
        return ret;
    }

    /**
     * The caller gets no exception on SQL failure: errors are logged and the method returns. Any
     * rows already committed per instance stay in the table.
     */
    public static void createDataGTTable(Connection con, Logger logger) throws SQLException, PssInternalException
    {

        PreparedStatement pstmt = null;
        Statement stmt = null;
        ResultSet inceRs = null;
        ResultSet rs = null;
        Timestamp timeToInsert = null;
        // The upper bound for hourly rows is one day (86,400,000 ms) after the time from
        // I3Time.getTime().
        Timestamp maxTimestamp = new Timestamp(I3Time.getTime() + 1 * 24 * 60 * 60 * 1000);

        HourGroupsManager hgm = HourGroupsManager.getInstance();
        try
        {
            // This one Statement runs the truncate, the instance query and the final downtime
            // updates, and it is closed in the finally block.
            stmt = con.createStatement();
            // truncate table PW_PWGT_GROUPED_TIMESTAMP
            stmt.executeUpdate("truncate table PW_PWGT_GROUPED_TIMESTAMP");
            ((ConnectionTimestamp) con).setActivatePres(true);
            //-- collect instance id
            inceRs = stmt.executeQuery("select INCE_ID from PS_INCE_INSTANCE where INCE_DELETED='F' union select 0 {pss from_dual()}") ;
            //-- loop on instance
            while (inceRs.next())
            {
                // Instance id 0 always appears because of the union with the dual select.
                int instanceId = inceRs.getInt(1);
                //-- search min(start timestamp)
                pstmt = con.prepareStatement("select min(PWTR_START_TIMESTAMP) from PS_PWTR_TABLE_RANGE where PWTR_PWII_ID = ?") ;
                // The min() query returns a single row even when the instance has no ranges, in
                // which case the value is null.
                pstmt.setInt(1,instanceId);
                rs = pstmt.executeQuery();
                if(rs.next())
                {
                    timeToInsert = rs.getTimestamp(1);
                    // With no ranges, timeToInsert becomes maxTimestamp, so the insert loop below
                    // adds nothing for this instance.
                    if(timeToInsert == null)
                        timeToInsert = maxTimestamp;
                }
                rs.close();
                pstmt.close();

                //-- insert one row per hour up to the max timestamp
                pstmt = con.prepareStatement("insert into PW_PWGT_GROUPED_TIMESTAMP values(?,?,?,?,?)");
                int i=0;
                // Each pass adds one row and advances timeToInsert by one hour. A start of 08:00
                // yesterday and a bound of 10:30 tomorrow yield rows from 08:00 yesterday through
                // 10:00 tomorrow.
                while(timeToInsert != null && timeToInsert.before(maxTimestamp)){
                    pstmt.setInt(1,instanceId); //PWGT_PWII_INSTANCE
                    pstmt.setInt(2,20);
                    // A copy is bound, so the later setTime on timeToInsert cannot reach the value
                    // already bound for this row.
                    Timestamp newTime = new Timestamp(timeToInsert.getTime());
                    pstmt.setTimestamp(3,newTime); //PWGT_TIMESTAMP
                    // 60 is the length in minutes of each hourly slot, matching the one-hour step
                    // below.
                    pstmt.setInt(4,60);
                    long millis = timeToInsert.getTime();
                    // The hour group is looked up on UTC millis shifted by the local offset. For
                    // example, 10:00 UTC in a zone at +2h during daylight time is passed as 12:00.
                    int hgId = hgm.getHourGroupIdOfGMT(millis+getOffset(millis));
                    pstmt.setInt(5,hgId);
                    pstmt.addBatch();
                    // increase hour
                    timeToInsert.setTime( timeToInsert.getTime() + 1 * 60 * 60 * 1000);
                    // The batch is flushed at i = 0 and then after every further 5000 rows. For
                    // 12,000 rows it flushes after rows 1, 5001 and 10001, and the remainder is
                    // sent on the line after the loop.
                    if (i%5000 == 0)
                    {
                        pstmt.executeBatch();
                        pstmt.clearBatch();
                    }
                    i++;
                }
                pstmt.executeBatch();
                pstmt.close();
                // Committing per instance makes each instance's rows durable before the next
                // instance starts.
                con.commit();
            }
            ((ConnectionTimestamp) con).setActivatePres(true);

            // On mssql, a single UPDATE…FROM join clamps each overlap to the hour. Its start is
            // the later of the downtime start and the slot start, and its end is the earlier of
            // the downtime end and slot+60. For example, slot 10:00 with downtime 09:30–10:20
            // subtracts 20 minutes.
            if(((ConnectionTimestamp) con).getPoolType().equalsIgnoreCase("mssql"))
            {
                stmt.executeUpdate("update PW_PWGT_GROUPED_TIMESTAMP " +
                        "set PWGT_MINUTES_COUNT_SUM =  " +
                        "PWGT_MINUTES_COUNT_SUM -  " +
                        "DATEDIFF(mi,  " +
                        "case   " +
                        "when INDC_START_TIME > PWGT_TIMESTAMP then INDC_START_TIME " +
                        " else PWGT_TIMESTAMP " +
                        " end " +

                        " ,case   " +
                        "when INDC_END_TIME > dateadd(mi,60,PWGT_TIMESTAMP) then dateadd(mi,60,PWGT_TIMESTAMP) " +
                        " else INDC_END_TIME " +
                        " end  " +
                        " ) " +
                        " from PS_INDC_DOWNTIME_CALENDAR , PW_PWGT_GROUPED_TIMESTAMP " +
                        " where INDC_DELETED= 'N' " +
                        " and INDC_START_TIME < dateadd(mi,60,PWGT_TIMESTAMP) and INDC_END_TIME > PWGT_TIMESTAMP " +
                        " and PWGT_PWII_INSTANCE = INDC_INCE_ID") ;
                con.commit();  
            }
            else
            {
                // Case: downtime starts after the hour starts and ends after the hour ends, so
                // only the minutes from INDC_START_TIME to the end of the hour are subtracted.
                stmt.executeUpdate("update PW_PWGT_GROUPED_TIMESTAMP set PWGT_MINUTES_COUNT_SUM =  " +
                        " (SELECT  PWGT_MINUTES_COUNT_SUM -  " +
                        " {pss DATEDIFF(minute, INDC_START_TIME,{pss dateadd(minute,60,PWGT_TIMESTAMP)  }) } " +
                        " from PS_INDC_DOWNTIME_CALENDAR " +
                        " where INDC_DELETED= 'N'  " +
                        " and INDC_START_TIME < {pss dateadd(minute,60,PWGT_TIMESTAMP)}  " +
                        "  AND INDC_START_TIME > PWGT_TIMESTAMP  " +
                        " AND  INDC_END_TIME > {pss dateadd(minute,60,PWGT_TIMESTAMP)}  " +
                        " and PWGT_PWII_INSTANCE = INDC_INCE_ID) " +
                        "where exists " +
                        "(select 1 from PS_INDC_DOWNTIME_CALENDAR " +
                        " where INDC_DELETED= 'N'  " +
                        " and INDC_START_TIME < {pss dateadd(minute,60,PWGT_TIMESTAMP)}  " +
                        "  AND INDC_START_TIME > PWGT_TIMESTAMP  " +
                        " AND  INDC_END_TIME > {pss dateadd(minute,60,PWGT_TIMESTAMP)}  " +
                        " and PWGT_PWII_INSTANCE = INDC_INCE_ID)");

                // Case: downtime starts at or before the slot and ends after slot+60, so the full
                // 60 minutes are subtracted. In these four updates the WHERE EXISTS keeps rows
                // without a matching downtime untouched; without it, the correlated subquery would
                // set them to NULL.
                stmt.executeUpdate(" update PW_PWGT_GROUPED_TIMESTAMP set PWGT_MINUTES_COUNT_SUM =  " +
                        " (SELECT PWGT_MINUTES_COUNT_SUM -  " +
                        " {pss DATEDIFF(minute, PWGT_TIMESTAMP, {pss dateadd(minute,60,PWGT_TIMESTAMP) }  )} " +
                        "  from PS_INDC_DOWNTIME_CALENDAR   " +
                        " where INDC_DELETED= 'N'  " +
                        "  and PWGT_TIMESTAMP between INDC_START_TIME and INDC_END_TIME  " +
                        "  AND INDC_START_TIME <= PWGT_TIMESTAMP " +
                        "  AND  INDC_END_TIME > {pss dateadd(minute,60,PWGT_TIMESTAMP)} " +
                        "  and PWGT_PWII_INSTANCE = INDC_INCE_ID) " +
                        "where exists " +
                        "(select 1 from PS_INDC_DOWNTIME_CALENDAR  " +
                        " where INDC_DELETED= 'N'  " +
                        "  and PWGT_TIMESTAMP between INDC_START_TIME and INDC_END_TIME  " +
                        "  AND INDC_START_TIME <= PWGT_TIMESTAMP " +
                        "  AND  INDC_END_TIME > {pss dateadd(minute,60,PWGT_TIMESTAMP)} " +
                        "  and PWGT_PWII_INSTANCE = INDC_INCE_ID)");

                // Case: downtime lies inside the hour, starting after the slot and ending by
                // slot+60, so its own length is subtracted. For example, 10:15–10:40 in slot 10:00
                // subtracts 25.
                stmt.executeUpdate(" update PW_PWGT_GROUPED_TIMESTAMP set PWGT_MINUTES_COUNT_SUM =  " +
                        "  (SELECT  PWGT_MINUTES_COUNT_SUM -  " +
                        "  {pss DATEDIFF(minute,  INDC_START_TIME, INDC_END_TIME  ) } " +
                        "  from PS_INDC_DOWNTIME_CALENDAR " +
                        "   where INDC_DELETED= 'N'  " +
                        "  and INDC_START_TIME < {pss dateadd(minute,60,PWGT_TIMESTAMP)}  " +
                        "  AND INDC_START_TIME > PWGT_TIMESTAMP " +
                        "  AND  INDC_END_TIME <= {pss dateadd(minute,60,PWGT_TIMESTAMP)} " +
                        "  and PWGT_PWII_INSTANCE = INDC_INCE_ID) " +
                        "where exists " +
                        "(select 1 from PS_INDC_DOWNTIME_CALENDAR  " +
                        " where INDC_DELETED= 'N'  " +
                        "  and INDC_START_TIME < {pss dateadd(minute,60,PWGT_TIMESTAMP)}  " +
                        "  AND INDC_START_TIME > PWGT_TIMESTAMP " +
                        "  AND  INDC_END_TIME <= {pss dateadd(minute,60,PWGT_TIMESTAMP)} " +
                        "  and PWGT_PWII_INSTANCE = INDC_INCE_ID)");

                // Case: downtime starts at or before the slot and ends within the hour, so minutes
                // from the slot start to the downtime end are subtracted. For example, 09:30–10:20
                // in slot 10:00 subtracts 20.
                stmt.executeUpdate("  update PW_PWGT_GROUPED_TIMESTAMP set PWGT_MINUTES_COUNT_SUM =  " +
                        "  (select PWGT_MINUTES_COUNT_SUM -  " +
                        "  {pss DATEDIFF(minute,  PWGT_TIMESTAMP, INDC_END_TIME  ) } " +
                        "  from PS_INDC_DOWNTIME_CALENDAR  " +
                        "   where INDC_DELETED= 'N'  " +
                        "  and PWGT_TIMESTAMP between INDC_START_TIME and INDC_END_TIME  " +
                        "  AND INDC_START_TIME <= PWGT_TIMESTAMP " +
                        "  AND  INDC_END_TIME <= {pss dateadd(minute,60,PWGT_TIMESTAMP)} " +
                        "  and PWGT_PWII_INSTANCE = INDC_INCE_ID) " +
                        "where exists " +
                        "(select 1 from PS_INDC_DOWNTIME_CALENDAR  " +
                        " where INDC_DELETED= 'N'  " +
                        "  and PWGT_TIMESTAMP between INDC_START_TIME and INDC_END_TIME  " +
                        "  AND INDC_START_TIME <= PWGT_TIMESTAMP " +
                        "  AND  INDC_END_TIME <= {pss dateadd(minute,60,PWGT_TIMESTAMP)} " +
                        "  and PWGT_PWII_INSTANCE = INDC_INCE_ID)");
                // One commit covers all four non-mssql updates together.
                con.commit();
            }
        }
        catch(SQLException sqlE)
        {
            // Only the per-instance cursor and prepared statement are closed here. The shared
            // Statement is closed in finally.
            if(rs != null)
                rs.close();
            if(pstmt != null)
                pstmt.close();
            // Logged at SEVERE under message id 2000333 with the exception attached, then the
            // method returns normally.
            logger.log(Level.SEVERE,"2000333", null,null,sqlE);
            return;
        }
        finally
        {
            // Runs on every exit path, including the return from the catch block.
            if(stmt != null)
                stmt.close();
        }
    }
}
