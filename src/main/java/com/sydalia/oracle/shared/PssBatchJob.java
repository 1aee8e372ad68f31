/*
 * Base for batch jobs run as server requests: serverClassFunction reads host, SID, database and
 * instance from the request XML, switches to a per-instance batch logger, then hands the output
 * stream to the subclass's executeLogic. Failures are recorded in errorCode and errorMessageText
 * instead of being thrown. When an error is set, or the job does not load to PW, a rowsets
 * response with an error element is written, through the LoadBuilder if one was created and
 * otherwise as plain XML. Request statistics are recorded at the end when either statistics format
 * is enabled.
 */
package com.sydalia.oracle.shared;

import com.sydalia.db.shared.FpRequestDescriptor;
import com.sydalia.db.shared.FpServerStatistics;
import com.sydalia.db.shared.StatsBreakdown;
import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Properties;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public abstract class PssBatchJob implements ServerClassInterface
{

	// a constant, set by every batch job
	private final String batchJobName;
	/**
	 * Picks the batch logger in readInpParams.
	 */
	private final String batchLogSuffix;
	/**
	 * When true and no error occurred, nothing is written here after executeLogic, so the subclass
	 * owns the whole response.
	 */
	private final boolean loadToPw; 

	
	// error state reported back in the response
	protected int errorCode = 0;
	protected String errorMessageText = "";
	
	/**
	 * lbCreated, not a non-null lb, decides whether the error goes through the LoadBuilder; setLB
	 * leaves the flag unchanged, so whoever creates lb must also set it.
	 */
	protected LoadBuilder lb = null;
	protected boolean lbCreated = false;
	
	/**
	 * Taken at construction, so the recorded statistics measure from object creation, not from the
	 * start of serverClassFunction.
	 */
	protected final long startTimeMillis;

	// parameters read from the input document
	protected String hostName = null;
	protected String sid = null;
	protected String databaseId = null;
	protected String instanceId = null; 
	/**
	 * Stays the main logger until readInpParams has validated the parameters.
	 */
	protected Logger myLogger = PssOracleFpLoggers.mainLogger;
	protected Properties additionalProperties = null;
		
		
	protected PssBatchJob(String batchJobName, boolean loadToPw)
	{
		this.batchJobName = batchJobName;
		this.loadToPw = loadToPw;
		startTimeMillis = System.currentTimeMillis();
		// Drops the first eight characters, so a name such as "PssBatchExplain" gives "Explain"; a
		// name shorter than eight characters throws here.
		batchLogSuffix = batchJobName.substring(8);
	}
	
	public void serverClassFunction(ServerClassDataInterface myData)
	{
		myLogger.fine("Started");
		OutputStream os = null;
		try
		{
			// get input and output streams
			Document inpDoc = myData.getXml();
			os = myData.getOutputStream();

			if (os == null)
			{
				myLogger.warning("5000961", "Batch Job Error, reason [%s]. See #product-OR# #installation-FP# log files for more information.", new Object[] {"Cannot write to output!"} );
				// This early return skips both the error response and the statistics.
				return;
			}
			// read input parameters
			readInpParams(inpDoc);
			// execute logic of specific batch job
			if (errorCode == 0)
			{
				// Skipped when readInpParams found a missing parameter, so the error response
				// below is written instead.
				executeLogic(os);
			}
		}
		catch (CommunicationException ce)
		{
			myLogger.warning("5000961", "Batch Job Error, reason [%s]. See #product-OR# #installation-FP# log files for more information.", new Object[] {"Communication Error"}, ce );
			// Returns after recording statistics, without writing any error response.
			if (FpServerStatistics.isSumFormatEnabled() || FpServerStatistics.isXMLFormatEnabled())
			{
				FpRequestDescriptor rd = new FpRequestDescriptor(batchJobName);
				ArrayList requestsDescriptors = new ArrayList();
				requestsDescriptors.add(rd); 
				FpServerStatistics.setStatistics("PssBatchJob.java", requestsDescriptors, 
													startTimeMillis, StatsBreakdown.get());
				StatsBreakdown.clear();
			}
			return;
		}

		catch (Exception e)
		{
			// A code the subclass set before throwing is kept; only an exception with no prior
			// error becomes an internal error.
			if (errorCode == 0)
			{
				SharedUtilities.reportUnexpectedException(myLogger, e);
				errorCode = InspectConstants.ERR_INTERNAL_ERROR;
				errorMessageText = "ERROR: Batch Job Internal Error";
			}
		}

		// Output happens for non-PW jobs whatever the outcome, and for PW jobs only when errorCode
		// is non-zero.
		if (!loadToPw || errorCode != 0)
		{

			PrintStream ps = new PrintStream(os);

			Element rowsetsElement = new Element("rowsets");
			Attribute connectionPool = new Attribute("connection-pool", "pw");
			rowsetsElement.setAttribute(connectionPool);	

			Element errorElement = XmlErrorElement.getErrorElement(errorCode, errorMessageText);
			rowsetsElement.addContent(errorElement); 

			if (lbCreated)
			{
				try
				{
					lb.addErrorToResponse(errorCode, errorMessageText);
					lb.flushStream();
				}
				catch(IOException ioe)
				{
					myLogger.warning("5000961", "Batch Job Error, reason [%s]. See #product-OR# #installation-FP# log files for more information.", new Object[] {"Unable to close stream with error to PW, errorCode=" + errorCode + ", errorMessageText=" + errorMessageText }, ioe);
				}
			}
			else
			{
				XmlUtilities.outputXmlStreamElement(ps, rowsetsElement);
			}

		}

		// Runs on both success and error paths; StatsBreakdown is cleared after each recording.
		if (FpServerStatistics.isSumFormatEnabled() || FpServerStatistics.isXMLFormatEnabled())
		{
			FpRequestDescriptor rd = new FpRequestDescriptor(batchJobName);
			ArrayList requestsDescriptors = new ArrayList();
			requestsDescriptors.add(rd); 
			FpServerStatistics.setStatistics("PssBatchJob.java", requestsDescriptors, 
												startTimeMillis, StatsBreakdown.get());
			StatsBreakdown.clear();
		}

		myLogger.fine("Finished");
	}

	private void readInpParams(Document inpDoc)
	{
		Element rootElement = inpDoc.getRootElement();
	
		// getChild returns null for a missing element, so getText throws; the exception is caught
		// in serverClassFunction and reported as an internal error.
		hostName = rootElement.getChild("host-name").getText();
	
		sid = rootElement.getChild("sid-name").getText();

		databaseId = rootElement.getChild("instance-name").getText();

		instanceId = rootElement.getChild("instance-id").getText();	
	
		// All four values are required; on failure executeLogic is skipped and the logger is not
		// switched.
		if ((hostName==null) || (sid == null) ||	(instanceId== null)	|| (databaseId== null))
		{
			errorCode = InspectConstants.ERR_TUNER_BATCH_PARAMS;
			errorMessageText = "ERROR: one or more of the parameters are null, sid(" + sid + ") host (" + hostName + ") database id (" + (databaseId) + ") instance id (" + (instanceId) + ")";
			return;
		}
	
		myLogger = PssOracleFpLoggers.getBatchLogger(hostName, sid, batchLogSuffix);

		myLogger.fine("Parameters for batch job " + batchJobName + ": hostName=" + hostName + ", " +
									"sid=" + sid + ", " +
									 "databaseId=" + databaseId + ", " +
									 "instanceId=" + instanceId);
		// read additional parameter specific to batch job
		readAdditionalInputProperties(rootElement);
		// Null when the subclass reads no additional properties, so an empty string is logged.
		String additionalPropertiesStr = (additionalProperties==null) ? "" : additionalProperties.toString(); 
		myLogger.fine("Additional properties for batch job " + batchJobName + " and instance " + 
									instanceId + ": " + additionalPropertiesStr);
	}

	// read additional parameters specific to batch job into 'additionalProperties'
	protected void readAdditionalInputProperties(Element rootElement)
	{
		// Subclasses override this to fill additionalProperties from the request root element.
		return;
	}

	protected static String getPoolName(String hostName, String Sid)
	{
		// Example: host "db1" and SID "ORCL" give "ORCL-db1".
		return Sid + '-' + hostName;	
	}

	// execute logic of the specific batch job
	protected abstract void executeLogic(OutputStream os) throws Exception;

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}
	
	public void setSid(String sid)
	{
		this.sid = sid;
	}
	
	public void setInstanceId(String instanceId)
	{
		this.instanceId = instanceId;
	}
	
	public void setAdditionalPropertiesStr(Properties additionalProperties)
	{
		this.additionalProperties = additionalProperties;
	}
	
	public void setMyLogger(Logger myLogger)
	{
		this.myLogger = myLogger;
	}
	
	public void setLB(LoadBuilder lb)
	{
		this.lb = lb;
	}
}
