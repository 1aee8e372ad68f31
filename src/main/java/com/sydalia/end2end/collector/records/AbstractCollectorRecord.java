package com.sydalia.end2end.collector.records;

import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.shared.util.time.I3Time;

import java.io.Serializable;

/**
 * Base record holding the shared identity fields, the time fields and four SLA counters that are
 * scaled on split and summed on summary.
 */
public abstract class AbstractCollectorRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	
	// instance ID.
	protected long instanceId;
		
	// mapping ID
	protected long mappingId;
	
	// slice start, date+time in milliseconds.
	protected long startTime;
	
	// branch start time.
	protected long branchStartTime;
	
	// the time the record started to be processed.
	protected long startProcessingTime;
	
	//creation time (NOT mandatory filed, not in char array rep)
	protected long creationTime;
	
	//end of summary time (NOT mandatory filed, not in char array rep)
	protected long endOfSummaryTime;
	
	//record counters fields - needed for formatting and statistics
	protected double slaUnknown;
	protected double slaOK;
	protected double slaWarning;
	protected double slaSevere;
	
	//NRT field
	protected boolean bNRT;
	
	// record version string.
	protected String versionStr; 

	// Record Type
	protected int recordType;

	// Record State (like is it merge or normal record...).
	protected int recordState; 

	//used after splitting record as the factor applied to the counters of the splinter
	protected double splitRelativePart;
	//used after splitting record to determine the index of splinter for specific instance
	protected double splinteredRecordNum;
	
	// record 'filtering' grade 
	protected double filterGrade;

	public AbstractCollectorRecord(long nInstanceId, long nMappingId, String sRecordVersion, int recordType) {
		this.instanceId = nInstanceId;
		this.mappingId = nMappingId;
		this.startProcessingTime = 0;
		
		versionStr = sRecordVersion;
		this.recordType = recordType;
		this.recordState = 0;
		// A factor of 1 means the record is whole; the splitter lowers it for each splinter.
		splitRelativePart = 1;
		splinteredRecordNum = 1;
		filterGrade = 0.0;
		branchStartTime = 0;
		
		slaUnknown = 0;
		slaOK = 0;
		slaWarning = 0;
		slaSevere = 0;
		setCreationTime();
		
		endOfSummaryTime = 0;
	}
	
	/**
	 * Copies abstract collector values, based on 'copy to me direction'. 
	 * if copyToMe = true - copies from input record
	 * else copies to input record.
	 * @param newRec
	 * @param copyToMe
	 */
	protected void copyCommonFields(AbstractCollectorRecord newRec, boolean copyToMe){
		// The two branches must list the same fields; creationTime, startTime, endOfSummaryTime,
		// filterGrade and bNRT are never copied in either direction.
		if(copyToMe){
			this.instanceId = newRec.instanceId;
			this.mappingId = newRec.mappingId;
			this.startProcessingTime = newRec.startProcessingTime;
			this.branchStartTime = newRec.branchStartTime;
			this.versionStr = newRec.versionStr;
			this.recordType = newRec.recordType;
			this.recordState = newRec.recordState;
			this.splitRelativePart = newRec.splitRelativePart;
			this.splinteredRecordNum = newRec.splinteredRecordNum;
			this.slaUnknown = newRec.slaUnknown;
			this.slaOK = newRec.slaOK;
			this.slaWarning = newRec.slaWarning;
			this.slaSevere = newRec.slaSevere;
		}else{
			newRec.instanceId = this.instanceId;
			newRec.mappingId = this.mappingId;
			newRec.startProcessingTime = this.startProcessingTime;
			newRec.branchStartTime = this.branchStartTime;
			newRec.versionStr = this.versionStr;
			newRec.recordType = this.recordType;
			newRec.recordState = this.recordState;
			newRec.splitRelativePart = this.splitRelativePart;
			newRec.splinteredRecordNum = this.splinteredRecordNum;
			newRec.slaUnknown = this.slaUnknown;
			newRec.slaOK = this.slaOK;
			newRec.slaWarning = this.slaWarning;
			newRec.slaSevere = this.slaSevere;
		}
	}

	/**
	 * add value to key-val pair, created from field name and field-value <name>=<value>\n
	 * @param buff buffer to add field key-value string to 
	 * @param name field name
	 * @param value field, if != 0 - adds key-value string to buffer
	 */
	protected void addFieldLine(StringBuilder buff, String name, char value) {
		String valueStr = null;
		// A zero char counts as absent, so nothing is written for it.
		if (value != 0) {
			valueStr = String.valueOf(value);

		}
		addFieldLine(buff, name, valueStr);
	}

	/**
	 * add value to key-val pair, created from field name and field-value <name>=<value>\n
	 * @param buff buffer to add field key-value string to 
	 * @param name field name
	 * @param value field, if != 0, adds string "name=value" to buffer
	 */  
	protected void addFieldLine(StringBuilder buff, String name, long value) {
		// Zero values are left out, so a reader cannot tell a zero from a field that was never
		// set.
		if (value != 0) {
			addFieldLine(buff, name, String.valueOf(value));
		}
	}

	/**
	 * add value to key-val pair, created from field name and field-value <name>=<value>\n
	 * @param buff buffer to add field key-value string to 
	 * @param name field name
	 * @param value field, if != 0.0 - adds key-value string to buffer
	 */
	protected void addFieldLine(StringBuilder buff, String name, double value) {
		if (value != 0.0) {
			addFieldLine(buff, name, String.valueOf(value));
		}
	}

	/**
	 * add value to key-val pair, created from field name and field-value <name>=<value>\n
	 * @param buff buffer to add field key-value string to 
	 * @param name field name
	 * @param value field, written as "1" or "0"
	 */
	protected void addFieldLine(StringBuilder buff, String name, boolean value) {
		// A boolean is always written, even when false, unlike the numeric overloads.
		addFieldLine(buff, name, value ? "1" : "0");
	}

	/**
	 * add value to key-val pair, created from field name and field-value <name>=<value>\n
	 * @param buff buffer to add field key-value string to 
	 * @param name field name
	 * @param value field, if not null or empty - adds key-value string to buffer
	 */
	protected void addFieldLine(StringBuilder buff, String name, String value) {
		// Null and empty values write nothing, so every field line has a non-empty value.
		if (value == null || value.equals(""))
			return;
		buff.append(name);
		buff.append('=');
		buff.append(value);
		buff.append('\n');
		
	}
	
	/**
	 * return the bool that the string represents (not null) 
	 * @param s string with boolean repr
	 * @return the bool, that string represents
	 */
	protected boolean getBoolFromString (String s) {
		// Throws on an empty string because charAt(0) is read first; any text starting with '1'
		// counts as true.
		return (s.charAt(0) == '1' || s.equals("true"));
	}

	/**
	 * return the bool variable value from the char array starting in position startPos, with length len.
	 * reprentation of bool val is 1 or 0 for true or false, otherwise the text "true".
	 * @param arr
	 * @param startPos
	 * @param len
	 * @return
	 */
	protected boolean getBoolFromCharArray(char[] arr, int startPos, int len){
		// A leading '1' or '0' decides the result without checking len, so "10" reads as true.
		if(arr[startPos] == '1') return true;
		else if(arr[startPos] == '0') return false;
		
		String s = new String(arr, startPos, len);
		return s.equals("true");
	}

	/**
	 * writing record fields to string builder.
	 * @return string builder with all record fields.
	 */
	public StringBuilder toStringBuilder() {
		
		StringBuilder sb = new StringBuilder();
		sb.append("recordType=");sb.append(recordType);
		sb.append(E2EConstants.NEW_LINE_STR);
		sb.append("instanceID=");sb.append(instanceId);
		sb.append(E2EConstants.NEW_LINE_STR);
		sb.append("mappingId=");sb.append(mappingId);
		sb.append(E2EConstants.NEW_LINE_STR);
		sb.append("versionStr=");sb.append(versionStr);
		sb.append(E2EConstants.NEW_LINE_STR);
		sb.append("splitRelativePart=");sb.append(splitRelativePart);
		sb.append(E2EConstants.NEW_LINE_STR);
		sb.append("splinteredRecordNum=");sb.append(splinteredRecordNum);
		sb.append(E2EConstants.NEW_LINE_STR);
		sb.append("filterGrade=");sb.append(filterGrade);
		sb.append(E2EConstants.NEW_LINE_STR);
		sb.append("branchStartTime=");sb.append(branchStartTime);
		sb.append(E2EConstants.NEW_LINE_STR);
		sb.append("slaUnknown=");sb.append(slaUnknown);
		sb.append(E2EConstants.NEW_LINE_STR);
		sb.append("slaOK=");sb.append(slaOK);
		sb.append(E2EConstants.NEW_LINE_STR);
		sb.append("slaWarning=");sb.append(slaWarning);
		sb.append(E2EConstants.NEW_LINE_STR);
		sb.append("slaSevere=");sb.append(slaSevere);
		sb.append(E2EConstants.NEW_LINE_STR);
		return sb;
	}

	/**
	 * This method should write the record as string in the proper format
	 * @param buff
	 */
	public abstract void getRecordStringForOutput(StringBuilder buff);
	
	/**
	 * @return String[] for remote output
	 */
	public abstract String[] getRecordForRemoteOutput();
	
	/**
	 * Scales the SLA counters by splitRelativePart.
	 */
	public void splitCounters() {
		slaUnknown *= splitRelativePart;
		slaOK *= splitRelativePart;
		slaWarning *= splitRelativePart;
		slaSevere *= splitRelativePart;
	}
	
	/**
	 * Sums (add) the counters that are relevant for summarization.
	 * @param inputRec
	 */
	public void sumRecordCounters(AbstractCollectorRecord inputRec){
		slaOK += inputRec.getSlaOK();
		slaWarning += inputRec.getSlaWarning();
		slaSevere += inputRec.getSlaSevere();
		slaUnknown += inputRec.getSlaUnknown();
	}

	/**
	 * This method sets a field in the record accordingly
	 * @param fieldId
	 * @param val
	 * @param retErrBuild
	 */
	public abstract void setField(int fieldId, String val, StringBuilder retErrBuild) throws Exception;
	
	public abstract void setField(int fieldId, char[] buff, int offset, int length, StringBuilder retErrBuild) throws Exception;

	/**
	 * This method sets a field in the record accordingly
	 * @param name
	 * @param value
	 * @throws Exception
	 */
	public abstract void setField(String name, String value) throws Exception;
	
	/** 
	 * This method will compare between 2 records of the current 
	 * type, based on the set of identifiers (and the exact order).
	 * @param other
	 * @return same as compareTo
	 */
	public abstract int compareForSummary(AbstractCollectorRecord other);
	/**
	 * This method sets counters that should be the result of all calculations during a 
	 * summarization process. (to be called just when all identifiers should have proper values).
	 */
	public abstract void doGlobalSummary();

	/**
	 * Create a copy of the record
	 * @return
	 */
	public abstract AbstractCollectorRecord clone();
	
	
	/**
	 * each record type should return its own period that should be used to calculate 
	 * the actual record split.
	 * @return
	 */
	public abstract long getPeriodForSplit();
	
	/**
	 * each record type should determine the period that should be used in filtering.
	 * @return
	 */
	public abstract double getPeriodForFilter();
	
	/**
	 * each record type should determine the executions number that should 
	 * be used in filtering.
	 * @return
	 */
	public abstract double getExecutionsForFilter();
	
	/**
	 * Resets the identifier at the given level.
	 * @param i identifier level
	 * @return
	 */
	public abstract boolean resetIdentifier(int i);
	
	/**
	 * Resets the values related to the 'identifiers' filled using the setField() API.
	 */
	public abstract void resetAllIdentifiers();
	
	/**
	 * @return return one line string, representing the object (for logger use).
	 */
	public abstract String toShortString();
	
	/**
	 * 
	 * @return instance id
	 */
	public long getInstanceId() {
		return instanceId;
	}

	/**
	 * Sets instance ID, fails if it was already set.
	 * @param instanceID
	 * @throws Exception 
	 */
	public void setInstanceID(long instanceID) throws Exception {
		
		// Zero means "unset", so an ID can be assigned once; setting 0 later is also allowed,
		// since it passes the check.
		if(this.instanceId != 0){
			throw new Exception("overriden instance ID '"+this.instanceId+"' with '"+instanceID+"'");
		}

		this.instanceId = instanceID;
	}

	/**
	 * @return the recordType
	 */
	public int getRecordType() {
		return recordType;
	}

	/**
	 * @param recordType the recordType to set
	 */
	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	/**
	 * 
	 * @return start time (date+time in milliseconds)
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Sets start time (date + time in milliseconds)
	 * @param startTime
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the branch start time (date+time in milliseconds)
	 */
	public long getBranchStartTime() {
		return branchStartTime;
	}

	/**
	 * @param branchStartTime the branch start time to set
	 */
	public void setBranchStartTime(long branchStartTime) {
		this.branchStartTime = branchStartTime;
	}

	/**
	 * @return the recordVersion
	 */
	public String getRecordVersion() {
		return versionStr;
	}

	/**
	 * @param version the recordVersion to set
	 */
	public void setRecordVersion(String version) {
		this.versionStr = version;
	}
	

	/**
	 * Sets the start processing time - the current time is used.
	 */
	public void setStartProcessingTime() {
		this.startProcessingTime = I3Time.getTime();
	}
	
	/**
	 * @return the starting processing time
	 */
	public long getStartProcessingTime() {
		return this.startProcessingTime;
	}

	
	/**
	 * @return mapping id
	 */
	public long getMappingId() {
		return mappingId;
	}

	/**
	 * @param mappingId
	 */
	public void setMappingId(long mappingId) {
		this.mappingId = mappingId;
	}
	
	/**
	 * @return the recordState
	 */
	public int getRecordState() {
		return recordState;
	}

	/**
	 * @param recordState the recordState to set
	 */
	public void setRecordState(int recordState) {
		this.recordState = recordState;
	}

	/**
	 * @return the splitRelativePart
	 */
	public double getSplitRelativePart() {
		return splitRelativePart;
	}

	/**
	 * @param splitRelativePart the splitRelativePart to set
	 */
	public void setSplitRelativePart(double splitRelativePart) {
		this.splitRelativePart = splitRelativePart;
	}

	/**
	 * @return the splinteredRecordNum
	 */
	public double getSplinteredRecordNum() {
		return splinteredRecordNum;
	}

	/**
	 * @param splinteredRecordNum the splinteredRecordNum to set
	 */
	public void setSplinteredRecordNum(double splinteredRecordNum) {
		this.splinteredRecordNum = splinteredRecordNum;
	}

	/**
	 * @return the filterGrade
	 */
	public double getFilterGrade() {
		return filterGrade;
	}

	/**
	 * @param filterGrade the filterGrade to set
	 */
	public void setFilterGrade(double filterGrade) {
		this.filterGrade = filterGrade;
	}
	
	/**
	 * @param exVsAvgTimeWeight - 1, 2 or 3: higher number means more impact for ex number in grade
	 * @param SLAweight - 0, 1, 2 or 3: higher number means more impact for SLA in grade, for 0 SLA is not taken in account.
	 */
	public void setFilterGrade(int exVsAvgTimeWeight, int SLAweight){
		// The executions and period come from the subclass, and the SLA part uses severe and
		// warning counts only.
		this.filterGrade = calcFilteringGrade(getExecutionsForFilter(), getPeriodForFilter(), slaSevere, slaWarning, exVsAvgTimeWeight, SLAweight);
	}


	/**
	 * static method for filtering grade calculation
	 * @param executions in the record
	 * @param periodDuration duration of record
	 * @param slaSevere sla-severes
	 * @param slaWarning sla-warnings
	 * @param exVsAvgTimeWeight 1-3 how element of 'average time' is preferred in result
	 * @param SLAweight 0-3 how much SLA impacts the result
	 * @return
	 */
	public static double calcFilteringGrade(double executions, double periodDuration, double slaSevere, double slaWarning, int exVsAvgTimeWeight, int SLAweight){
		double slaGrade = 1;
		double avgTimeGrade = 0;
		double exLog = 0;
		//executions of at most 1 are treated as 1.2 for the remaining calculation, so the average
		//below never divides by 0.
		if(executions <= 1) executions = E2EConstants.FILTERING_MIN_EXECUTIONS;
		
		double avgTime = periodDuration/executions;
		
		// With a weight outside 1 to 3, exLog stays 0 and the grade is 0.
		switch(exVsAvgTimeWeight){
		// E.g. 100 executions gives 5+2=7 with weight 1, and 0.5+2=2.5 with weight 2; weight 3
		// uses the count itself.
		case E2EConstants.FILTER_WEIGHT_LOW: exLog = 5+Math.log10(executions);break;
		case E2EConstants.FILTER_WEIGHT_MEDIUM: exLog = 0.5+Math.log10(executions);break;
		case E2EConstants.FILTER_WEIGHT_HIGH: exLog = executions;break;
		}
		avgTimeGrade = exLog * avgTime;
				
		// An SLAweight outside 0 to 3 leaves slaGrade at 1, the same as weight 0.
		switch(SLAweight){
		case E2EConstants.FILTER_WEIGHT_NONE: slaGrade = 1;break;
		// Weight 1 never goes below 1, but weights 2 and 3 give 0 when there are no severe or
		// warning hits, so the whole grade becomes 0.
		case E2EConstants.FILTER_WEIGHT_LOW: slaGrade = 1 + (slaSevere+slaWarning)/executions;break;
		case E2EConstants.FILTER_WEIGHT_MEDIUM: slaGrade = 0 + (slaSevere+slaWarning)/executions * 4;break;
		case E2EConstants.FILTER_WEIGHT_HIGH: slaGrade = 0 + (slaSevere+slaWarning)/executions * 8;break;
		}
		
		return avgTimeGrade * slaGrade;
	}
	
	/**
	 * @return true if sla counters has some values
	 */
	public boolean isSLACounterSet() {
		return (getSlaOK() != 0) || (getSlaWarning() != 0) || (getSlaSevere() != 0) || (getSlaUnknown() != 0); 
	}
	
	/**
	 * @return the slaUnknown
	 */
	public double getSlaUnknown() {
		return slaUnknown;
	}

	/**
	 * @param slaUnknown the slaUnknown to set
	 */
	public void setSlaUnknown(double slaUnknown) {
		this.slaUnknown = slaUnknown;
	}

	/**
	 * @return the slaOK
	 */
	public double getSlaOK() {
		return slaOK;
	}

	/**
	 * @param slaOK the slaOK to set
	 */
	public void setSlaOK(double slaOK) {
		this.slaOK = slaOK;
	}

	/**
	 * @return the slaWarning
	 */
	public double getSlaWarning() {
		return slaWarning;
	}

	/**
	 * @param slaWarning the slaWarning to set
	 */
	public void setSlaWarning(double slaWarning) {
		this.slaWarning = slaWarning;
	}

	/**
	 * @return the slaSevere
	 */
	public double getSlaSevere() {
		return slaSevere;
	}

	/**
	 * @param slaSevere the slaSevere to set
	 */
	public void setSlaSevere(double slaSevere) {
		this.slaSevere = slaSevere;
	}
	
	
	
	/** 
	 * Sets creation time.
	 */
	public void setCreationTime() {
		this.creationTime = System.currentTimeMillis();
	}

	/** 
	 * 
	 * @return creation time.
	 */
	public long getCreationTime() {
		return this.creationTime;
	}
	
	/** 
	 * Sets endOfSummaryTime time.
	 */
	public void setEndOfSummaryTime() {
		endOfSummaryTime = System.currentTimeMillis();
	}

	/** 
	 * 
	 * @return endOfSummaryTime time.
	 */
	public long getEndOfSummaryTime() {
		return this.endOfSummaryTime;
	}
	
	/**
	 * @param bnrt the bNRT to set.
	 */
	public void setNRT(boolean bnrt) {
		this.bNRT = bnrt;
	}
	
	/**
	 * @return the bNRT.
	 */
	public boolean isNRActivity() {
		return bNRT;
	}
}
