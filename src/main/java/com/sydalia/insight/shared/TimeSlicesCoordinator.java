/*
 * Persists one point in time to a text file as year:month:day:hour:minute and exposes it as epoch
 * seconds. The constructor loads the file into a calendar set to GMT. If the file is missing,
 * empty or unparsable, it uses a fixed default instead. setLastTimeSlice updates the calendar and
 * immediately rewrites the file. Seconds are not written, so a value that is saved and then
 * reloaded is truncated to the minute.
 */
package com.sydalia.insight.shared;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.PsiLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * This class saves and loads time slice information to and from a file.
 */
public class TimeSlicesCoordinator {
  
  private static final String TIME_DELIMITER = ":";
	
  private Calendar tsCalendar;
  private String tsFileName;
  
  /**
   * gets filename as parameter
   */
  public TimeSlicesCoordinator(String tsFileName) {
    this.tsFileName = tsFileName;
    loadCalendarFromFile();
  }
  
  /**
   * get the last time slice
   */
  public int getLastTimeSlice() {
    // Divides epoch milliseconds by 1000 and narrows to int, so 90500 ms gives 90.
    return (int)(tsCalendar.getTime().getTime()/1000);
  }

  /**
   * set the last time runtime
   */
  public void setLastTimeSlice(int lastTimeSliceSec) {
    // The value is widened to long before multiplying by 1000. Otherwise, inputs above about
    // 2,147,483 seconds would overflow int.
    tsCalendar.setTime(new Date(((long)lastTimeSliceSec)*1000L));
    saveLastRunTimeToFile();
  }
  
  private String getFileTimeFormat() {
    // Calendar.MONTH is zero-based, hence the +1 here and the -1 when loading. Fields are written
    // without zero-padding.
    return tsCalendar.get(Calendar.YEAR)+TIME_DELIMITER+(tsCalendar.get(Calendar.MONTH)+1)+TIME_DELIMITER+tsCalendar.get(Calendar.DAY_OF_MONTH)+TIME_DELIMITER+
    tsCalendar.get(Calendar.HOUR_OF_DAY) + TIME_DELIMITER + tsCalendar.get(Calendar.MINUTE);
  }
    
  public void saveLastRunTimeToFile() {
		FileWriter tsTimeFile = null;
		
		try {
			// FileWriter replaces any previous content. On IOException, the file name is logged
			// and the writer is closed.
			tsTimeFile = new FileWriter(tsFileName);
			tsTimeFile.write(getFileTimeFormat());
			tsTimeFile.close();
		}
		catch (IOException e) {
		  PsiLog.logSevere("3010327", tsFileName);
		  GeneralUtil.safeClose(tsTimeFile);
		}
	}
	
  public void loadCalendarFromFile() {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(tsFileName)));
			String line;
			  
			// Only the first line is read. Fewer than five tokens, or a token that is not a
			// number, throws an exception. The catch then falls back to the default calendar.
			if ((line = in.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line,TIME_DELIMITER);
	                       	
				tsCalendar = new GregorianCalendar
				  (Integer.parseInt(st.nextToken()), //year
				  Integer.parseInt(st.nextToken())-1, //month
				  Integer.parseInt(st.nextToken()), //day
				  Integer.parseInt(st.nextToken()), //hour
				  Integer.parseInt(st.nextToken()), //minute
				  0); //seconds
				tsCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
				in.close();
			}
			else{//if there is no information
				initNewCalendar();
			}	
		}catch (Exception e) {	
		        initNewCalendar();    
		        
		        if (in != null) {
		        	GeneralUtil.safeClose(in);
		        }
		}
	}

  private void initNewCalendar() {
    // The default is year 0, month index 1 (February), day 1, at midnight.
    tsCalendar = new GregorianCalendar(0,1,1,0,0,0);
    tsCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
  }
  /****************
  TEST
  *****************/
  static public void main(String []args) {
	  TimeSlicesCoordinator t = new TimeSlicesCoordinator("tsTimeFile.dat");
	  System.out.println(1054339200);
	  System.out.println(t.getLastTimeSlice());
	  t.setLastTimeSlice(1054339200);
	  System.out.println(t.getLastTimeSlice());
	  t.saveLastRunTimeToFile();
	  t.loadCalendarFromFile();
	  System.out.println(t.getLastTimeSlice());
  }
	
}
