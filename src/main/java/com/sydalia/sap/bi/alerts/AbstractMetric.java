package com.sydalia.sap.bi.alerts;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.Execution;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessExecution;
import com.sydalia.sap.bi.BIBusinessLogic.SmartAlert;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.communication.SapBiUtil;
import com.sydalia.sap.bi.rfc.SapInfoService;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.jdom.Element;

/**
 * This class represents a single "Metric" view. it retrieves some entries
 * and prepares a formatted XML that can be displayed in a table.
 */
public abstract class AbstractMetric implements ServerClassInterface
{
	/** Operational server temporary files folder */
	public static final String TMP_FOLDER = "products/sap/focalpoint/bi/smartalert/";
	
	/**
	 * The metric's ID
	 */
	abstract protected String getMetricID();
	
	/**
	 * Fetch the relevant data, according to each metric's specification
	 * @param instanceId	The requested instance ID
	 * @return	ArrayList of the data elements (will be formatted as ROWs in the XML)
	 * @throws SapBiException 
	 */
	abstract protected ArrayList<Element> fetchData(Integer instanceId) throws PssInternalException, SapBiException;

	/**
	 * Main function
	 * @param i_serverClassDataInterface
	 * @throws Exception
	 */
	public void serverClassFunction(ServerClassDataInterface i_serverClassDataInterface)
		throws Exception
	{
		// Any failure below, including a non-numeric instance id from Integer.valueOf, is turned
		// into an error document with code -1 instead of propagating.
		SapBiUtil.logger.fine("Start processing...");

		try
		{
			// retrieve input XML
			org.jdom.Document inputDoc = i_serverClassDataInterface.getXml();
			if(inputDoc == null)
			{
				throw new SapBiException("Failed to retrieve XML from input data.");
			}
			
			// retrieve root element
			org.jdom.Element request = inputDoc.getRootElement();
			if(request == null)
			{
				throw new SapBiException("Illegal input format. Failed to retrieve the request.");
			}
			
			// retrieve "instance" attribute
			String instance = request.getAttributeValue("instance");
			if(instance == null || instance.equals(""))
			{
				throw new SapBiException("Illegal input format. Empty or non-existent instance id.");
			}
			
			SapBiUtil.logger.fine("Process BI alert for instance id: " + instance);
					
			// generate results doc
			i_serverClassDataInterface.putXml(doWork(Integer.valueOf(instance)));
		}
		catch(Exception e)
		{
			SapBiUtil.logger.severe("2330002", e);
			
			// in any case prepare an error doc
			org.jdom.Document respondErrorDoc = new org.jdom.input.SAXBuilder().build("products/sap/focalpoint/bi/resources/SapBiResponse.xml");
			
			// retrieve "error" element
			org.jdom.Element errorElm = respondErrorDoc.getRootElement().getChild("error");
			
			// set error code -1
			errorElm.setText("-1");
			
			// pass the error doc
			i_serverClassDataInterface.putXml(respondErrorDoc);
		}
		
		SapBiUtil.logger.fine("End processing...");
	}
	
	/**
	 * Generate master document representing the current alerts, in the desired format,
	 * according to the metric implementation
	 * @param instance Instance ID
	 * @return The generated master document
	 * @throws PssInternalException 
	 * @throws SapBiException 
	 */
	protected org.jdom.Document doWork(Integer instance) throws PssInternalException, SapBiException
	{
		org.jdom.Element rowsetsElm = new org.jdom.Element("rowsets");
		org.jdom.Element rowsetElm = new org.jdom.Element("rowset");
		// Output shape: rowsets/rowset with the rows, then rowset-info giving the row count and
		// more-rows=false, then error/code=0.
		rowsetElm.setAttribute("id", getMetricID());
		
		// generate results data
		ArrayList<org.jdom.Element> elmList = fetchData(instance);
		
		for(org.jdom.Element elm : elmList)
		{
			rowsetElm.addContent(elm);
		}
		
		// add rowset-info
		org.jdom.Element tmpElm1 = new org.jdom.Element("rowset-info");
		org.jdom.Element tmpElm2 = new org.jdom.Element("affected-rows");
		// The count is taken from the list returned by fetchData, so it matches the rows added
		// above.
		tmpElm2.setText(Integer.toString(elmList.size()));
		tmpElm1.addContent(tmpElm2);
		tmpElm2 = new org.jdom.Element("more-rows");
		tmpElm2.setText("false");
		tmpElm1.addContent(tmpElm2);
		rowsetElm.addContent(tmpElm1);
		
		// add error
		tmpElm1 = new org.jdom.Element("error");
		tmpElm2 = new org.jdom.Element("code");
		tmpElm2.setText("0");
		tmpElm1.addContent(tmpElm2);
		rowsetElm.addContent(tmpElm1);
		
		rowsetsElm.addContent(rowsetElm);
		
		return new org.jdom.Document(rowsetsElm);
	}
	
	/**
	 * Run the SmartAlert, if needed (first time), and save the object to a file in the operational folder
	 * (TMP_FOLDER).
	 * 
	 * @param params	Connection parameters
	 * @param ex		The Process Chain returned from the RFC, which contains all the necessary metadata
	 * @throws SapBiException
	 */
	protected void runSmartAlert(Parameters params, Execution ex) throws SapBiException
	{
		// Check if it was previously saved !
		File folder = new File(TMP_FOLDER);

		// create tmp folder if it doesn't exist yet
		if (!folder.exists()) {
			// mkdir creates only the last directory; its result is not checked, and a failure
			// surfaces later when the file is written.
			folder.mkdir();
		}

		// focus point files have "F" postfix and background have "B" postfix.
		File alertFile = new File(TMP_FOLDER + ex.getLogID() + "-F.ser");

		// previously failed item - no need to re-create it
		if (alertFile.exists()) {
			// A focus file (-F) is kept once written; no later run replaces it, whatever the
			// outcome.
			return;
		}

		// check if previously was a background SmartAlert
		alertFile = new File(TMP_FOLDER + ex.getLogID() + "-B.ser");

		// succeeded and a background SmartAlert already exists - no need to re-create it
		if (ex.isSucceed() && alertFile.exists()) {
			return;
		}

		// if failed now but background smartalert was saved previously -
		// delete it!
		if (!ex.isSucceed() && alertFile.exists()) {
			// A failure supersedes an earlier background alert, so the -B file is removed before a
			// -F file is written.
			alertFile.delete();
		}

		// retrieve the process chain's processes from SAP
		ArrayList<ProcessExecution> peList = SapInfoService.getProcesses(params.getConnectionParams(), ex.getTechnicalName(), ex.getLogID());
				
		// iterate over all processes
		SmartAlert s = null;
		
		for(ProcessExecution pe : peList)
		{
			// Only LOADING processes are tested, and only those that failed or succeeded with
			// status "A".
			if (!pe.getType().equals("LOADING")
					|| (pe.isSucceed() && !String.valueOf(pe.getStatus()).equals("A"))) {
				continue;
			}
			
			if(s == null)
			{
				// Created lazily so that no file is written when no process qualifies.
				s = new SmartAlert(params.getSapSID(), ex.getTechnicalName(), ex.getLogID());
			}
			
			s.runTests(pe.getVariant(), pe.getInstance());
		}
		
		// no processes ran any tests
		if (s == null) {
			return;
		}
		
		// focus point files have "F" postfix and background have "B" postfix.		
		String newFile = ""; 

		if (!ex.isSucceed()) {
			// The file suffix follows the chain's current outcome: -F for failed, -B for
			// succeeded.
			newFile = TMP_FOLDER + ex.getLogID() + "-F.ser";
		}
		else {			
			newFile = TMP_FOLDER + ex.getLogID() + "-B.ser";
		}
		
		// Serialize data object
		try {
			FileOutputStream fos = new FileOutputStream(newFile);
			// The SmartAlert object is written with Java serialization, so SmartAlert must be
			// Serializable or writeObject fails here.
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(s);
			oos.close();
			fos.close();
		}
		catch (Exception e) {
			throw new SapBiException("Unable to save SmartAlert object to file", e);
		}
	}
}
