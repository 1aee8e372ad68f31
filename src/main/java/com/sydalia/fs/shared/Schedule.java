package com.sydalia.fs.shared;

import com.sydalia.fs.util.ForesightLogger;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Object contains all data needed to represent a schedule.
 */
public class Schedule  { 
	/**
	 * Repeat types are stored as these integer codes, so their values must not be renumbered.
	 */
	public static final int ONCE = 0;
	public static final int HOURLY = 1;
	public static final int DAILY = 2;
	public static final int WEEKLY = 3;
	public static final int MONTHLY = 4;
	public static final int MONTHLY_INTERVAL = 5;
	public static final int USER_DEFINED = 6;
	public static final int NEVER = 7;

    private int repeatType = ONCE;
    private String hour = "";
    private String min = "";
    private String minutes = "";
    private String seconds = "";
    private String weekday = "";
    private String monthday = "";
    private Timestamp repeatStartTime;
    private Timestamp repeatEndTime;
    private Timestamp defaultTime;
    
    /** Date format syntax */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
     * Creates a new Schedule object.
     */
    public Schedule() {}
    
    /**
     * Set the schedule information with the provided information.
     */
    public void setSchedule(int p_repeatType, 
    							String p_startYear, 				
    							String p_startMonth, 
    							String p_day, 
								String p_hour, 
								String p_min, 
								String p_seconds,
								long p_offset) {
    	this.repeatType = p_repeatType;
    	this.hour = p_hour;
    	this.min = p_min;
    	this.seconds = p_seconds;
		setRepeatStartTime(p_startYear, p_startMonth, p_day, p_hour, p_min, p_seconds);
		// defaultTime, repeatStartTime and repeatEndTime all end up as the same Timestamp object.
		// Shifting it by the offset shifts all three, and a later change to one changes the
		// others. If parsing failed, repeatStartTime is null and this throws.
		defaultTime = repeatStartTime;
		defaultTime.setTime(defaultTime.getTime()+p_offset);
		repeatStartTime = defaultTime;
		repeatEndTime = defaultTime;
    }
    
    /**
     * Set the schedule information with the provided information.
     */
    public void setSchedule( int p_repeatType, 
							String p_startYear, 				
							String p_startMonth, 
							String p_startDay,
							String p_endYear, 				
							String p_endMonth, 
							String p_endDay,
							String p_minutes, 
							String p_seconds,
							long p_offset ) {
		this.repeatType = p_repeatType;
		this.minutes = p_minutes;
		this.seconds = p_seconds;
		// This overload spans whole days, from midnight at the start to 23:59:59 at the end. The
		// hour of the default time is always "01".
		setRepeatStartTime(p_startYear, p_startMonth, p_startDay, "00", "00", "00");
		setRepeatEndTime(p_endYear, p_endMonth, p_endDay, "23", "59", "59");
		setDefaultTime("01",p_minutes,p_seconds, p_offset);
    }
    
    /**
     * Set the schedule information with the provided information.
     */
  public void setSchedule(int p_repeatType, 
                    				String p_startYear, 				
                    				String p_startMonth, 
                    				String p_startDay,
                    				String p_endYear, 				
                    				String p_endMonth, 
                    				String p_endDay,
                    				String p_hour, 
									String p_min, 
									String p_seconds,
									String p_daySet,
									long p_offset) {
	this.repeatType = p_repeatType;
	this.hour = p_hour;
	this.min = p_min;
	this.seconds = p_seconds;
	// For DAILY and WEEKLY the day set is stored as the weekday. Every other type stores it as the
	// monthday.
	if((p_repeatType == Schedule.DAILY) || (p_repeatType == Schedule.WEEKLY))
		this.weekday = p_daySet;
	else
		this.monthday = p_daySet;
	setRepeatStartTime(p_startYear, p_startMonth, p_startDay, "00", "00", "00");
	setRepeatEndTime(p_endYear, p_endMonth, p_endDay, "23", "59", "59");
	setDefaultTime(p_hour,p_min, p_seconds, p_offset);
  }


    /**
     * Set the schedule information with the provided information.
     */
	public void setSchedule(int p_repeatType) {
		this.repeatType = p_repeatType;
		// This clears all times, for schedules that carry no time, such as NEVER.
		defaultTime = null;
		repeatStartTime= null;
		repeatEndTime = null;
	}

	/**
	 * @return the type of repeate schedule.
	 */
	public int getRepeatType() {
		return repeatType;
	}

	/**
	 * @param p_repeatType sets the repeate type.
	 */
	public void setRepeatType(int p_repeatType) {
		this.repeatType = p_repeatType;
	}

	/**
	 * @return Returns the repeatStartTime.
	 */
	public Timestamp getRepeatStartTime() {
		return repeatStartTime;
	}

	/**
	 * @param p_repeatStartTime The repeatStartTime to set.
	 */
	public void setRepeatStartTime(Timestamp p_repeatStartTime){
		this.repeatStartTime = p_repeatStartTime;
	}

	/**
	 * This method takes the seperate data and creates the timestamp object
	 * for this object.
	 * @param p_year number the repeat should start.
	 * @param p_month number the repeat should start.
	 * @param p_day number the repeat should start.
	 * @param p_hour time the repeat should start.
	 * @param p_min time the repeat should start.
	 * @param p_seconds time the repeat should start.
	 */
	public void setRepeatStartTime(String p_year,String p_month,String p_day,String p_hour,String p_min,String p_seconds) {
		// Single-digit parts are padded to two digits to fit yyyyMMddHHmmss. For example, 2024, 3,
		// 5, 7, 0, 0 becomes "20240305070000". A year that is not four digits shifts every later
		// field.
		if (p_month.length() == 1) {
			p_month = "0" + p_month;
		}
		if (p_day.length() == 1) {
			p_day = "0"+p_day;
		}
		if (p_hour.length() == 1) {
			p_hour = "0"+p_hour;
		}
		if (p_min.length() == 1) {
			p_min = "0"+p_min;
		}
		if (p_seconds.length() == 1) {
			p_seconds = "0"+p_seconds;
		}
		// Hour "24" means midnight at the start of the same day, not the next day.
		if(p_hour.equals("24"))
			p_hour = "00";
		String date = p_year + p_month +  p_day + p_hour + p_min + p_seconds;
	    try {
			repeatStartTime = new Timestamp(sdf.parse(date).getTime());
		} catch (ParseException exp) {
            ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520025", "Error while trying to parse date: " + date, new Object[]{date}); 
		}
	}

	/**
	 * @return Returns the repeatEndTime.
	 */
	public Date getRepeatEndTime() {
		return repeatEndTime;
	}

	/**
	 * @param p_repeatEndTime The repeatEndTime to set.
	 */
	public void setRepeatEndTime(Timestamp p_repeatEndTime){
		this.repeatEndTime = p_repeatEndTime;
	}

	/**
	 * This method takes the seperate data and creates the timestamp object
	 * for this object.
	 * @param p_year number the repeate should end.
	 * @param p_month number the repeate should end.
	 * @param p_day number the repeate should end.
	 * @param p_hour time the repeate should end.
	 * @param p_min time the repeate should end.
	 * @param p_seconds time the repeate should end.
	 */
	public void setRepeatEndTime(String p_year,String p_month,String p_day,String p_hour,String p_min,String p_seconds) {
		if (p_month.length() == 1) {
			p_month = "0"+p_month;
		}
		if (p_day.length() == 1) {
			p_day = "0"+p_day;
		}
		if (p_hour.length() == 1) {
			p_hour = "0"+p_hour;
		}
		if (p_min.length() == 1) {
			p_min = "0"+p_min;
		}
		if (p_seconds.length() == 1) {
			p_seconds = "0"+p_seconds;
		}
		if(p_hour.equals("24"))
			p_hour = "00";
		String date = p_year + p_month +  p_day + p_hour + p_min + p_seconds;
		try {
			repeatEndTime = new Timestamp(sdf.parse(date).getTime());
		} catch (ParseException exp) {
            ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520025", "Error while trying to parse date: " + date, new Object[]{date}); 
		}
	}

	/**
	 * @return Returns the defaultTime for the repeate.
	 */
	public Date getDefaultTime() {
		return defaultTime;
	}

	/**
	 * @param p the time this repeate will start each day.
	 */
	public void setDefaultTime(Timestamp p) {
		defaultTime=p;
	}
	
	/**
	 * Sets the time this repeate will start each day, shifted by the given offset.
	 */
	public void setDefaultTime(String p_hour, String p_min, String p_seconds, long p_offset) {
		// This check runs before padding, so it only matches the two-character "24".
		if(p_hour.equals("24"))
			p_hour = "00";
		if (p_hour.length() == 1) {
			p_hour = "0"+p_hour;
		}
		if (p_min.length() == 1) {
			p_min = "0"+p_min;
		}
		if (p_seconds.length() == 1) {
			p_seconds = "0"+p_seconds;
		}
		
		// A fixed dummy date is used so that only the time of day matters. The offset in
		// milliseconds is then added.
		String date = "20011207" + p_hour + p_min + p_seconds;
		
		try {
			defaultTime = new Timestamp(sdf.parse(date).getTime());
			defaultTime.setTime(defaultTime.getTime()+p_offset);
		} catch (ParseException exp) {
            ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520025", "Error while trying to parse date: " + date, new Object[]{date});
		}
	}

	/**
	 * @param p_weekday The weekday to set.
	 */
	public void setWeekday(String p_weekday) {
		weekday = p_weekday;
	}
	
	/**
	 * @return Returns the weekday.
	 */
	public String getWeekday() {
		// An empty or null weekday reads as "2".
		if ((weekday == null) || (weekday.length() == 0)) {
			return "2";
		}
		return weekday;
	}

	/**
	 * @param p_monthday The monthday to set.
	 */
	public void setMonthday(String p_monthday) {
		monthday =	p_monthday;
	}
	
	/**
	 * @return Returns the monthday.
	 */
	public String getMonthday() {
		// An empty or null monthday reads as "1".
		if ((monthday == null) || (monthday.length() == 0)) {
			return "1";
		}
		return monthday;
	}
	
	public String getHour() {
		return hour;
	}

	public String getMin() {
		return min;
	}
	
	public String getMinutes() {
		return minutes;
	}
	
	public String getSeconds() {
		return seconds;
	}
	
}
