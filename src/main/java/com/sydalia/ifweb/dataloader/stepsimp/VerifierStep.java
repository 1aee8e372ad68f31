/*
 * Validates page-load records and fills in derived values before passing them on. doStep computes
 * the text, wait and rendering periods from the start, text and end time stamps and cuts over-long
 * user defined fields. It then runs an ordered chain of checks that stops at the first failure.
 * The protocol check takes the text before the first colon of the URL through getProtocol and,
 * when it fits maxProtocolLength, writes it into the record's protocol field. A zero instance ID
 * is replaced by defaultInstance whatever the outcome, and the record is added to the output
 * collection only when no check failed.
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
import com.sydalia.shared.util.time.I3Time;

import java.util.Collection;

public class VerifierStep extends AbstractStep {
	/**
	 * Names of the record fields this step reads and writes through the Record getters and
	 * setters; init does not assign them.
	 */
	public String fieldInstanceID = null;
    public String fieldURL = null;
    public String fieldTitle = null;
    public String fieldDomainName = null;
    public String fieldCollectorType = null;
    public String fieldHostIP = null;
    public String fieldStartTime = null;
    public String fieldTextPeriod = null;
    public String fieldWaitPeriod = null;
    public String fieldRenderingPeriod = null;
    public String fieldEndTime = null;
    public String fieldTextTime = null;
    public String fieldUUID = null;
    public String fieldProtocol = null;
    public String fieldUserDefined1 = null;
	public String fieldUserDefined2 = null;
	
    public long maxProtocolLength;
    protected static final long MAX_DOMAIN_NAME_LENGTH = 256;
    protected static final long MAX_TITLE_LENGTH = 1024;
    protected static final long MAX_HOST_IP_LENGTH = 15;
    /**
     * The only collector type values doStep accepts; any other value rejects the record.
     */
    protected static final long WATCH = 3;
    protected static final long WATCH_UNSUPPORTED = 4;
    protected static final long DEFAULT_MAX_UUID_LENGTH = 16;


    
    	
    /**
     * 900,000, the longest wait period (end minus start) that doStep accepts.
     */
    protected static final long MAX_WAIT_PERIOD = 60l*1000l*15l; //fifthteen minutes
    /**
     * 86,400,000; a start time may be at most this far past I3Time.getTime().
     */
    protected static final long DAY_IN_MILLI = 1000l * 60l * 60l * 24l;

    protected static final long DEFAULT_MAX_PROTOCOL_LENGTH = 5;


    protected static final long MAX_USER_DEFINED_LENGTH = 256;
    public long maxUUIDLength;
    public long maxUserDefinedLength;
    /**
     * Instance ID written into records whose instance field is 0; read from default-instance with
     * 1006 as the Conf default.
     */
    protected long defaultInstance;


    /**
     * Reads the instance default and the UUID, protocol and user defined length limits from Conf,
     * falling back to the class constants.
     */
    public void init(Conf conf) {
        super.init(conf);
        this.defaultInstance = conf.getLong("default-instance", 1006);
        this.maxUUIDLength = conf.getLong("max-uuid-length", DEFAULT_MAX_UUID_LENGTH);
        this.maxProtocolLength = conf.getLong("max-protocol-length", DEFAULT_MAX_PROTOCOL_LENGTH);
        this.maxUserDefinedLength = conf.getLong("max-user-defined-length", MAX_USER_DEFINED_LENGTH);
    }

    /**
     * The derived periods are written before any check, so a rejected record still carries them;
     * the error text goes back in the StepStatus.
     */
    public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException {

        StringBuffer sbError = new StringBuffer();
        String tempRes = null;
        // For start 1000, text 1300 and end 1800, the steps below give a text period of 300, a
        // wait period of 800 and a rendering period of 500.
        String url = record.getStringValue(this.fieldURL);
        
        // Derive the record's periods from its time stamps
        // Text period is the time from the start time till the text time
        record.setLongValue(this.fieldTextPeriod, record.getLongValue(this.fieldTextTime) - record.getLongValue(this.fieldStartTime));
        // Wait period is the time from the start time till the end time
        record.setLongValue(this.fieldWaitPeriod, record.getLongValue(this.fieldEndTime) - record.getLongValue(this.fieldStartTime));
        // Rendering period is what remains of the wait period after the text period
        record.setLongValue(this.fieldRenderingPeriod, record.getLongValue(this.fieldWaitPeriod) - record.getLongValue(this.fieldTextPeriod));
        
        // Resize user defined fields if necessary
        if (record.getStringValue(this.fieldUserDefined1).length() > MAX_USER_DEFINED_LENGTH) {
            // Keeps the first 255 characters of a value longer than MAX_USER_DEFINED_LENGTH and
            // logs the edited record as a warning.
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
        
        // Only the first failing check adds a message. Because the wait period is end minus start,
        // an end before the start is reported as a negative wait period before the end time or
        // ordering checks are reached. The start must be positive and no more than one day past
        // I3Time.getTime(), and the text time must lie between start and end.
        if (record.getLongValue(this.fieldCollectorType) != WATCH && 
        	record.getLongValue(this.fieldCollectorType) != WATCH_UNSUPPORTED )
            sbError.append ("Invalid collector type (" + record.getStringValue(this.fieldCollectorType) + ") .\r\n");
        else if (record.getLongValue(this.fieldStartTime) <= 0 )
            sbError.append("Invalide StartTime (" + record.getLongValue(this.fieldStartTime) + ").\r\n" );
        else if	(record.getLongValue(this.fieldStartTime) > (I3Time.getTime()+DAY_IN_MILLI))
            sbError.append("The StartTime is out of bound (In future time).\r\n" );
        else if (record.getLongValue(this.fieldWaitPeriod) < 0)
            sbError.append("Wait Period is negative (Period=" + record.getLongValue(this.fieldWaitPeriod) + ").\r\n" );
        else if (record.getLongValue(this.fieldWaitPeriod) > MAX_WAIT_PERIOD)
            sbError.append("Wait Period is bigger then maximum period allow (Period=" + record.getLongValue(this.fieldWaitPeriod) + ").\r\n" );
        else if (record.getLongValue(this.fieldEndTime) <= 0)
            sbError.append("Invalid End Time, negative or zero (time=" + record.getLongValue(this.fieldEndTime) + ").\r\n" );
        else if (record.getLongValue(this.fieldStartTime) > record.getLongValue(this.fieldTextTime))
            sbError.append("Start time is bigger than Text time.\r\n");
        else if (record.getLongValue(this.fieldTextTime) > record.getLongValue(this.fieldEndTime))
            sbError.append("Text time is bigger than End time.\r\n");
        else if ((tempRes = isURLValid (url)) != null) {
            sbError.append("URL is invalid:" + tempRes + "\r\n");
            tempRes = null;
        }
        else if ((tempRes = isProtocolValid(url, record)) != null) {
            sbError.append("Protocol is invalid." + tempRes + "\r\n");
            tempRes = null;
        }
        else if (record.getStringValue(this.fieldUUID).length() > this.maxUUIDLength) {
            sbError.append("UUID field is out of bounds, Longer than " + this.maxUUIDLength + " (UUID= "  + record.getStringValue(this.fieldUUID) + " Legth= " + record.getStringValue(this.fieldUUID).length() + ")" );
        }
        else if (!StringUtil.validHexaString(record.getStringValue(this.fieldUUID))){
                sbError.append("UUID field is not a valid hexa number (UUID = " + record.getStringValue(this.fieldUUID) + ")");
        }

        // Runs after the checks and whatever their result, so a rejected record also gets the
        // default instance ID.
        if (record.getLongValue(this.fieldInstanceID) == 0) {
            record.setLongValue(this.fieldInstanceID, this.defaultInstance);
        }

        if (sbError.length() == 0)
            recordList.add(record);

        return sbError.length()==0 ? StepStatus.OK : new StepStatus(sbError.toString());
    }

    /**
     * Returns null unless the URL is empty or only whitespace, in which case it returns the error
     * text.
     */
    protected String isURLValid(String url) {
        StringBuffer sbError = new StringBuffer();


        if (url.trim().length() == 0)
            sbError.append("The URL is empty."+"\r\n");
        return (sbError.length() == 0) ? null : sbError.toString();
    }



    protected String isProtocolValid(String url, Record record) {
        StringBuffer sbError = new StringBuffer();
        String protocol = getProtocol(url);

        if (protocol != null && protocol.length() > maxProtocolLength)
        {
           sbError.append("Page protocol is out of bounds, Longer than " + maxProtocolLength + " (Protocol= "  + protocol + " Legth= " + protocol.length() + ")" );
        }
        else {
            record.setStringValue(this.fieldProtocol, protocol);
        }
        return (sbError.length() == 0) ? null : sbError.toString();
    }

    protected String getProtocol(String url) {
        String protocol = "";
        // get the page protocol
        int protEndPos = url.indexOf(":");
        if (protEndPos > 0) {
            protocol = url.substring(0,protEndPos).toLowerCase();
        }
        return protocol;
    }
}
