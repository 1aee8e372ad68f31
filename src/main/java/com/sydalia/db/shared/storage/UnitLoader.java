package com.sydalia.db.shared.storage;

import com.sydalia.shared.pw.HourOfOffSet;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Timestamp;
import java.util.HashMap;

/**
 * One row of the unit loader table: which host loads a unit now, which loaded it before, and when
 * that changed.
 */
public class UnitLoader
{
	// Hold the column names from the DB
	public  static final String SERVER_NAME 				= "INSM_NAME";
	public  static final String UNIT_ID 					= "STUL_UNIT_ID";
	public  static final String PREV_LOADER_HOST 			= "STUL_PREVIOUS_LOADER_HOST";
	public  static final String CURR_LOADER_HOST 			= "STUL_CURRENT_LOADER_HOST";
	public  static final String LAST_LOADER_CHANGE_DATE 	= "STUL_LAST_LOADER_CHANGE_DATE"; 
	public  static final String LAST_PERF_LOAD_DATE 		= "STUL_LAST_PERF_LOAD_DATE";
	public  static final String YES 						= "Y";
	public  static final String NO 							= "N";
	public  static final String NONE 						= "NONE";
				
	private String 		unitId;
	private String 		prevLoaderHost;
	private String 		currLoaderHost;
	private Timestamp 	lastLoaderChangeDate;
	private Timestamp 	lastPerfLoadDate;
		
	// the time stamp of 0 in GMT
	public static final Timestamp gmtEpocsTimestamp = new Timestamp(0);
	
	/**
	 * Constructor - creates a new Loader for the unit ID (loader hosts are NONE)
	 * @param unitId
	 */
	public UnitLoader(String unitId) {
		super();
		
		this.unitId = unitId;
		this.prevLoaderHost  		= NONE;
		this.currLoaderHost  		= NONE;
		// Subtracts 3.6E06 ms per hour of offset, so an offset of 2 moves the stored time back
		// 7,200,000 ms (two hours).
		this.lastLoaderChangeDate  	= new Timestamp((long) (I3Time.getTime() - 3.6E06 * HourOfOffSet.getHourOfOffSet()));
		// Uses the same hour offset applied to time zero, so an offset of 2 gives -7,200,000 ms
		// and an offset of 0 gives epoch zero.
		this.lastPerfLoadDate  		= new Timestamp((long) (-3.6E06 * HourOfOffSet.getHourOfOffSet()));
	}
	
	/**
	 * Constructor with a host for this loader to load
	 * @param unitId
	 * @param host
	 */
	public UnitLoader(String unitId, String host) {
		super();
		
		this.unitId = unitId;
		this.prevLoaderHost  		= NONE;
		this.currLoaderHost  		= host;
		this.lastLoaderChangeDate  	= new Timestamp((long) (I3Time.getTime() - 3.6E06 * HourOfOffSet.getHourOfOffSet()));
		this.lastPerfLoadDate  		= new Timestamp((long) (-3.6E06 * HourOfOffSet.getHourOfOffSet()));
	}
	
		/**
		 * Used to build this loader from a result set row
		 * @param rowValues
		 */
		public UnitLoader(HashMap<String, String> rowValues) 
		{
			// get data from the results row
			setUnitId(rowValues.get(UNIT_ID));
			setPrevLoaderHost(rowValues.get(PREV_LOADER_HOST));
			setCurrLoaderHost(rowValues.get(CURR_LOADER_HOST));
			setLastLoaderChangeDate(Timestamp.valueOf(rowValues.get(LAST_LOADER_CHANGE_DATE)));
			setLastPerfLoadDate(Timestamp.valueOf(rowValues.get(LAST_PERF_LOAD_DATE)));
		}
	  
	  /**
	   * Change this unit loader's current loader to the new host 
	   * previous will be current,
	   * current will be host,
	   * last loader change date will be Now
	   * @param host
	   */
	  protected void changeUnitLoaderHost(String host)
	  {		
		// init the to be data
		setPrevLoaderHost(getCurrLoaderHost());
		setCurrLoaderHost(host);
		// Same hour-offset shift as the constructors, so change dates stay comparable with the
		// ones stored at creation.
		setLastLoaderChangeDate(new Timestamp((long) (I3Time.getTime() - 3.6E06 * HourOfOffSet.getHourOfOffSet())));
		
	  }
	  
	  /**
	   * @return the unitId
	   */
	  public String getUnitId() 
	  {
	    return this.unitId;
	  }
	  /**
	   * @param unitId the unitId to set
	   */
	  protected void setUnitId(String unitId) 
	  {
	    this.unitId = unitId;
	  }
	  
	  /**
	   * @return the prevLoaderHost
	   */
	  public String getPrevLoaderHost() 
	  {
	    return this.prevLoaderHost;
	  }
	  /**
	   * @param prevLoaderHost the prevLoaderHost to set
	   */
	  
	  protected void setPrevLoaderHost(String prevLoaderHost) {
	    this.prevLoaderHost = prevLoaderHost;
	  }
	  
	  /**
	   * @return the currLoaderHost
	   */
	  public String getCurrLoaderHost() 
	  {
	    return this.currLoaderHost;
	  }
	  /**
	   * @param currLoaderHost the currLoaderHost to set
	   */
	  protected void setCurrLoaderHost(String currLoaderHost) {
	    this.currLoaderHost = currLoaderHost;
	  }
	  /**
	   * @return the lastLoaderChangeDate
	   */
	  public Timestamp getLastLoaderChangeDate() 
	  {
	    return this.lastLoaderChangeDate;
	  }
	  /**
	   * @param lastLoaderChangeDate the lastLoaderChangeDate to set
	   */
	  protected void setLastLoaderChangeDate(Timestamp lastLoaderChangeDate) {
	    this.lastLoaderChangeDate = lastLoaderChangeDate;
	  }
	  /**
	   * @return the lastPerfLoadDate
	   */
	  public Timestamp getLastPerfLoadDate() {
	    return this.lastPerfLoadDate;
	  }
	  /**
	   * @param lastPerfLoadDate the lastPerfLoadDate to set
	   */
	  public void setLastPerfLoadDate(Timestamp lastPerfLoadDate) {
	    this.lastPerfLoadDate = lastPerfLoadDate;
	  }
	  
	  /**
	   * Used to print this Loader - its data
	   */
	public String toString() 
	{
	    String result = "\nUnit Loader for unit " + unitId + "\n";
	    result += "	Prev. loader host    :"+prevLoaderHost+"\n";
	    result += "	Curr. loader host    :"+currLoaderHost+"\n";
	    result += "	Last update time     :"+lastLoaderChangeDate+"\n";
	    result += "	Last perf. load time :"+lastPerfLoadDate+"\n";
	    
		return result;
	}
}
