/*
 * Sends one load request for a scheduled alarm to an installation and records the outcome in a job
 * history entry. The constructor can build the request parameters by instantiating a
 * GeneralLoadParams class by name. runTask then calls sendRequests, which sends the parameters and
 * judges the reply, either through LoadHandler or through checkResultSet and checkErrorElement,
 * then marks the job finished or failed. getJhId and getAllEndedOk expose the result after a run.
 */
package com.sydalia.pw.scheduler;

import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.loader.LoadHandler;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * this class is used to send "load" tasks from the scheduler to the loader. <BR>
 * Specified params can be sent too. <BR>
 */
public class GeneralLoadReq extends DisposableTask {
	private Logger logger = LogService.loadLogger("com.sydalia.pw.scheduler", null, "PW", "FP", null, null, false, null, InstanceServersController.getInstance());
	private final int installId;  
	private final int m_instanceId;
	private Element m_params = null;
	/**
	 * Holds the id of the job created in sendRequests, replaced by the loader's worst job history
	 * id when the reply goes to LoadHandler.
	 */
	private long jhId = 0;
	private boolean isAllEndedOk = false;
    /**
     * Every job history entry this task writes comes from this group; the superclass receives null
     * instead.
     */
    private JobGroup m_localJobGroup = null;
    private final Connection m_conn;
	private final String m_loaderMessageCode;
	private final boolean m_sendToLoader;
	// use for ConnectionTimeout parameter
	private int m_timeout = -1;


	public GeneralLoadReq(Connection conn, String loaderMessageCode, String installationId, String instanceId,
			String className, boolean sendToLoader, Element rowElement, JobGroup jobGroup, int alarmId,
			String threadGroup, int timeout) throws Exception {

		super(alarmId, threadGroup, null);
		// Both ids must be numeric strings; otherwise Integer.parseInt throws and the task is
		// never built.
		installId = Integer.parseInt(installationId);
		m_instanceId = Integer.parseInt(instanceId);
		m_conn=conn;
        m_localJobGroup = jobGroup;
		m_sendToLoader=sendToLoader;
		m_loaderMessageCode = loaderMessageCode;
		m_timeout = timeout;
		// invoke specified class and get parameters for the task:
		if ((className != null) && (!className.equals("NO_CLASS"))) {
			// The named class needs a public constructor taking one int, which receives the alarm
			// id, and must implement GeneralLoadParams; otherwise reflection or the cast throws
			// out of this constructor.
			@SuppressWarnings("unchecked")
			Class paramsClass = Class.forName(className);
			Object[] funcParams =  {new Integer(alarmId)};
			Class[] paramTypes = {int.class};
			Constructor cons = paramsClass.getConstructor(paramTypes);
			Object neededInstance = cons.newInstance(funcParams);
			GeneralLoadParams paramsInstance = (GeneralLoadParams) neededInstance;
			m_params = paramsInstance.getParameters(conn,rowElement);
		}
	}

	public void runTask() {
		try {
			sendRequests (m_params, installId);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "2000029", null, null, e);
		}
	}
	
	/**
	 * send request to the given installation and record the result
	 * in a job history entry.
	 */  
	private void sendRequests (Element params, int installationId) throws SQLException, PssInternalException {
		ClientData data = null;
		Document doc = null;
		String errorMsg = new String();
		if (params == null){
			params = new Element("Empty");
		}
		// JDOM rejects a root element that already has a parent, so the parameters must be a
		// detached element.
		doc = new Document( params);
		data = new ClientData(doc);
		JobHistory jh = m_localJobGroup.getNewJobHistory(m_instanceId,"PRODUCT REQUEST", "LOAD");
		jhId = jh.getJobId();
		try {
			logger.fine("sending request to install: " + installationId + " in alaram " + m_alarmId+"~The process parameters: "+(new XMLOutputter().outputString(params)));
			ClientRequestor requestor = new ClientRequestor( m_loaderMessageCode, "/install_id/" + installationId);
			requestor.setDirect(true);
			// A timeout of -1 keeps the requestor's default. Otherwise the connection's check time
			// is the timeout divided by 3,600,000 in integer arithmetic, so 7,200,000 gives 2 and
			// anything below 3,600,000 gives 0. m_conn must be a ConnectionTimestamp for the cast.
			if (m_timeout > -1) {
				requestor.setTimeout(m_timeout);
				// Set timeout on via connection to connection pool
				((ConnectionTimestamp)m_conn).setCheckTime(m_timeout/3600000);
			}
			ClientData resp = requestor.sendAndReceive(data);
			LoadHandler handler = null;
			// if sending the input stream to loader
			if (m_sendToLoader){
				String productCode = null;
				try
				{
					productCode = Scheduler.getAlarmProductCode(m_alarmId);
				}
				catch (Exception ex)
				{
					logger.log(Level.WARNING, "2000030", null, null, ex);
					productCode = null;
				}
				handler = new LoadHandler(resp.getReturnedInputStream(), new ByteArrayOutputStream(), m_instanceId, productCode, null, "", m_localJobGroup, false);
				jhId = handler.getWorstJobHistoryId();
				isAllEndedOk = handler.isAllEndedOk();
			}
			else{
				// A null result from checkResultSet means success.
				errorMsg = checkResultSet (resp);
				isAllEndedOk = errorMsg == null;
			}
			if ( isAllEndedOk ) {
				jh.finishJob();
			}else{
			    	if (errorMsg != null && !errorMsg.equals(""))
					jh.updateJobFailed(errorMsg);
				else 
					jh.updateJobFailed("Process failed check the process log for errors.");
			}
			resp.getReturnedInputStream().close();
			logger.finer("alarm: " + m_alarmId + " on install: " + installationId + " ended with: isAllEndedOk="
						+ isAllEndedOk + " ,jhId=" + jhId + " ,error: "+errorMsg);
		} catch (Exception e) {
			// A failure anywhere above, including the job history calls, marks the job failed with
			// the exception message, commits m_conn and rethrows as InfraException, which runTask
			// logs.
			jh.updateJobFailed(e.getMessage());
				isAllEndedOk = false;
			m_conn.commit();
			throw new InfraException(e, "send failed");
		}
	}


	/**
	 * Returns null when the root is rowsets and neither the root nor any rowset child has a
	 * non-zero error code; otherwise it returns the first error message found in that order. An
	 * exception, such as an error element without a code, is logged and its message returned
	 * instead.
	 */
	private String checkResultSet (ClientData resp) {
		String errorMsg = null; 
		try {
			errorMsg = null; 
			Document xmlDoc = resp.getReturnedXml();
			if (xmlDoc == null) {
				 InputStream is = resp.getReturnedInputStream();
		         SAXBuilder builder = new SAXBuilder();
                   xmlDoc = builder.build(is);
			}
			Element rootElement = xmlDoc.getRootElement();		   
			if (!rootElement.getName().equals("rowsets")) {		   
                errorMsg = "The root element of the result XML document is not <rowsets>"; 
				  return errorMsg;
		   }
		   errorMsg = checkErrorElement (rootElement);
		   if (errorMsg != null)
			   return errorMsg;
		   Element rowsetElement;
		   Iterator<Element> rowsets = XmlUtility.getChildren(rootElement, "rowset").iterator();
		   while (rowsets.hasNext()) {
			   rowsetElement = rowsets.next();
			   errorMsg = checkErrorElement (rowsetElement);
			   if (errorMsg != null)
				   return errorMsg;
		   } 
		} catch (Exception e) {
			logger.log(Level.SEVERE, "2000032", null, null, e);
			return e.getMessage();		  
		} 
		return errorMsg;		  
	}


	/**
	 * An element without an error child, or whose code text is exactly 0, passes with null. Code 5
	 * with description bad gives Error: Code = 5 Description = bad, and since the comparison is on
	 * text, 00 also counts as an error.
	 */
	private String checkErrorElement (Element element) throws Exception {
		String code, desc, errorMsg;
   Element errElement = element.getChild("error");
	   if (errElement == null)
		   return null;
	   code = errElement.getChildText("code");
	   if (code == null) 
           throw new Exception("No <code> Element in the <code> Element");		   
	   if (!code.equals("0")) {
		   errorMsg = new String("Error: Code = " + code);
		   desc = errElement.getChildText("description");
		   if (desc != null)
			   errorMsg += (" Description = " + desc);
		   return errorMsg;
	   }
	   return null;
	}


	/**
	 * @return Value of jhId.
	 */
	public long getJhId() {
		return jhId;
	}
	
	/**
	 * @return true if both process and load ended succesfull
	 */
	public boolean getAllEndedOk(){
		return isAllEndedOk;
	}
}
