package com.sydalia.api.pwdataload;

import static com.sydalia.api.pwdataload.DataLoadTags.ALWAYS_RETRY;
import static com.sydalia.api.pwdataload.DataLoadTags.CONTINUE_ON_ERROR;
import static com.sydalia.api.pwdataload.DataLoadTags.DATA_LOAD_FILES;
import static com.sydalia.api.pwdataload.DataLoadTags.FILE_NAME_SEPARATOR;
import static com.sydalia.api.pwdataload.DataLoadTags.NAME;
import static com.sydalia.api.pwdataload.DataLoadTags.PREFIX_FIELDS;
import static com.sydalia.api.pwdataload.DataLoadTags.PRODUCT_LOG_PREFIX;
import static com.sydalia.api.pwdataload.DataLoadTags.PRODUCT_LOG_SUFIX;
import static com.sydalia.api.pwdataload.DataLoadTags.RETRY_AMOUNT;
import static com.sydalia.api.pwdataload.DataLoadTags.USING_STREAM_WRAPPER;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.PersistentJobGroup;
import com.sydalia.shared.util.communication.ServerClassDataInterface;

import java.io.File;
import java.io.OutputStream;
import java.sql.Timestamp;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Base for data load handlers. It reads the shared load settings from configuration and, for each
 * incoming request, builds a job group and runs a CommonDataLoader on it.
 */
public abstract class AbstractDataLoadHandler implements Configurable
{   
    // Data Load constants
    public static final String SQL_QUERY_XML_ELEMENT = "sql-query";
    public static final String META_DATA_XML_ELEMENT = "meta-data";
    public static final String JOB_GROUP_XML_ELEMENT = "job-group";
    public static final String JOB_GROUP_ID_XML_ELEMENT = "job-group-id";
    public static final String PROCESS_ID_XML_ELEMENT = "process-id";
    public static final String JOB_GROUP_START_XML_ELEMENT = "job-group-start";
    public static final String PRODUCT_CODE_XML_ELEMENT = "product-code";
    public static final String INSTANCE_ID_XML_ELEMENT = "instance-id";
    
	/** array of strings indicating request parameters by witch data files will be prefixed */
	protected String[] prefixFieldOrder = null;

	/** file name separator */
	protected String fieldSeparator;
	
    /** The amount to retry the loading */
	protected long retryAmount;
	
    /**
     * if true the loader will continue to load the rest if the data
     * even if one or more parts of it failed. 
     */
    protected boolean continueOnError;
    
    /**
     * when true the loader will always retry loading the data.
     */
    protected boolean alwaysRetry;
	
	/** if true streams will be wrapped */
	protected boolean useStreamWrappers;
	
	/** Initialize the data loading process */
	@Override
	public void init(Conf conf) throws PWDataLoadException
	{
		// The given conf is the data-load root. File-level settings are read from its
		// DATA_LOAD_FILES child.
		Conf pwDataLoadConf = conf;
		useStreamWrappers = pwDataLoadConf.getBoolean( USING_STREAM_WRAPPER, false );
		Conf dataLoadConf = pwDataLoadConf.getConf( DATA_LOAD_FILES );
		// By default, files are prefixed by the request's NAME parameter only.
		prefixFieldOrder = dataLoadConf.getStringArray(PREFIX_FIELDS, NAME);
		fieldSeparator = dataLoadConf.getString(FILE_NAME_SEPARATOR, "_");
		// Zero retries unless configured. Errors continue by default, and always-retry is off by
		// default.
		retryAmount = dataLoadConf.getLong( RETRY_AMOUNT, 0 );
		continueOnError = dataLoadConf.getBoolean( CONTINUE_ON_ERROR, true );
		alwaysRetry = dataLoadConf.getBoolean( ALWAYS_RETRY, false );
		// When no log prefix is configured, the current thread group's name is used. The
		// PRODUCT_LOG_SUFIX is then appended.
		String logContexPrefix = pwDataLoadConf.getString( PRODUCT_LOG_PREFIX, Thread.currentThread().getThreadGroup().getName());
		logContexPrefix = logContexPrefix + PRODUCT_LOG_SUFIX;
	}
	
	/**
	 * init the export process
	 * @param out
	 * @throws PWDataLoadException 
	 */
	protected abstract void initExport(OutputStream out) throws PWDataLoadException;
	
	/**
	 * do the export 
	 * @param filesOut destination directory
	 */
	protected abstract void export(File filesOut) throws PWDataLoadException;
	
	/** receive data */
	protected void recieve(ServerClassDataInterface data) throws Exception
	{   
		JobGroup jobGroup = null;
		// The request XML must carry sql-query/meta-data/job-group. createJobGroupObj walks that
		// path without null checks.
		Document request = data.getXml();
		try
		{
			// Any exception while building the job group or loading is printed and rethrown.
			// Callers of recieve therefore see load failures.
			jobGroup = createJobGroupObj(request.getRootElement());
			CommonDataLoader loader = DataLoaderFactory.produce(true, jobGroup, data);
			loader.runLoadProcess();
		}catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}finally
		{
			// Closing the job group runs whether or not loading succeeded. Its failures are
			// swallowed so they cannot mask the load outcome.
			try
			{
				jobGroup.updateEndTime();
				jobGroup.setFinished();
			}catch (Exception e)
			{}
		}
	}
    
    /**
     * Builds the job group from the meta data of the request.
     */
    private JobGroup createJobGroupObj(Element root) {
        JobGroup jg = null;
        Integer processId = null;
        Integer jobGroupId = null;
        Timestamp jobGroupStart = null;
        
        // Throws NullPointerException if any of sql-query, meta-data or job-group is missing under
        // the root.
        Element jobGroupData = root.getChild(SQL_QUERY_XML_ELEMENT).getChild(META_DATA_XML_ELEMENT).getChild(JOB_GROUP_XML_ELEMENT);
        // Each metadata field is optional. An absent child leaves its value null in the
        // PersistentJobGroup. A present but malformed value throws: NumberFormatException for the
        // ids, IllegalArgumentException for the timestamp.
        String processIdStr = jobGroupData.getChildText(PROCESS_ID_XML_ELEMENT);
        if (processIdStr != null) {
            processId = Integer.valueOf(processIdStr);
        }
        
        String jobGroupIdStr = jobGroupData.getChildText(JOB_GROUP_ID_XML_ELEMENT);
        if (jobGroupIdStr != null) {
            jobGroupId = Integer.valueOf(jobGroupIdStr);
        }
        
        String jobGroupStartStr = jobGroupData.getChildText(JOB_GROUP_START_XML_ELEMENT);
        if (jobGroupStartStr != null) {
            // Timestamp.valueOf expects the JDBC escape format yyyy-[m]m-[d]d hh:mm:ss[.f...].
            jobGroupStart = Timestamp.valueOf(jobGroupStartStr);
        }
        
        jg = new PersistentJobGroup(processId, jobGroupId, jobGroupStart);
        return jg;
    }
}
