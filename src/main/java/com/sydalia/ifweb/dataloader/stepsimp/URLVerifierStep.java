/*
 * Checks and repairs server-side URL request records one at a time. doStep first fills a missing
 * start time, end time or server period from the values that are present and cuts over-long user
 * defined fields. It then runs an ordered chain of checks that stops at the first failure, with
 * the URL and protocol checks done by isURLValid and isProtocolValid, which return null on success
 * or an error text. A passing record is added to the output collection; a failing one is left out
 * and its error text is returned in the StepStatus.
 */
package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.utilities.LoggerContextInterface;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.StringUtil;

import java.util.Collection;

public class URLVerifierStep extends AbstractStep {

    /**
     * Names of the record fields this step reads and writes through the Record getters and
     * setters; init does not assign them.
     */
    public String fieldStartTime = null;
    public String fieldEndTime = null;
    public String fieldSCURL = null;
    public String fieldHttpStatus = null;
    public String fieldByteCount = null;
    public String fieldServerPeriod = null;
    public String fieldSCProtocol = null;
    public String fieldUUID = null;
    public String fieldUserDefined1 = null;
    public String fieldUserDefined2 = null;
    /**
     * Longest server period accepted by doStep, in the same unit as the time stamps since the
     * period is end minus start; DEFAULT_MAX_SERVER_PERIOD unless configured.
     */
    public long maxServerPeriod;
    public long maxURLLength;
    public long maxProtocolLength;
    public long maxUUIDLength;
    public long maxUserDefinedLength;
    // Fail record with zero value field (start time)
    public boolean failZeroStarttime;
    /**
     * When true, a null or blank protocol passes isProtocolValid instead of failing as empty.
     */
    public boolean isEmptyProtocolAllowed;

    protected static final long DEFAULT_MAX_SERVER_PERIOD = 60l*1000l*15l; //fifteen minutes
    protected static final long DAY_IN_MILLI = 1000l * 60l * 60l * 24l;


    protected static final long DEFAULT_MAX_PROTOCOL_LENGTH = 5;

    protected static final long DEFAULT_MAX_UUID_LENGTH = 16;
    
    protected static final long MAX_USER_DEFINED_LENGTH = 256;

    
    protected static final boolean DEFAULT_FAIL_ZERO_STARTTIME = true;

    protected static final boolean DEFAULT_EMPTY_PROTOCOL_ALLOWED = false;


    /**
     * Reads the period and length limits and both flags from Conf, with the class constants as
     * defaults.
     */
    public void init(Conf conf) {
        super.init(conf);
        this.maxServerPeriod = conf.getLong("max-server-period", DEFAULT_MAX_SERVER_PERIOD);
        this.failZeroStarttime = conf.getBoolean("fail-zero-starttime", DEFAULT_FAIL_ZERO_STARTTIME);
        this.maxProtocolLength = conf.getLong("max-protocol-length", DEFAULT_MAX_PROTOCOL_LENGTH);
        this.maxUUIDLength = conf.getLong("max-uuid-length", DEFAULT_MAX_UUID_LENGTH);
        this.isEmptyProtocolAllowed = conf.getBoolean("empty-protocol-allowed", DEFAULT_EMPTY_PROTOCOL_ALLOWED);
        this.maxUserDefinedLength = conf.getLong("max-user-defined-length", MAX_USER_DEFINED_LENGTH);
        
    }

    /**
     * Repairs and then validates one record, adding it to recordList only when no check fails.
     */
    public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException {

        StringBuffer sbError = new StringBuffer();
        String tempRes = null;

		//Set missing time stamps from the ones that are present
		if ((record.getLongValue(this.fieldStartTime) == 0) && (record.getLongValue(this.fieldEndTime) > 0) && !this.failZeroStarttime)
			record.setLongValue(this.fieldStartTime, record.getLongValue(this.fieldEndTime));

		// An end time of -1 is rebuilt as start plus server period, e.g. start 1000 and period 250
		// give end 1250. This runs before the period repair, so if both are -1 the end becomes
		// start-1, the period stays -1 and the record later fails as negative.
		if ((record.getLongValue(this.fieldEndTime) == -1) && (record.getLongValue(this.fieldStartTime) > 0))
			record.setLongValue(this.fieldEndTime, record.getLongValue(this.fieldStartTime)+record.getLongValue(this.fieldServerPeriod));
			
		// A period of -1 is rebuilt as end minus start, e.g. start 1000 and end 1250 give 250.
		if (record.getLongValue(this.fieldServerPeriod) == -1)
			record.setLongValue(this.fieldServerPeriod, record.getLongValue(this.fieldEndTime)-record.getLongValue(this.fieldStartTime));
			
        // Resize user defined fields if necessary
		if (record.getStringValue(this.fieldUserDefined1).length() > MAX_USER_DEFINED_LENGTH) {
		    // Keeps the first 255 characters once the value is longer than
		    // MAX_USER_DEFINED_LENGTH, e.g. a 300-character value becomes 255 characters, and the
		    // warning logs the edited record.
		    record.setStringValue(this.fieldUserDefined1, record.getStringValue(this.fieldUserDefined1).substring(0,255));
		    Logger.trace(LoggerContextInterface.DATALOADER_CONTEXT, Logger.WARNING,
		            "User defined 1 field was shortened since it was longer than " 
		            + MAX_USER_DEFINED_LENGTH + " characters."
		            +"\r\nEdited record: " + record);
		    
		}
        if (record.getStringValue(this.fieldUserDefined2).length() > MAX_USER_DEFINED_LENGTH) {
            record.setStringValue(this.fieldUserDefined2, record.getStringValue(this.fieldUserDefined2).substring(0,255));
            Logger.trace(LoggerContextInterface.DATALOADER_CONTEXT, Logger.WARNING,
                    "User defined 2 field was shortened since it was longer than " 
                    + MAX_USER_DEFINED_LENGTH + " characters."
                    +"\r\nEdited record: " + record);
            
        }

		// Only the first failing check adds a message. When failZeroStarttime is false, a zero
		// start with a positive end was already replaced by the end time above, so this branch
		// only fires when the flag is true; a zero start with a non-positive end falls to the next
		// branch. The HTTP status passes when it is 0 or within 100 to 599, so 99 or 600 fails.
		if ((record.getLongValue(this.fieldStartTime) == 0) && (record.getLongValue(this.fieldEndTime) > 0) && this.failZeroStarttime)
			sbError.append("Invalide StartTime (start time=0).\r\n" );
        else if (record.getLongValue(this.fieldStartTime) <= 0)
			sbError.append("Invalide StartTime (" + record.getLongValue(this.fieldStartTime) + ").\r\n" );
         else if (record.getLongValue(this.fieldEndTime) <= 0)
            sbError.append("Invalid End Time, negative or zero (time=" + record.getLongValue(this.fieldEndTime) + ").\r\n" );
            else if (record.getLongValue(this.fieldServerPeriod) < 0)
            sbError.append("Server Period is negative (Period=" + record.getLongValue(this.fieldServerPeriod) + ").\r\n" );
            else if (record.getLongValue(this.fieldServerPeriod) > this.maxServerPeriod)
            sbError.append("Server Period is bigger than maximum period allowed (Period=" + record.getLongValue(this.fieldServerPeriod) + ").\r\n" );
            else if ((tempRes = isURLValid (record.getStringValue(this.fieldSCURL))) != null) {
                // tempRes holds the error text that the helper call returned in the condition.
                sbError.append("URL is invalid:" + tempRes + "\r\n");
                tempRes = null;
            }
            else if (!((record.getLongValue(this.fieldHttpStatus) >= 100 && 
            		record.getLongValue(this.fieldHttpStatus) <= 599) || 
            		record.getLongValue(this.fieldHttpStatus) == 0))
                 sbError.append("HTTP status invalid (HTTP Status=" + record.getLongValue(this.fieldHttpStatus) + ")\r\n");
                 else if (record.getDoubleValue(this.fieldByteCount) < 0)
            sbError.append("Byte count is invalid (Byte count = " + record.getDoubleValue(this.fieldByteCount)+ ")\r\n");
            else if ((tempRes = isProtocolValid(record.getStringValue(this.fieldSCProtocol))) != null){
            	sbError.append("URL protocol is invalid. ");
            	sbError.append(tempRes);
            }
            else if (record.getStringValue(this.fieldUUID).length() > this.maxUUIDLength) {
                // Length is checked before the hex check, so a value longer than maxUUIDLength, 16
                // by default, reports the length error even if it is also not hexadecimal.
                sbError.append("UUID field is out of bounds, Longer than " + this.maxUUIDLength + " (UUID= "  + record.getStringValue(this.fieldUUID) + " Legth= " + record.getStringValue(this.fieldUUID).length() + ")" );
            }
            else if (!StringUtil.validHexaString(record.getStringValue(this.fieldUUID))){
                sbError.append("UUID field is not a valid hexa number (UUID = " + record.getStringValue(this.fieldUUID) + ")");
            }

        if (sbError.length() == 0)
            recordList.add(record);

        return sbError.length()==0 ? StepStatus.OK : new StepStatus(sbError.toString());
    }

    /**
     * Returns null for a URL with visible characters and an error text for one that is empty or
     * only whitespace; no other form check is made.
     */
    protected String isURLValid(String url) {
        StringBuffer sbError = new StringBuffer();


        if (url.trim().length() == 0)
            sbError.append("The URL is empty."+"\r\n");
        return (sbError.length() == 0) ? null : sbError.toString();
    }
    /**
     * A null or blank protocol fails at once unless isEmptyProtocolAllowed is set. Otherwise a
     * non-null value longer than maxProtocolLength fails, measured before trimming; e.g. with the
     * default 5, https passes and a six-character value fails.
     */
    protected String isProtocolValid(String protocol) {

          StringBuffer sbError = new StringBuffer();
        
	if ((protocol == null || protocol.trim().length() == 0) && !this.isEmptyProtocolAllowed)
	{
                sbError.append ("Protocol is empty!"+"\r\n");
                return sbError.toString();
	}

        if (protocol != null && protocol.length() > maxProtocolLength)
        {
           sbError.append("URL protocol is out of bounds, Longer than " + maxProtocolLength + " (Protocol= "  + protocol + " Legth= " + protocol.length() + ")" );
        }
        return (sbError.length() == 0) ? null : sbError.toString();
    }

    /**
     * Returns true only if every character passes StringUtil.validHexaChar; an empty string
     * returns true.
     */
    protected boolean isUUIDValid(String UUID) {
        for (int i = 0; i < UUID.length(); i++)
          if (!StringUtil.validHexaChar(UUID.charAt(i)))
            return false;
          return true;
    }
}
