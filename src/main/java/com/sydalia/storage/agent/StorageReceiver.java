/*
 * Handles the agent's incoming requests: serverClassFunction matches the request's string form
 * against seven command names and hands each to its own branch. A reply goes back either as XML
 * rowsets with an error code and description (sendResponse) or as the fixed progress text
 * (sendStreamResponse); both first drain what is left of the request input. The update-instances,
 * maintenance and force-mapping branches reply before they do their work, so the reply says
 * nothing about the outcome. Take-charge merges the received unit lists with the sampled arrays,
 * starts and stops sampling through ArraysManager, and writes the merged list back into the stored
 * settings.
 */
package com.sydalia.storage.agent;

import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.agents.Agent;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.storage.agent.adaptors.DBRsponse.EmptyRow;
import com.sydalia.storage.agent.adaptors.DBRsponse.InstanceRow;
import com.sydalia.storage.agent.adaptors.DBRsponse.RXIoReportRow;
import com.sydalia.storage.agent.adaptors.DBRsponse.RowAPI;
import com.sydalia.storage.agent.adaptors.DBRsponse.RowSet;
import com.sydalia.storage.agent.adaptors.DBRsponse.Rowsets;
import com.sydalia.storage.agent.adaptors.PreciseDBPWAdaptor;
import com.sydalia.storage.agent.adaptors.requests.PreciseDBQBAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.PreciseDBAdaptorResponse;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.logger.AspectLogger.LoggerType;
import com.sydalia.storage.agent.logger.AspectLogger.ModuleLoggerIdentifier;
import com.sydalia.storage.agent.managers.AdaptorsManager;
import com.sydalia.storage.agent.managers.ArraysManager;
import com.sydalia.storage.agent.managers.FilesManager;
import com.sydalia.storage.agent.managers.FilesManagerNotificationsAPI;
import com.sydalia.storage.agent.managers.PriorityManager;
import com.sydalia.storage.agent.managers.PriorityManagerAPI;
import com.sydalia.storage.agent.managers.SettingsManager;
import com.sydalia.storage.agent.managers.StorageExtensionManager;
import com.sydalia.storage.agent.managers.TasksManager;
import com.sydalia.storage.agent.managers.TasksManagerAPI;
import com.sydalia.storage.agent.repository.ArraysDataRepositoryAPI;
import com.sydalia.storage.agent.repository.DataRepositoryManager;
import com.sydalia.storage.agent.repository.objects.Array;
import com.sydalia.storage.agent.repository.objects.ArrayId;
import com.sydalia.storage.agent.repository.objects.FileId;
import com.sydalia.storage.agent.repository.objects.InstanceId;
import com.sydalia.storage.agent.tasks.TaskKey;
import com.sydalia.storage.agent.util.CommunicationUtil;
import com.sydalia.storage.agent.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Storage's agent Class receiver of Http requests<br>
 * We listen for these requests:<br>
 * -Stop agent<br>
 * -Take charge of storage units<br>
 * -Unidentified io report of RX<br>
 * -Update instances<br>
 * -Run maintenance task<br>
 * -Force file mapping<br>
 * -Restart instances<br>
 */

public class StorageReceiver implements ServerClassInterface {
    
    /**
     * Command names are compared by exact, case-sensitive equals against
     * requestArgument.toString(). A name that matches none falls through every branch, and then no
     * reply is written.
     */
    public final String STOP_AGENT = "st-stop";
    
    private final String TAKE_CHARGE_ID = "st-unit-take-charge";
    
    private final String STORAGE_UNIDENTIFIED_IO = "st-unidentified-io";
    
    private final String RESTART_INSTANCES = "st-restart-instances";
    
    private final String UPDATE_INSTANCES = "st-update-instances";
    
    private final String RUN_MAINTENANCE_TASK = "st-run-maintenance-task";
    
    private final String MAP_FILE_FORCE = "st-map-file-force";
    
    /**
     * Written as raw bytes by sendStreamResponse, using the platform default charset.
     */
    private final String RESPONSE = "+PROGRESS\n+100 100\n";
    
    private static final String PRODUCT_CODE = "ST";
    
    /**
     * serverClassFunction the steps to be taken in case of a http request for
     * requestArgument.
     * -STOP_AGENT- Shut down the agent.<br>
     * -TAKE_CHARGE_ID- Update the storage units sampled by the agent.<br>
     * -STORAGE_UNIDENTIFIED_IO- Handle a request from the receiver telling<br>
     * the agent that there are unidentified I/Os in RX.<br>
     * -UPDATE_INSTANCES- Refresh the instances.<br>
     * -RUN_MAINTENANCE_TASK- Resample the agent statistics task.<br>
     * -MAP_FILE_FORCE- Resample the given file on demand.<br>
     * -RESTART_INSTANCES- Restart the started local instances.<br>
     *
     * @param requestArgument
     *            the request data
     * @throws Exception
     */
    public void serverClassFunction(final ServerClassDataInterface requestArgument) throws Exception {
        SettingsManager settingsManager = SettingsManager.getInstance();
        if (requestArgument.toString().equals(STOP_AGENT)) {
            // The finally block ends the process with status 0 whether shutdown and stopping the
            // listeners succeed or fail, and no reply is written on this path.
            try {
                StorageExtensionManager.getInstance().shutDown();
                
                PreciseServer server = new PreciseServer("ST");
                server.attach();
                server.stopListeners();
            } catch (Exception e) {
                AspectLogger.getLogger(AspectLogger.LoggerType.MAIN, null).warning("7990020", "Could not stop listener. Exception: %s",
                        new Object[] { e.getMessage() });
            } finally {
                System.exit(0);
            }
            
        } else if (requestArgument.toString().equals(TAKE_CHARGE_ID)) {
            LogServices log = AspectLogger.getModuleLogger(ModuleLoggerIdentifier.ArraysManager);
            try {
                log.log(3, "7990006", new Object[] { "serverClassFunction " + TAKE_CHARGE_ID });
                
                Document xml = requestArgument.getXml();
                // If takeCharge throws, sendResponse is skipped, so the caller gets no reply and
                // the failure is only logged at level 1.
                takeCharge(settingsManager, xml, log);
                sendResponse(requestArgument, "0", "", log);
                log.log(3, "7990008", new Object[] { "serverClassFunction " + TAKE_CHARGE_ID });
            } catch (Exception e) {
                log.log(1, "7900102", e);
            }
        } else if (requestArgument.toString().equals(STORAGE_UNIDENTIFIED_IO)) {
            // handleUnidentifiedIoRequest catches its own exceptions, so the progress reply is
            // always attempted after it. The null logger means a failed reply goes unlogged.
            handleUnidentifiedIoRequest(requestArgument);
            sendStreamResponse(requestArgument, RESPONSE, null);
            
        } else if (requestArgument.toString().equals(UPDATE_INSTANCES)) {
            LogServices log = AspectLogger.getModuleLogger(ModuleLoggerIdentifier.FilesManager);
            // The reply goes out before refreshInstances runs. An exception from the refresh
            // leaves this method uncaught after the caller already has the progress text.
            sendStreamResponse(requestArgument, RESPONSE, log);
            log.log(5, "7990006", new Object[] { "serverClassFunction " + UPDATE_INSTANCES });
            FilesManagerNotificationsAPI fileManagerAPI = FilesManager.getNotificationsFacade();
            fileManagerAPI.refreshInstances();
        } else if (requestArgument.toString().equals(RUN_MAINTENANCE_TASK)) {
            LogServices log = AspectLogger.getModuleLogger(ModuleLoggerIdentifier.MaintenanceManager);
            // Code "0" with an empty description is sent before the agent-statistics task's key is
            // looked up and resampled.
            sendResponse(requestArgument, "0", "", log);
            log.log(5, "7990006", new Object[] { "serverClassFunction " + RUN_MAINTENANCE_TASK });
            TasksManagerAPI taskManagerFacade = TasksManager.getTaskManagerFacade();
            TaskKey taskKey = taskManagerFacade.getTaskKeyForAgentStatisticsTask();
            taskManagerFacade.resample(taskKey);
            
        }
        else if (requestArgument.toString().equals(MAP_FILE_FORCE)) {
            LogServices log = AspectLogger.getModuleLogger(ModuleLoggerIdentifier.FilesManager);
            // The caller already holds code "0" when parsing starts. A missing attribute (JDOM
            // getAttribute returns null) or a non-numeric id therefore surfaces only as an
            // exception from this method.
            sendResponse(requestArgument, "0", "", log);
            Document xml = requestArgument.getXml();
            mapFileForce(xml, log);
            
        }
        else if (requestArgument.toString().equals(RESTART_INSTANCES))
        {
        	LogServices logService = AspectLogger.getModuleLogger(ModuleLoggerIdentifier.I3ReceiverManager);
        	logService.log(3, "7990000", new Object[]{RESTART_INSTANCES});
        	restartInstances(logService);
        	// Unlike the update branch, this reply is written only after every instance has been
        	// processed.
        	sendStreamResponse(requestArgument, RESPONSE, logService);
        }
    }
    
    /**
     * Builds a FileId from the root element's attributes and asks the priority manager to resample
     * that file on demand. db-id is read only when instance-type is "SQ"; for any other type the
     * database id stays 0.
     */
    private void mapFileForce(final Document xml, final LogServices log) {
        String instanceName;
        String instanceType;
        String preciseInstanceId;
        String fileName;
        String fileIdStr;
        String dbIdStr = "0";
        Element rowsets = xml.getRootElement();
        rowsets.detach();
        instanceName = rowsets.getAttribute("instance-name").getValue();
        instanceType = rowsets.getAttribute("instance-type").getValue();
        preciseInstanceId = rowsets.getAttribute("instance-id").getValue();
        fileName = rowsets.getAttribute("file-name").getValue();
        fileIdStr = rowsets.getAttribute("file-id").getValue();
        if (instanceType.equals("SQ")) {
            dbIdStr = rowsets.getAttribute("db-id").getValue();
        }
        InstanceId instanceId = new InstanceId(instanceName, instanceType, preciseInstanceId);
        // Integer.parseInt throws NumberFormatException for a non-numeric file-id or db-id, and
        // then no resample is requested.
        FileId fileId = new FileId(instanceId, fileName, Integer.parseInt(fileIdStr), Integer.parseInt(dbIdStr));
        log.finer("Received request for force file mapping: instance-name=" + instanceName + " instance-type=" + instanceType + " file-name="
                + fileName + " file-id=" + fileIdStr);
        PriorityManagerAPI priorityManagerFacade = PriorityManager.getInstance();
        priorityManagerFacade.resampleByDemand(fileId);
    }
    
    /**
     * Merges the received lists with the sampled arrays. Example: sampled {A,B}, take-charge
     * "B:C", remove-units "A", C visible. Step one keeps "B". In step two B is already sampled and
     * skipped, while C is queued and appended, giving "B:C". In step three A is sampled, so it is
     * stopped. The result is stop A, updateArrays([C]), and the stored value "B:C", whose order
     * follows the map's key order.
     */
    private void takeCharge(final SettingsManager settingsManager, final Document xml, final LogServices log) throws RetrieverException,
            CommunicationException, InstantiationException, IllegalAccessException {
        Rowsets<EmptyRow> rowsetsFromReceiver;
        
        // The lower-cased technology builds the settings key "<technology>-unit-take-charge",
        // which is read here and updated at the end.
        String technology = Util.getTechnology(LoggerType.ARRAY,null);
        
        ArrayList<String> takechargeList;
        ArrayList<String> takechargeRemoveList;
        Element rs = null;
        Element respElement = null;
        try {
            // The stored entry's rowsets child is detached so it can be edited and passed back to
            // updateEntry. A failure here is only logged, and the method carries on.
            respElement = settingsManager.getData("HttpAdaptor", technology.toLowerCase() + "-unit-take-charge");
            rs = respElement.getChild("rowsets");
            rs.detach();
        } catch (Exception e) {
            log.log(1, "7900701", e);
        }
        // Only the attributes of the received rowsets are used; the row content is not read.
        rowsetsFromReceiver = CommunicationUtil.rowsetsToObject(EmptyRow.class, xml.getRootElement());
        takechargeList = takeChargeUnitList(rowsetsFromReceiver, "take-charge");
        takechargeRemoveList = takeChargeUnitList(rowsetsFromReceiver, "remove-units");
        ArraysDataRepositoryAPI dr = DataRepositoryManager.getArraysDataFacade();
        Map<ArrayId, Array> sampledArrays = dr.getSampledArrays();
        Map<ArrayId, Array> visibleArrays = dr.getVisibleArrays();
        List<Array> newArraysToSample = new ArrayList<Array>();
        Map<ArrayId, Array> arraysToStopSampling = new HashMap<ArrayId, Array>();
        Attribute att = null;
        ArrayId arrayId;
        Array visibleArray;
        Array sampledArray;
        StringBuffer newSampledUnits = new StringBuffer();
        String arrayName = null;
        
        try {
            // This attribute of the stored rowsets is the one overwritten with the merged unit
            // list at the end.
            att = rs.getAttribute("take-charge");
        } catch (Exception e) {
            log.log(1, "7900701", e);
        }
        
        log.finer("Visible arrays:" + visibleArrays);
        log.finer("Sampled arrays:" + sampledArrays);
        log.finer("Take Charge arrays:" + takechargeList);
        log.finer("Take Charge remove arrays:" + takechargeRemoveList);
        
        // Step one: every currently sampled array stays in the stored list unless it appears in
        // remove-units, joined with ':' separators.
        Iterator<ArrayId> arrayIdsIter = sampledArrays.keySet().iterator();
        
        while (arrayIdsIter.hasNext()) {
            arrayId = arrayIdsIter.next();
            if (!takechargeRemoveList.contains(arrayId.getArrayIdString())) {
                if (newSampledUnits.length() != 0) {
                    newSampledUnits.append(":");
                }
                newSampledUnits.append(arrayId.getArrayIdString());
            }
        }
        
        // Step two: arrays named for take-charge are checked against what the agent sees and what
        // it already samples.
        Iterator<String> arrayNamesIter = takechargeList.iterator();
        while (arrayNamesIter.hasNext()) {
            arrayName = arrayNamesIter.next();
            arrayId = new ArrayId(arrayName);
            visibleArray = visibleArrays.get(arrayId);
            sampledArray = sampledArrays.get(arrayId);
            // A name the agent cannot see is skipped with a warning, so it is neither sampled nor
            // stored.
            if (visibleArray == null) {
                log.warning("7900455",
                        "Unexpected error: Take charge mechanism arrays to-sample list includes array that is not visible by the agent - %s",
                        new Object[] { arrayName });
                continue;
            }
            // Already sampled arrays need nothing here, because step one has already listed them.
            if (sampledArray == null) {
                log.finer("New array " + arrayName + " will be sampled by the agent");
                newArraysToSample.add(visibleArray);
                // An array named in both lists is still queued, but it is left out of the stored
                // list.
                if (!takechargeRemoveList.contains(arrayName)) {
                    if (newSampledUnits.length() != 0) {
                        newSampledUnits.append(":");
                    }
                    newSampledUnits.append(arrayName);
                }
            }
        }
        
        // Step three: each removal name that is currently sampled is collected to stop. Names that
        // are not sampled are ignored.
        arrayNamesIter = takechargeRemoveList.iterator();
        while (arrayNamesIter.hasNext()) {
            arrayName = arrayNamesIter.next();
            arrayId = new ArrayId(arrayName);
            newArraysToSample.remove(arrayId);
            sampledArray = sampledArrays.get(arrayId);
            if (sampledArray != null) {
                arraysToStopSampling.put(arrayId, sampledArray);
            }
        }
        
        // Sampling is stopped for removed arrays before updateArrays is called with the new ones.
        arrayIdsIter = arraysToStopSampling.keySet().iterator();
        while (arrayIdsIter.hasNext()) {
            arrayId = arrayIdsIter.next();
            log.finer("Array " + arrayId.getArrayIdString() + " will not be sampled anymore");
            ArraysManager.getInstance().stopSamplingArray(arrayId);
        }
        
        // Receives only arrays that were visible and not sampled before; arrays already sampled
        // are not passed again.
        ArraysManager.getInstance().updateArrays(newArraysToSample);
        try {
            log.finer("Arrays to sample:" + newSampledUnits.toString());
            // If this fails, the sampling changes above stay in effect while the stored setting
            // keeps its old value; the error is only logged.
            att.setValue(newSampledUnits.toString());
            settingsManager.updateEntry("HttpAdaptor", technology.toLowerCase() + "-unit-take-charge", rs);
        } catch (Exception e) {
            log.log(1, "7900701", e);
        }
    }
    
    /**
     * Queries the instances supported on this host and restarts each one whose collector agent
     * reports START.
     */
    private void restartInstances(LogServices logService)
    {
    	List<RowAPI> instancesList = null;
    	// The adaptor is looked up by class in the AdaptorsManager singleton and cast to the PW
    	// adaptor type.
    	PreciseDBPWAdaptor preciseDBPWAdaptor = (PreciseDBPWAdaptor)AdaptorsManager.getInstance().getAdaptor(PreciseDBPWAdaptor.class);

		Hashtable <String, String> parameters = new Hashtable<String, String>();
		try
		{
			// The query gets the host name as given, while the Agent below receives it
			// lower-cased.
			parameters.put("SERVER_NAME", Util.getLocalHostName());
			// Runs the predefined query "getSupportedInstances" from the PW query file with
			// SERVER_NAME bound, mapping result rows to InstanceRow.
			PreciseDBAdaptorResponse instancesDBResponse = preciseDBPWAdaptor.execute(
					 new PreciseDBQBAdaptorRequest("main", "getSupportedInstances",
							"getSupportedInstances", 
							"psst_predefined_queries_PW.xml", parameters, 
							null, 
							null,
							null, 
							null,
							"InstanceRow", LoggerType.MAIN, null));
			
			
			instancesList = instancesDBResponse.getRowList();
			
		}
		
		catch(CommunicationException e)
		{
			// The failure is logged at level 2 and instancesList stays null, so the method returns
			// without restarting anything.
			logService.log(2, "7990012", e);
		}

		if (instancesList == null)
		{
			return;
		}

		Iterator<RowAPI> instanceRowsIterator = instancesList.iterator();
		while (instanceRowsIterator.hasNext())
		{
			// The cast relies on the "InstanceRow" row type requested above. parseInt throws on a
			// non-numeric id, which the PssInternalException handler does not catch.
			InstanceRow row = (InstanceRow)instanceRowsIterator.next();
			String name = row.getName();
			String productCode = row. getProductCode();
			int instanceId = Integer.parseInt(row.getId());
			try
			{
				// The agent is addressed the way main builds its thread group: product code, the
				// code plus "COL", and the instance id, on the lower-cased local host.
				Agent agent = new Agent(Util.getLocalHostName().toLowerCase(), productCode, productCode + "COL", instanceId);
				// Only a status equal to START, ignoring case, triggers a restart; agents in any
				// other state are left alone.
				if (agent.getStatus(null).equalsIgnoreCase("START"))
				{
					agent.restart();
					logService.log(3, "7990017", new Object[]{instanceId + " " + name});
				}
			}
			catch(PssInternalException e)
			{
				// A failure is logged at level 2 for that instance only, and the loop moves on to
				// the next row.
				logService.log(2, "7990016", new Object[]{instanceId + " " + name}, e);
			}
		}
    }
    
    /**
     * Handle a message from the receiver, when message type is
     * STORAGE_UNIDENTIFIED_IO<br>
     * Each rowset's unidentified IO activity is passed to the files manager
     * for the instance named in the rowset's attributes.<br>
     *
     * @param requestArgument
     */
    private void handleUnidentifiedIoRequest(final ServerClassDataInterface requestArgument) {
        LogServices log = AspectLogger.getModuleLogger(AspectLogger.ModuleLoggerIdentifier.FilesManager);
        try {
            Document xml = requestArgument.getXml();
            Element rowsets = xml.getRootElement();
            rowsets.detach();
            
            // The whole received rowsets XML is logged at level 5 before it is converted.
            log.log(5, "7900174", new Object[] { new XMLOutputter().outputString(rowsets) });
            
            Rowsets<RXIoReportRow> rowsetsFromReceiver = CommunicationUtil.rowsetsToObject(RXIoReportRow.class, rowsets);
            
            InstanceId instanceId = null;
            // Each rowset makes one refresh call, for the instance named in its instanceName,
            // instanceType and instanceId attributes, with that rowset's rows.
            for (RowSet<RXIoReportRow> rowSet : rowsetsFromReceiver.getRowsetList()) {
                instanceId = new InstanceId(rowSet.getAttribute("instanceName"), rowSet.getAttribute("instanceType"), rowSet.getAttribute("instanceId"));
                log.fine("update refreshUnidentifiedIOActivity for instance: " + instanceId.getInstanceName());
                FilesManager.getNotificationsFacade().refreshUnidentifiedIOActivity(instanceId, rowSet.getRowApiList());
                log.log(3, "7990006", new Object[] { "serverClassFunction " + STORAGE_UNIDENTIFIED_IO + " from instance " + instanceId.getInstanceName()});
            }
        } catch (Exception e) {
            // An exception stops the loop, but rowsets already processed stay applied. Nothing is
            // rethrown, so the caller still gets the progress reply.
            log.log(1, "7901000", new Object[] { STORAGE_UNIDENTIFIED_IO }, e);
        }
        
    }
    
    /**
     * Split the colon-separated unit names held in the given attribute of the
     * received rowsets<br>
     *
     * @param rowsetsObject
     * @param attrName
     * @return the units' names, empty if the attribute is missing or empty
     * @throws RetrieverException
     */
    private ArrayList<String> takeChargeUnitList(Rowsets<EmptyRow> rowsetsObject, String attrName) throws RetrieverException {
        ArrayList<String> Arrays = new ArrayList<String>();
        // Example: "A1:B2" gives [A1, B2], and an empty value gives []. String.split drops
        // trailing empty pieces, so "A1:" gives [A1], but "A1::B2" keeps an empty middle entry.
        if (rowsetsObject.getAttributes().get(attrName) == null)
            {
            return Arrays;
        }
        String takeChargeArrays = rowsetsObject.getAttributes().get(attrName);
        if (takeChargeArrays != null && !takeChargeArrays.equals("")) {
            String[] list = takeChargeArrays.split(":");
            for (String string : list) {
                Arrays.add(string);
                
            }
        }
        
        return Arrays;
    }
    
    /**
     * @param errorCode
     * @param errorDescription
     * @return <rowsets> <error> <code></code> <description></description> </error>
     *         <rowset> </rowset> </rowsets>
     */
    private Element createRowsetsResponceElement(String errorCode, String errorDescription) {
        // The error element comes before an empty rowset element. Every shown caller passes code
        // "0" with an empty description.
        final Element rowSets = new Element("rowsets");
        final Element rowSet = new Element("rowset");
        final Element error = new Element("error");
        final Element code = new Element("code");
        final Element description = new Element("description");
        code.setText(errorCode);
        description.setText(errorDescription);
        error.addContent(code);
        error.addContent(description);
        rowSets.addContent(error);
        rowSets.addContent(rowSet);
        return rowSets;
    }
    
    private void sendResponse(ServerClassDataInterface requestArgument, String errorCode, String errorDescription, LogServices log) {
        try {
            // The rest of the request body is read to its end and discarded before the XML reply
            // is set. Failures are logged at level 1 and not rethrown.
            new EnhancedInputStream(requestArgument.getInputStream()).copyToNull();
            Document document = new Document();
            Element rowsetsResponse;
            rowsetsResponse = createRowsetsResponceElement(errorCode, errorDescription);
            document.setRootElement(rowsetsResponse);
            requestArgument.putXml(document);
        } catch (Exception e1) {
            log.log(1, "7990014", e1);
        }
    }
    
    /**
     * Drains the request body the same way, then writes the text. When log is null, any failure is
     * silently dropped.
     */
    private void sendStreamResponse(ServerClassDataInterface requestArgument, String response, LogServices log) {
        try {
            new EnhancedInputStream(requestArgument.getInputStream()).copyToNull();
            requestArgument.getOutputStream().write(response.getBytes());
        } catch (Exception e) {
            if (log != null) {
                log.log(1, "7990014", e);
            }
        }
    }
    
}
