/*
 * Stores the last processed time slice for TacThread as one text line of colon-separated year,
 * month, day, hour, minute and second, with a GMT calendar. The constructors load the line, and
 * both setLastTimeSlice overloads update the calendar and rewrite the file straight away. A
 * missing, empty or unparsable file gives a placeholder calendar built by initNewCalendar.
 */
package com.sydalia.insight.tac;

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

public class TacTimeSlicesCoordinator{

	private final String DATE_DELIMITER = "-";
	private final String TIME_DELIMITER = ":";
	private final String MILLIS_DELIMITER = ".";	
	private Calendar tsCalendar ; // in GMT timeZone
	private String tsFileName;
	
	public TacTimeSlicesCoordinator (String tsFileName) {
		this.tsFileName = tsFileName;
		LoadCalendarFromFile();
	}

	public TacTimeSlicesCoordinator (String aTsFileName, long aDefaultTimeslice) {
		this.tsFileName = aTsFileName;
		LoadCalendarFromFile();
		// initNewCalendar uses year 0, which GregorianCalendar reads back as year 1 of the BC era.
		// So YEAR == 1 marks that no stored time was loaded, and the default slice is used.
		if (tsCalendar.get(Calendar.YEAR) == 1) { //No previous year taken => check if exists Default Time
			tsCalendar.setTimeInMillis(aDefaultTimeslice);
		}
	}
	
	public int getLastTimeSlice() { //returns time slice in gmt seconds
		// Converts the calendar's epoch milliseconds to whole seconds, dropping any remainder.
		return (int)(tsCalendar.getTime().getTime() / 1000);
	}
	
	public long getLastTimeSliceMillis() {
		return tsCalendar.getTimeInMillis();
	}
	
	
	public void setLastTimeSlice(long timeInMillis) {
		tsCalendar.setTimeInMillis( timeInMillis );
		saveLastRunTimeToFile();
	}

	public void setLastTimeSlice(int lastTimeSliceSec) {
		// Casting to long before multiplying avoids int overflow: 1305130590 × 1000 exceeds
		// Integer.MAX_VALUE.
		tsCalendar.setTime(new Date(lastTimeSliceSec*((long)1000)));
		saveLastRunTimeToFile();
	}	

	private String getFileTimeFormat() {
		// Calendar months run from 0 to 11, so 1 is added here and subtracted again when loading.
		// Fields are written without zero padding.
		int month = tsCalendar.get(Calendar.MONTH)+1; // gives zero based month (0=January, ...,11=December)
		String fileTimeStr = "";
		fileTimeStr = tsCalendar.get(Calendar.YEAR) + TIME_DELIMITER + month + TIME_DELIMITER + tsCalendar.get(Calendar.DAY_OF_MONTH)+
			TIME_DELIMITER+  tsCalendar.get(Calendar.HOUR_OF_DAY) + TIME_DELIMITER + tsCalendar.get(Calendar.MINUTE) 
			+ TIME_DELIMITER + tsCalendar.get(Calendar.SECOND);
		return fileTimeStr;		
	}

	public void saveLastRunTimeToFile() {
		FileWriter tsTimeFile = null;
		try {
			// The file is overwritten with a single line on every save.
			tsTimeFile = new FileWriter(tsFileName);
			tsTimeFile.write(getFileTimeFormat());
			tsTimeFile.close();
		} catch (IOException e) {
			PsiLog.logSevere("3010327",tsFileName);
			GeneralUtil.safeClose(tsTimeFile);
		}
	}
	
	public void LoadCalendarFromFile() {
		BufferedReader in = null ;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(tsFileName)));
			String line;
			if ((line = in.readLine()) != null) {
				// Only the first five tokens are read and the second is forced to 0, so a saved
				// time loses its seconds on reload. Extra tokens are ignored.
				StringTokenizer st = new StringTokenizer(line,TIME_DELIMITER);
				tsCalendar = new GregorianCalendar(Integer.parseInt(st.nextToken()), // year 
		                						   Integer.parseInt(st.nextToken()) - 1, // month (zero based)
		                						   Integer.parseInt(st.nextToken()), // day
		                						   Integer.parseInt(st.nextToken()), // hour 
		                						   Integer.parseInt(st.nextToken()), // minute
		                						   0 // second
		                						   );
		        tsCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
				in.close();
			} else 
				initNewCalendar();			
		} catch (Exception e) { //triggered in case of filenotfound or first non reading attempt
			// Any failure, including a missing file or too few or non-numeric tokens, falls back
			// to the placeholder calendar.
			initNewCalendar();
			if (in != null) GeneralUtil.safeClose(in);
		}
	}

	public void LoadSTSCalendarFromFile() {
		BufferedReader in = null ;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(tsFileName)));
			String line;
			if ((line = in.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line,TIME_DELIMITER);
				// Unlike LoadCalendarFromFile, this reads the sixth token as well, so seconds
				// survive a save/load round trip.
				tsCalendar = new GregorianCalendar(Integer.parseInt(st.nextToken()), // year 
												   Integer.parseInt(st.nextToken()) - 1, // month (zero based)
												   Integer.parseInt(st.nextToken()), // day
												   Integer.parseInt(st.nextToken()), // hour 
												   Integer.parseInt(st.nextToken()), // minute
												   Integer.parseInt(st.nextToken())  //Second
        						   );
        		tsCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        		in.close();
        	} else 
        		initNewCalendar();					
		} catch (Exception e) { //triggered in case of filenotfound or first non reading attempt
			initNewCalendar();
			if (in != null) GeneralUtil.safeClose(in);
		}
	}
	private void initNewCalendar () {
		// Year 0 with month 1, which is February because months are zero-based.
		tsCalendar = new GregorianCalendar(0,1,1,0,0,0);
		tsCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));		
	}
	public static void main(String [] args) {
		// Round-trip check: it prints the loaded slice, stores a new one, saves it, reloads it
		// with seconds and prints it again.
		TacTimeSlicesCoordinator t=new TacTimeSlicesCoordinator("tsTimeFile.dat");
		System.out.println(t.getLastTimeSlice());
		t.setLastTimeSlice(1305130590);
		System.out.println(t.getLastTimeSlice());
		t.saveLastRunTimeToFile();
		t.LoadSTSCalendarFromFile();
		System.out.println(t.getLastTimeSlice());
	}
	
	
	
}
