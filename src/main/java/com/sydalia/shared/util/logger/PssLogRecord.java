/*
 * Log record carrying the extra data these loggers attach: message id, thread name, "more" text,
 * product data, a common time and a file list. It also provides two lazily cached hash codes used
 * to recognize repeated messages. hashCode covers the message and any thrown stack trace.
 * getFilterGlobalCode also folds in the parameters, so the record must be fully populated before
 * either is first called.
 */
package com.sydalia.shared.util.logger;

import com.javelin.util.logging.LogRecord;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.jdom.Element;

public class PssLogRecord extends LogRecord
{
    /**
     * Default id when the record is built from a plain string rather than a LogResource.
     */
    protected   String messageId          =  "-1";
    protected   boolean useFilter         = true;
    protected   String threadName         = null;
    protected   String moreData           = null;
    protected   ProductDataHolder pdh     = null;
    protected   long   i3commontime;

    /**
     * Zero means not yet computed. A content hash that is itself 0 is simply recomputed on each
     * call.
     */
    private int hashcode = 0;
    private int filterGlobalcode = 0;
    private String fileList;

    private static final String EMPTY_VAL = "";

   	public PssLogRecord(com.javelin.util.logging.Level level, String message) {
   		super(level, message);
   	}

   	public PssLogRecord(com.javelin.util.logging.Level level, LogResource messageConteiner)
    {
        super(level, messageConteiner.getMessage());
        this.messageId = messageConteiner.getID();
    }

    /**
     * Cached on first call, so later changes to the message or the thrown value are not reflected.
     */
    public int hashCode() {
    	if (hashcode==0) {
    		StringBuffer sb = new StringBuffer();
    		if (super.getThrown()!=null) {
    		  sb.append(super.getMessage());
    		  sb.append(super.getThrownStackTrace());
    		} else {
    		  sb.append(super.getMessage());
    		}
    		hashcode = sb.toString().hashCode();
    	}
    	return hashcode;
    }
    
    public void setUseFilter(boolean _useFilter)
    {
        useFilter = _useFilter;
    }

    public boolean useFilter()
    {
        return useFilter;
    }

    public void setFileList(String FileList)
    {
        fileList = FileList;
    }

    /**
     * Never returns null. An unset list reads as an empty string.
     */
    public String getFileList()
    {
        if (fileList!=null)
            return fileList;
        else
            return EMPTY_VAL;
    }


    public void setThreadName(String ThreadName)
    {
        threadName = ThreadName;
    }

    public String getThreadName()
    {
        return threadName;
    }

    public void setMore(String _moreData)
    {
        moreData= _moreData;
    }

    public String getMore()
    {
        return moreData;
    }

    public void setI3commonTime(long i3commonTime)
    {
        i3commontime = i3commonTime;
    }

    public long getI3commonTime()
    {
        return i3commontime;
    }

    /**
     * Sets, rather than adds to, the common time: the record's millis plus the offset. For
     * example, millis 1000 and offset 250 give 1250, whatever the value was before.
     */
    public void addI3commonTimeOffset(long i3commonTimeOffset)
    {
        i3commontime=getMillis()+i3commonTimeOffset;
    }

    public String getMessageID()
    {
        return messageId;
    }

    /**
     * Builds a new holder, so records do not share product data set this way. The other overload
     * stores the caller's instance as given.
     */
    public void setProductDataHolder(String serverName,String localServerName, String productCode, String installationCode , String instanceName, String technologyCode) {
        this.pdh = new ProductDataHolder( serverName ,localServerName , productCode, installationCode , instanceName, technologyCode);
    }
    
    public void setProductDataHolder(ProductDataHolder _pdh) {
        this.pdh = _pdh;
    }
    
    public ProductDataHolder getProductDataHolder()
    {
       return pdh;
    }

    /**
     * Like hashCode, but parameters are included, so the same message with different parameters
     * gives a different code. It is computed once, under the same zero-means-unset rule.
     */
    public int getFilterGlobalCode() {
    	if (filterGlobalcode==0) {
    		StringBuffer sb = new StringBuffer();
    		if (super.getThrown()!=null) {
    		  sb.append(super.getMessage());
    		  sb.append(super.getThrownStackTrace());
    		  addParameters(sb);
    		} else {
    		  sb.append(super.getMessage());
    		  addParameters(sb);
    		}
    		filterGlobalcode = sb.toString().hashCode();
    	}
    	return filterGlobalcode;
    }

    /**
     * Elements are rendered as XML text, Throwables as full stack traces, and anything else
     * through StringBuffer.append, where a null parameter appears as "null".
     */
    private void addParameters(StringBuffer buf) {
    	if (getParameters()==null) return;
		for(int index=0;index<getParameters().length; index++) {
			if (getParameters()[index] instanceof Element)
				buf.append(new XmlPrinter((Element)getParameters()[index]).toString());
			else if (getParameters()[index] instanceof Throwable) {
				StringWriter stringWriter = new StringWriter();
				((Throwable)getParameters()[index]).printStackTrace(new PrintWriter(stringWriter));
				buf.append(stringWriter.toString());
			} else
				buf.append(getParameters()[index]);
		}
    }
}
