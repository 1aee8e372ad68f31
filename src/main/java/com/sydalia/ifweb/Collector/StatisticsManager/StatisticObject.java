package com.sydalia.ifweb.Collector.StatisticsManager;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.shared.util.time.I3Time;

import java.util.Objects;

//
//these statistics objects each got a distinct name.
//for each statistics object we have these parameters from the config file:
//1] name:
//the name of the property as appears in the web server access.
//2] type:
//what to pull from the web request - URL or the output of some shell command.
//3] value-type:
//how do we deal with the counter - do we take the last value, average it.
//4] name-in-file:
//how does the property appear in out files.
//5] incremental:
//should the counter only increment.
//6] before / after:
//the text around the number in the property's line.
//
//the object has the name of the property and the last value that was
//fetched. for those properties which we do not need to average we are
//actually keeping only the last value, and only in case of a new value,
//we override it.
//

public class StatisticObject {

	private static final int INVALID_TYPE = -1;
	private static final int URL = 0;
	private static final int OUTPUT = 1;

	private static final int INVALID_VALUE_TYPE = -1;
	private static final int LAST = 0;
	private static final int AVR = 1;
	private static final int LASTCPUTIME = 2;
	private static final int LASTPERSEC = 3;

	private int type;
	private String name;
	private String nameInFile;
	private int valueType;
	private double value = 0;
	private int count = 0;
	private double lastValue = 0;
	private boolean write2file = true;
	private String before = null;
	private String after = null;
	private boolean bMustIncrease = false;
	private long nStatsOutputInterval;

	private AppLogger logger;
	
	public void setLogger (AppLogger logger) {
		this.logger = logger;
	}

	public StatisticObject(){}

	/**
	 * This overloads equals rather than overriding Object.equals, so collections and hashCode
	 * never use it. Only the configured fields are compared, not value or count. A null name or
	 * nameInFile throws.
	 */
	public boolean equals(StatisticObject other){
		if ((this.type != other.type) ||
				(!this.name.equals(other.name)) ||
				(!this.nameInFile.equals(other.nameInFile)) ||
				(!Objects.equals(this.before, other.before)) ||
				(!Objects.equals(this.after, other.after)) ||
				(this.valueType != other.valueType) ||
			(this.bMustIncrease != other.bMustIncrease)) {
				return false;
		}

		return true;
	}

	/**
	*initializing the object.
	*
	*conf01 - the object's configuration conf.
	*/
	public void init (Conf conf01, long nInstanceID, long nStatsOutputInterval) throws Exception {
		this.nStatsOutputInterval = nStatsOutputInterval;
		//getting the name.
		name = conf01.getString ("name");

		//getting the name inside the files created in the file system.
		nameInFile =conf01.getString ("name-in-file");

		//getting the value before which our number appears.
		before = conf01.getString ("before");
		// The literal text "null" in the configuration means no delimiter. A missing key would
		// throw here, because before would be null.
		if (before.equalsIgnoreCase("null")) {
			before = null;
		}

		//getting the value after which our number appears.
		after = conf01.getString ("after");
		if (after.equalsIgnoreCase("null")) {
			after = null;
		}

		//getting the statistics's type.
		String typeStr = conf01.getString("type");
		if (typeStr.equalsIgnoreCase("URL")) {
			type = URL;
		}
		else if (typeStr.equalsIgnoreCase("OUTPUT")) {
			type = OUTPUT;
		}
		else {
			type = INVALID_TYPE;
			logger.config ("6530015", "Invalid type for counter", "StatisticObject::init", typeStr, name);
		}

		//getting the value type.
		String valueTypeStr = conf01.getString("value-type");
		if (valueTypeStr.equalsIgnoreCase("LAST")) {
			valueType = LAST;
		}
		else if (valueTypeStr.equalsIgnoreCase("AVR")) {
			valueType = AVR;
		}
		else if (valueTypeStr.equalsIgnoreCase("LASTCPUTIME")) {
			valueType = LASTCPUTIME;
		}
		else if (valueTypeStr.equalsIgnoreCase("LASTPERSEC")) {
			valueType = LASTPERSEC;
		}
		else {
			valueType = INVALID_VALUE_TYPE;
			logger.config ("6530016", "Invalid value-type for counter", valueTypeStr, name);
		}

		// Only "true", in any case, turns on the increasing check. Every other value leaves it
		// off.
		String mustIncreaseStr = conf01.getString("incremental", "false");
		if (true == mustIncreaseStr.equalsIgnoreCase("true")) {
			this.bMustIncrease = true;
		}

		//init values
		value = 0 ;
		write2file = true ;
	}

	/**
	*returning the type of statistics.
	*/
	public int getType(){
		return type;
	}

	/**
	*returning the name of the property inside the file
	*/
	public String getNameInFile(){
		return nameInFile;
	}

	/**
	*returning the value of the statistics.
	*/
	public double getValue(){
		return value;
	}

	/**
	*setting data in the object from a string.
	*/
	public boolean setData(String webRes, String batchRes) {
		final String txtFuncName = "StatisticObject::setData() : ";
		double tempValue = 0;

		// An invalid type, or a missing source, is skipped and reported as success, so the rest of
		// the sampling goes on.
		if (type == INVALID_TYPE) {
			return true;
		}
		if ((webRes == null) && (type == URL)) {
			return true;
		}
		if ((batchRes == null) && (type == OUTPUT)) {
			return true;
		}

		try {
			switch (type) {
			case URL:
				tempValue = getDataFromString(webRes);
				break;
			case OUTPUT:
				tempValue = getDataFromString(batchRes);
				break;
			default:
				logger.config ("6530015", "Invalid type for counter", txtFuncName, Integer.toString(type), name);
				return false;
			}
			// When the counter goes down, for example after a server restart, the sample is
			// rejected and value keeps the higher reading.
			if ((this.bMustIncrease == true ) && ( this.value > tempValue )) {
				logger.config ("6530017", "Counter decreased", txtFuncName, name, Double.toString(this.value), Double.toString(tempValue));
				return false;
			}
			switch (valueType) {
			case LAST:
			case LASTCPUTIME:
			case LASTPERSEC:
				value = tempValue;
				break;
			case AVR:
				// For AVR, value is a running sum. calcBeforeFlush divides it by count and then
				// clears both.
				value += tempValue;
				count++;
				break;
			default:
				logger.config ("6530016", "Invalid value-type for counter", txtFuncName, Integer.toString(valueType), name);
				return false;
			}
		}
		catch (Exception exp1) {
			logger.severe ("6530018", "Exception in counter", name, exp1);
			return false;
		}
		return true;
	}

	/**
	*Indicating if to save the value in the object inside the files.
	*/
	public boolean needToWrite() {
		return write2file;
	}

	/**
	*Parses the value of the property in the given string.
	*/
	private double getDataFromString(String webOrBatchRes) {
		int startPos = 0;
		int endPos;
		int namePos = webOrBatchRes.indexOf(name, 0);
		if (namePos == -1) {
			// If the name is not found, this counter is not written, and the dummy 1 still goes
			// through setData. write2file stays false until reset.
			write2file = false;
			return 1;
		}
		int newlinePos = webOrBatchRes.indexOf("\n", namePos+name.length());
		if (newlinePos == -1) {
			write2file = false;
			return 1;
		}
		String str = webOrBatchRes.substring(namePos+name.length(),newlinePos);
		str = str.trim();

		if (before != null) {
			// If before is missing from the line, indexOf returns -1, so parsing starts at
			// before.length() - 1.
			startPos = str.indexOf(before) + before.length();
		}
		else {
			startPos = 0;
		}

		if (after != null) {
			 // If after is not found, endPos is -1 and substring throws. setData catches that and
			 // logs a severe error.
			 endPos = str.indexOf(after, startPos);
		}
		else {
			endPos = str.length();
		}

		str = str.substring(startPos, endPos);
		str = str.trim();
		// Text that is not a number throws NumberFormatException, which setData catches.
		Double dblValue = new Double(str);
		return dblValue.doubleValue();
	}

	/**
	*calculate value before writing it to file.
	*/
	public double calcBeforeFlush(long lastFlushTime){
		final String txtFuncName = "StatisticObject::calcBeforeFlush() : ";
		double res = 0;
		
		long i3time = I3Time.getTime ();
		long timePassed = i3time - lastFlushTime;
		
		// check for some pathological cases, e.g. the clock was set backwards.
		if (timePassed < 0) {
			Object[] params = {txtFuncName, Long.toString(i3time), Long.toString(lastFlushTime), Long.toString(this.nStatsOutputInterval)};
			logger.fine ("'%s' : I3Time (%s) is smaller than lastFlushTime (%s). Setting timePassed to '%s'.", params);
			// If the clock went backwards, the configured interval is used as the elapsed time
			// instead.
			timePassed = nStatsOutputInterval;
		}
		
		switch (valueType) {
		case LAST:
			// LAST reports the change since the previous flush, not the raw reading. For example,
			// 150 after 100 gives 50.
			res = value - lastValue;
			if (res < 0) {
				Object[] params = {txtFuncName, this.name, "LAST", Double.toString(value), Double.toString(lastValue)};
				logger.fine ("'%s' : counter '%s' (value type '%s') is negative ('%s' - '%s'). Setting to 0.", params);
				res = 0;
			}
			lastValue = value;
			break;
		case AVR:
			if (count != 0) {
				res = (value*1.0)/(count*1.0);
			}
            else {
				logger.warning ("6530020", "Division by zero", txtFuncName, Double.toString(value), name);
				res = 0;
			}
			value = 0;
			count = 0;
			break;
		case LASTCPUTIME:
			res = value - lastValue;
			if (res < 0) {
				Object[] params = {txtFuncName, this.name, "LASTCPUTIME", Double.toString(value), Double.toString(lastValue)};
				logger.fine ("'%s' : counter '%s' (value type '%s') is negative ('%s' - '%s'). Setting to 0.", params);
				res = 0;
			}
			// CPU time used per elapsed time, as a percentage. For example, a change of 500 over
			// 1000 ms gives 50.
			res = (res/timePassed)*100;
			lastValue = value;
			break;
		case LASTPERSEC:
			res = value - lastValue;
			if (res < 0) {
				Object[] params = {txtFuncName, this.name, "LASTPERSEC", Double.toString(value), Double.toString(lastValue)};
				logger.fine ("'%s' : counter '%s' (value type '%s') is negative ('%s' - '%s'). Setting to 0.", params);
				res = 0;
			}
			// The integer division truncates to whole seconds, so any interval under 1000 ms
			// divides by zero and gives Infinity or NaN. For example, 300 over 60000 ms gives 5
			// per second.
			res = res/(timePassed/1000);
			lastValue = value;
			break;
		default:
			logger.config ("6530016", "Invalid value-type for counter", txtFuncName, Integer.toString(valueType), name);
			res = 0;
		}
		return res;
	}


	/**
	*Reseting the value of the counter.
	*/
	public double reset(){
		// Clearing lastValue means the next LAST-style delta is measured from zero.
		value = 0;
		lastValue = 0;
		count = 0;
		write2file = true;
		return 0;
	}

	/**
	*Returning the value name to which this value needs to be written as.
	*/
	public String getValueNameInFile(){
		final String txtFuncName = "StatisticObject::getValueNameInFile() : ";
		String str = new String();
		switch (valueType) {
			case LAST:
				str = "SumVal";
				break;
			case AVR:
				str = "AvgVal";
				break;
			case LASTCPUTIME:
				str = "AvgVal";
				break;
			case LASTPERSEC:
				str = "AvgVal";
				break;
			default:
				logger.config ("6530016", "Invalid value-type for counter", txtFuncName, Integer.toString(valueType), name);
				str = "";
			}

			return str;
	}

	/**
	*returning the type as a string.
	*/
	public String getValueTypeAsStr() throws Exception{
		if (valueType == LAST) {
			return "LAST";
		}
		else if (valueType == AVR) {
			return "AVR";
		}
		else if (valueType == LASTCPUTIME) {
			return "LASTCPUTIME";
		}
		else if (valueType == LASTPERSEC) {
			return "LASTPERSEC";
		}

		logger.config ("6530016", "Invalid value-type for counter", "getValueTypeAsStr::", Integer.toString(valueType), "unknown");
		return "";
	}

	public String toString() {
		String str = new String("name=" + name + ",");
		str += "name in file=" + nameInFile + ",";
		str += "type="+type + ",";
		str += "valueType="+valueType + ",";
		str += "value="+value + ",";
		str += "lastValue="+lastValue + ",";
		str += "write2file="+write2file + ",";
		str += "before="+before + ",";
		str += "after="+after + ",";
		str += "bMustIncrease="+bMustIncrease + ",";
		return str;
	}

}
