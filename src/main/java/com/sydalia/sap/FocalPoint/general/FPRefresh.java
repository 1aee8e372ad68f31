package com.sydalia.sap.focalpoint.general;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class update focal point when new instance installed / refreshed.
 */
public class FPRefresh implements ServerClassInterface {
	private static final String SOURCE_INSTALLATION_CODE = "source-installation-code";
	private static final String SOURCE_INSTANCE_NAME = "source-instance-name";
	private static final String SOURCE_INSTANCE_ID = "source-instance-id";
	private static final String SOURCE_SERVER_NAME = "source-server-name";
	private static final String MODE = "mode";
	private static final String INPUT_MODE_INSTALL = "INSTALL";
	private static final String INPUT_MODE_REINSTALL = "REINSTALL";
    private static final String INPUT_CODE_COLLECTOR = "SPCOL";
	private static final String logFileName = FPConstants.PRODUCT + ".focal" + ".refresh";
	private static final String logName = "com.sydalia." + FPConstants.PRODUCT + ".focal" + ".refresh";
	public static final Logger logger = LogService.loadLogger(logName, null, FPConstants.PRODUCT_CODE, "FP", null, null, false, logFileName);
    
	/**
	 * INSTALL_COLLECTOR refreshes only the instance named in the request; UNKNOWN, the default,
	 * refreshes every instance the focal point returns.
	 */
	public enum OperationMode{INSTALL_COLLECTOR,UNKNOWN};
	
	/**
	 * These fields carry request state between methods; updateRegistryForAllInstances overwrites
	 * them row by row, so after it they hold the last row's values.
	 */
	private OperationMode operationMode = OperationMode.UNKNOWN;
	private String server = null;
	private String instance = null;
	private String instanceId = null;
	
	/**
	 * Reads the optional input XML, updates the registry in the chosen mode, and writes a "+"
	 * status block to the caller's output stream.
	 */
	@Override
	public void serverClassFunction(ServerClassDataInterface data)throws Exception{
		if(logger.isLoggerLevelEnabled(Level.FINE)){
			logger.fine("SAP FP got update request");
		}
		try{
			Document inputDoc = data.getXml();
			// With no input document the mode stays UNKNOWN and every instance is refreshed.
			if(inputDoc != null){
				//The input XML document is available, the focal point was updated by one of the SAP collectors
				retrieveInputParameters(inputDoc);	
			}
		} catch(CommunicationException ce){
			if(logger.isLoggerLevelEnabled(Level.FINE)){
	            logger.fine("Cannot retrieve XML from input data.");
			} 	
			// A failed input read is only logged; processing goes on in the default all-instances
			// mode.
			logger.severe(FPConstants.SAP_FP_REFRESH_FAIL_RETRIEVE_INPUT_MSG, ce);
		}
		
		if(logger.isLoggerLevelEnabled(Level.FINE)){
			logger.fine("The FP Refresh operation mode is: " + operationMode);
		}
		
		OutputStream outStream = data.getOutputStream();
		PrintWriter printWriter = new PrintWriter(outStream);
		String failReason = "";
		boolean success = true;
		
		try{
		  switch(operationMode){
		  case INSTALL_COLLECTOR:
			  updateRegistryForInstance();
		      break;
		  default:
			  success = updateRegistryForAllInstances();
		  }
		} catch(PssInternalException pie){
		    //If update of focal point failed, log it and write output specific reason for failure.
			success = false;
		    // Each failure is appended on a new line, so the reason parameter below can span
		    // several lines.
		    failReason += "\n" + pie;
		    logger.severe(FPConstants.SAP_FP_REFRESH_GENERAL_FAILURE_MSG, null, new Object[]{instance, server}, pie);
		}
		
		
		if(success){
		  // The success block reports progress "100 100"; the failure block names the instance and
		  // server, which are null in all-instances mode until a row is read.
		  printWriter.println("+ PROGRESS\n+ 100 100");
		} else {
		  printWriter.println("+ FAIL-RESOURCE");
		  printWriter.println("+ 25700:#SP# #FP# Instance installation / update failed for %instance% on %server% due to:");
		  printWriter.println("+ PARAM instance=" + instance);
		  printWriter.println("+ PARAM server=" + server);
		  printWriter.println("+ PARAM reason=" + failReason);
		}
		// The writer wraps the caller's stream and is flushed but not closed, leaving the stream
		// open for the caller.
		printWriter.flush();
		
		if(logger.isLoggerLevelEnabled(Level.FINE)){
		  logger.fine("SAP FP update request process is finished.");
		} 
        
	}


	/**
	 *  Retrieve the required information from the given input XML document,
	 *  and initialize the class accordingly 
	 *  
	 * @param inputDoc - the given XML document
	 */
	private void retrieveInputParameters(Document inputDoc) {
		if(logger.isLoggerLevelEnabled(Level.FINE)){
			logger.fine("Start reading input xml document.");
		}
		Element root = inputDoc.getRootElement();
		String inputMode = root.getChildText(MODE);
		String installCode = root.getChildText(SOURCE_INSTALLATION_CODE);
		// Only a request from the collector code "SPCOL" in INSTALL or REINSTALL mode switches to
		// single-instance mode; any other input leaves the mode unchanged.
		if (INPUT_CODE_COLLECTOR.equals(installCode))
		{
			if (inputMode.equalsIgnoreCase(INPUT_MODE_INSTALL) || inputMode.equalsIgnoreCase(INPUT_MODE_REINSTALL)){
				operationMode = OperationMode.INSTALL_COLLECTOR;
				server = root.getChildText(SOURCE_SERVER_NAME);
				instance = root.getChildText(SOURCE_INSTANCE_NAME);
				instanceId = root.getChildText(SOURCE_INSTANCE_ID);
			}
		} 
		
		if(logger.isLoggerLevelEnabled(Level.FINE)){
			logger.fine("End reading input xml document.");
		}
	}


	/**
	 *  Update the focal point information for specific instance.
	 *  The instance id, name and server were set by retrieveInputParameters before this method is called.
	 * 
	 * @throws PssInternalException if setting the values in the registry failed.
	 */
	private void updateRegistryForInstance() throws PssInternalException {
		if(logger.isLoggerLevelEnabled(Level.FINE)){
			logger.fine("Start updating registry for instance.");
		}
		
		// With "/" as separator, server "srv1" and instance "ABC" this gives
		// "/registry/instances/sap/srv1/ABC".
		String basicRegistryPath = FPConstants.REGISTRY_PATH + server + FPConstants.pathSep + instance;
		// isBiInstance returns false on any failure, so the flag written below is false whenever
		// the check could not be completed.
		boolean value = new IsBiInstanceChecker().isBiInstance(instanceId, basicRegistryPath, logger);
		String isBIRegistryPath = basicRegistryPath + FPConstants.IS_BI_PROPERTY;
		if (logger.isLoggerLevelEnabled(Level.FINE)) {
			logger.fine("Setting registry property '" + isBIRegistryPath + "' with value '" + value
					+ "'");
		}

		QuickRegistry.setValue(isBIRegistryPath, value);
		
		if(logger.isLoggerLevelEnabled(Level.FINE)){
			logger.fine("End updating registry for instance.");
		}
		
	}


	/**
	 *  Update registry information for all the instances specified in the focal point.
	 * 
	 * @return whether updating all the instances succeeded, if fails for one or more, return non-true value.
	 * @throws PssInternalException
	 */
	private boolean updateRegistryForAllInstances() throws PssInternalException {
		if(logger.isLoggerLevelEnabled(Level.FINE)){
			logger.fine("Start updating registry for all instances.");
		}
		
		boolean allInstancesUpdated = true;
        
        //First get a list of all the instances.
		QueriesBuilder qb = new QueriesBuilder("hsql", false); //$NON-NLS-1$
		qb.addPreDefinedRequest(FPConstants.GET_ALL_SAP_INSTANCES_QUERY, FPConstants.GET_ALL_SAP_INSTANCES_QUERY, null, null, FPConstants.PREDEFINED_QUERIES_FILE, null, null,
				null);
		Element resultElm = qb.sendRequestToFocal().getRootElement();
		// Stops with an exception if the focal point answer carries an error at any level, before
		// the rowset is read.
		XmlAnswer.checkNoErrorAllLevels(resultElm);
		
		//Get the instances and update the registry for each instance.
		List rows = resultElm.getChild(FPConstants.ROWSET).getChildren(FPConstants.ROW);
		Iterator rowIter = rows.iterator();
		// A failure on one row marks the whole run as failed but does not stop the remaining rows
		// from being updated.
		while (rowIter.hasNext()) {
			Element row = (Element) rowIter.next();
			instance = row.getChildText(FPConstants.INSTANCE);
			server = row.getChildText(FPConstants.SERVER);
			instanceId = row.getChildText(FPConstants.INSTANCE_ID);
			
			try{
				updateRegistryForInstance();
			} catch (PssInternalException pie){
				//Failing to update one or more instance raises the flag that it fails for the operation
				//as a whole, but still try to update the other registries.
				allInstancesUpdated = false;
				logger.warning(FPConstants.SAP_FP_REFRESH_GENERAL_FAILURE_MSG, null, new Object[]{instance, server}, pie);
			}
		}
		
		if(logger.isLoggerLevelEnabled(Level.FINE)){
			logger.fine("End updating registry for all instances.");
		}
		
		return allInstancesUpdated;
	}

}
