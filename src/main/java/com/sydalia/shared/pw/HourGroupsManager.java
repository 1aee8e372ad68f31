/*
 * Keeps a static day-by-hour table of hour group ids, loaded from the "all_enabled_hour_groups"
 * predefined query. It maps a moment in epoch milliseconds to a cell by computing the day of week
 * (1 to 7) and the hour (0 to 23) with plain arithmetic. Each constructor run fills a fresh table
 * and swaps it in only after every row has parsed. getInstance builds it once, and
 * refreshHourGroupManager rebuilds it for every caller because the table is static, not per
 * instance. The GMT lookups first add the host's current offset. restoreDefaultHourGroups rewrites
 * the two backing tables with a fixed default layout.
 */
package com.sydalia.shared.pw;

import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.GregorianCalendar;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public final class HourGroupsManager
{
    private static final int ONE_SECOND = 1000;
    private static final int ONE_MINUTE = ONE_SECOND*60;
    private static final int ONE_HOUR = ONE_MINUTE*60;
    private static final long ONE_DAY = ONE_HOUR*24L;
    private static final int DAYS_IN_WEEK = 7;
    private static final int HOURS_IN_DAY = 24;

    /**
     * Group id 0; a cell that no query row names also reads as 0.
     */
    public static final int DISABLED_HOUR_GROUP = 0;
    
    static Logger logger = LogService.loadLogger("com.sydalia.shared.pw", null, "IN", "INBA", null, null, false, null);

    private static HourGroupsManager m_SingletonInstance = null;
    /**
     * Holds the instance from the last refresh that succeeded; when a rebuild fails, this older
     * value, or null before any success, is what gets published.
     */
    private static HourGroupsManager tempSingelTon = null;
    
    // in the matrix the rows represent the days and the columns represent the hours
    private static int[][] hourGroupsMatrix = new int[DAYS_IN_WEEK+1][HOURS_IN_DAY];


    /**
     * Retrieves the current instance of the singleton.
     * 
     * @return the current instance.
     */
    public static synchronized HourGroupsManager getInstance() throws PssInternalException 
    {
        // Built lazily under the class lock; if the constructor throws, the field stays null and
        // the next call tries again.
        if (m_SingletonInstance == null) 
        {    
            m_SingletonInstance = new HourGroupsManager();
        } 
       
        return m_SingletonInstance;
    }
    
    /**
     * build new  HourGroupsManager object 
     */
    public static synchronized void refreshHourGroupManager()
    {
        try
        {
            tempSingelTon = new HourGroupsManager();
        }
        catch (Exception e) 
        {
            logger.log(Level.SEVERE, "2050066", null, null, e);
        }
        
        // Runs whether or not the build succeeded: after a failure the table is unchanged and the
        // singleton becomes the previous refresh's instance, or null if no refresh has succeeded
        // yet.
        m_SingletonInstance= tempSingelTon;
        
    }
    
    /**
     * Fills the static table from the query result. Only the cells named in the returned rows are
     * written; every other cell is left at 0.
     */
    private HourGroupsManager() throws PssInternalException 
    {
		QueriesBuilder qb = new QueriesBuilder("pw", false);
		qb.addPreDefinedRequest("1", "all_enabled_hour_groups", "ps_pw_predefined_queries.xml", null, null, null);
		Document inputXmlDoc = qb.runRequestInFocal();
		
		Element root = inputXmlDoc.getRootElement();
		Element error = root.getChild("error");
		// Only a code of 0 continues; any other code is rethrown through
		// ErrorCodesHolder.rebuildException with the reported descriptions.
		int code = Integer.parseInt(error.getChild("code").getText());
		if (code != 0)
		{
			Integer externalCode = null;
			if (error.getChild("external-code").getText() != null){
			// Integer.decode also accepts a sign and the 0x, # and leading-0 octal forms, so
			// "0x10" yields 16.
			externalCode = Integer.decode(error.getChild("external-code").getText());
			}
			String desc = error.getChild("description").getText();
			String extDesc = error.getChild("external-description").getText();
									
			throw ErrorCodesHolder.rebuildException(code, desc, externalCode, extDesc);
		}
		Element rowset = root.getChild("rowset");
		
		List<Element> rowsList = XmlUtility.getChildren(rowset, "row");
		Element e = null;
		// Filled apart from the live table so a failure part-way through leaves the table in use
		// untouched; row 0 and every cell not named by a row stay 0.
		int[][] newMatrix = new int[DAYS_IN_WEEK+1][HOURS_IN_DAY];
		
        for (int counter = 0; counter < rowsList.size(); counter++)
        {  
        	Element rowElement = rowsList.get(counter);
            try
            {
            	e = rowElement.getChild("hour");
            	int hour = Integer.parseInt(e.getText()); 
            	e = rowElement.getChild("day");
            	int day = Integer.parseInt(e.getText()); 
            	e = rowElement.getChild("group_id");
            	int groupId = Integer.parseInt(e.getText());
                // A day outside 0..7 or an hour outside 0..23 throws
                // ArrayIndexOutOfBoundsException, which is not caught here; when two rows name the
                // same cell, the later row's group wins.
                newMatrix[day][hour] = groupId;
            }
            catch(NumberFormatException nfe)
            {
            	// Only unparsable numbers are wrapped, with the element's name placed in the
            	// translated message.
            	throw new InfraException(nfe,logger.getMSGTranslation("2050065", null, new Object[] {rowElement.getName()}));
            }
        }    
        // Published as one reference swap, only after all rows have parsed.
        hourGroupsMatrix = newMatrix;
    }
    
    /**
     * Method to receive hour group id by a DB timestamp.
     * 
     * @param timestamp to get the hour group from. The host local time zone is used
     * @return hour group id 
     */
    public int getHourGroupIdOfPWLocal(Timestamp timestamp)
    {
            // Day and hour are computed from the epoch value as it is, with no zone offset added.
            return hourGroupsMatrix[getDayOfWeek(timestamp.getTime())][getHourOfDay(timestamp.getTime())];
    }
    
    /**
     * Method to receive hour group id by a time in millis.
     * 
     * @param millis time to get the hour group from, in millis. The host local timezone is used
     * @return hour group id 
     */
    public int getHourGroupIdOfPWLocal(long millis)
    {
            return hourGroupsMatrix[getDayOfWeek(millis)][getHourOfDay(millis)];
    }
    
    public int getHourGroupIdOfGMT(long millis) {
    	// The offset can be fractional, so 5.5 hours adds 19,800,000 ms. It is read at call time,
    	// so it reflects the host's current daylight saving state, not the state at millis.
    	double hourDiff = HourOfOffSet.getHourOfOffSet();
    	millis += (hourDiff*ONE_HOUR);
        return hourGroupsMatrix[getDayOfWeek(millis)][getHourOfDay(millis)];
    }

    public int getHourGroupId(String timeStamp) throws PssInternalException {
    	long millis = 0L;
    	try {
	    	// The string is read as GMT, and the resulting millis index the table with no offset
	    	// added.
	    	millis = PsDateFormat.parseGMT(timeStamp).getTime();
    	} catch (ParseException pe) {
    		throw new InfraException(pe, logger.getMSGTranslation("2050064", null, new Object[] {timeStamp}));
    	}
        return hourGroupsMatrix[getDayOfWeek(millis)][getHourOfDay(millis)];
    }
    
    /**
     * Method to receive the hour of a Unix time timestamp
     * 
     * @return hour between 0 to 23
     */
    public static int getHourOfDay(long millis)
    {
    	// Whole hours since the epoch modulo 24: 90,000,000 ms is 25 hours, giving hour 1.
    	int hour = (int)((millis/ONE_HOUR)%HOURS_IN_DAY);
    	// Before the epoch Java's remainder is negative; such values are clamped to hour 0 instead
    	// of wrapping round.
    	if (hour < 0){
    		return 0;
    	}
    	return hour; 
    }
    

    public static int getDayOfWeekOfGMT(long millis) {
    	// Uses the same shift as getHourGroupIdOfGMT, so the day and the group lookup for one GMT
    	// time agree.
    	double hourDiff = HourOfOffSet.getHourOfOffSet();
    	millis += (hourDiff*ONE_HOUR);
    	return getDayOfWeek(millis);
    }
    /**
     * Method to receive the day of the week of a Unix time timestamp
     * 
     * @return an integer representing a day of the week: MONDAY (1), ... SUNDAY (7) 
     */
    public static int getDayOfWeek(long millis)
    {
			// Epoch day 4 is a Monday, so subtracting 4 before the modulo maps it to 1:
			// 345,600,000 ms is day 4, giving 1, and day 10 gives 7.
			int day = (int)(( (millis/ONE_DAY) - 4L)%DAYS_IN_WEEK) + 1;
			if (millis < 0)
			{
				day = day + DAYS_IN_WEEK - 2;
				if (day == 0) day = 7;
			}
			return day;
    }

    /**
     * Refills the PW_PWHG_HOUR_GROUPS and PW_PWHM_HOUR_MAPPING tables with default values.
     * The existing rows are deleted.
     * 
     * @param con the connection to use.
     */
    public static void restoreDefaultHourGroups(Connection con) throws SQLException
    {
        Statement stmt = con.createStatement();
        // Mapping rows are removed before group rows, and both deletes are committed before any
        // default row is inserted.
        stmt.execute("DELETE FROM PW_PWHM_HOUR_MAPPING");
        stmt.execute("DELETE FROM PW_PWHG_HOUR_GROUPS");
        con.commit();    
        stmt.close();

        // Groups go in before mappings, and each helper sends its own batch.
        insertHourGroups(con);
        insertHourMapping(con);
    }

    private static void insertHourGroups(Connection con) throws SQLException
    {
        // A name's position in this array becomes its group id, so ids run 0 to 10; enabled must
        // keep the same length and order.
        String values[] = {"Disabled", "Day", "Night", "Weekend",
            "Customized 4", "Customized 5", "Customized 6", "Customized 7",
            "Customized 8", "Customized 9", "Customized 10"};
        
        // Only group 0, "Disabled", is marked "T".
        String enabled[] = {"T", "F", "F", "F", "F", "F", "F", "F", "F", "F", "F"};
        
        String sqlInsert = "INSERT INTO PW_PWHG_HOUR_GROUPS VALUES(?,?,?)";
        PreparedStatement pstmt = null;    

        try
        {
            // The eleven rows are committed together, and the finally block turns auto-commit back
            // on even if the batch fails.
            con.setAutoCommit(false);
            pstmt = con.prepareStatement(sqlInsert);
            for(int i=0; i<values.length; i++)
            {
                pstmt.setInt(1, i);
                pstmt.setString(2, values[i]);
                pstmt.setString(3, enabled[i]);
                pstmt.addBatch();
            }
            pstmt.executeBatch(); 
            pstmt.close();
            con.commit();
         }
        finally
        {
            con.setAutoCommit(true);
            if (pstmt != null)
            {
                pstmt.close();
            }
        }
    }
    
    /**
     * Adds one group-0 row for each of the 168 day and hour pairs to the caller's batch without
     * executing it; days run 1 to 7, like the table rows that lookups read.
     */
    private static void addDisabledHourMappings(PreparedStatement pstmt) throws SQLException
    {
        for(int day=1; day<=DAYS_IN_WEEK; day++)
        {
            for(int hour=0; hour<HOURS_IN_DAY; hour++)
            {
                pstmt.setInt(1, HourGroupsManager.DISABLED_HOUR_GROUP);
                pstmt.setInt(2, day);
                pstmt.setInt(3, hour);
                pstmt.addBatch();
            }
        }
    }
            
    private static void insertHourMapping(Connection con) throws SQLException
    {
        String sqlInsert = "INSERT INTO PW_PWHM_HOUR_MAPPING VALUES(?, ?, ?)";
        PreparedStatement pstmt = null;    

        try
        {
            pstmt = con.prepareStatement(sqlInsert);

            // Weekdays 1 to 5: hours 7 to 19 go to group 1, and hours 20 to 23 and 0 to 6 go to
            // group 2, so all 24 hours are covered.
            for(int day=1; day<=5; day++)
            {
                for(int hour=7; hour<=19; hour++)
                {
                    // Parameters are group id, day and hour, the same order that
                    // addDisabledHourMappings uses.
                    pstmt.setInt(1, 1);
                    pstmt.setInt(2, day);
                    pstmt.setInt(3, hour);
                    pstmt.addBatch();
                }
                
                for(int hour=20; hour<=23; hour++)
                {
                    pstmt.setInt(1, 2);
                    pstmt.setInt(2, day);
                    pstmt.setInt(3, hour);
                    pstmt.addBatch();
                }
                
                for(int hour=0; hour<=6; hour++)
                {
                    pstmt.setInt(1, 2);
                    pstmt.setInt(2, day);
                    pstmt.setInt(3, hour);
                    pstmt.addBatch();
                }
            }

            // Days 6 and 7 map every hour to group 3.
            for(int day=6; day<=7; day++)
            {
                for(int hour=0; hour<HOURS_IN_DAY; hour++)
                {
                    pstmt.setInt(1, 3);
                    pstmt.setInt(2, day);
                    pstmt.setInt(3, hour);
                    pstmt.addBatch();
                }
            }
            // Appends a group-0 row for every pair, so each day and hour gets two rows, its
            // default group and group 0: 168 + 168 = 336 inserts in one batch.
            addDisabledHourMappings(pstmt);
            
            pstmt.executeBatch(); 
            pstmt.close();
            con.commit();
         }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
        }
    }
    
    
    /**
     * just for TESTS !!!
     */
    public static void main(String args[]) throws Exception
    {
    	GregorianCalendar gc = new GregorianCalendar();
    	
    	// The raw offset leaves out daylight saving, unlike HourOfOffSet.getHourOfOffSet.
    	long hourDiff = gc.getTimeZone().getRawOffset();
    
    	Timestamp t = Timestamp.valueOf("2004-02-29 00:00:00.0"); 
        HourGroupsManager hg = new HourGroupsManager();

        // Walks 168 hours, one week, from the fixed start, printing each lookup with and without
        // the offset added.
        for(int i=0; i<HOURS_IN_DAY*DAYS_IN_WEEK; i++)
        {
            // gmtMillis already includes the raw offset, and getHourGroupIdOfGMT then adds the
            // current offset on top of it.
            long gmtMillis = t.getTime()+hourDiff;
            System.out.print(t.toString() + " ");
            System.out.println("hg: " + hg.getHourGroupIdOfGMT(gmtMillis));
            System.out.println("day: " + HourGroupsManager.getDayOfWeek(gmtMillis));
            System.out.println("day local: " + HourGroupsManager.getDayOfWeek(t.getTime()));
            System.out.println("hour: " + HourGroupsManager.getHourOfDay(gmtMillis));
            System.out.println("hour in local: " + HourGroupsManager.getHourOfDay(t.getTime()));
            
            t = DateUtil.addHour(t);
        }
    }  
}
