/*
 * Collects storage arrays from each configured vendor's inventory adaptor, marks all of them
 * visible in the data repository, then asks over HTTP which of them this host takes charge of and
 * passes only those to ArraysManager. Data moves from the vendor list in InventoryTaskObject, to
 * one combined array list, to setVisibleArray, to the take-charge request built by getArrayList
 * and parsed by takeChargeUnitList, then to the filtering loop and updateArrays. An adaptor,
 * communication or retriever failure aborts the task. Any other failure in the take-charge step
 * yields an empty take-charge list. A failure in the final update is only logged.
 */
package com.sydalia.storage.agent.tasks;

import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.adaptors.AdaptorAPI;
import com.sydalia.storage.agent.adaptors.AdaptorException;
import com.sydalia.storage.agent.adaptors.DBRsponse.EmptyRow;
import com.sydalia.storage.agent.adaptors.DBRsponse.Rowsets;
import com.sydalia.storage.agent.adaptors.InventoryAdaptorEMCCLAR;
import com.sydalia.storage.agent.adaptors.InventoryAdaptorEMCSYMM;
import com.sydalia.storage.agent.adaptors.OSAdaptor;
import com.sydalia.storage.agent.adaptors.PreciseHttpXMLAdaptor;
import com.sydalia.storage.agent.adaptors.requests.InventoryAdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.PreciseHttpAdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.PreciseHttpXMLAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.InventoryAdaptorResponse;
import com.sydalia.storage.agent.adaptors.responses.PreciseHttpAdaptorResponse;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.managers.AdaptorsManager;
import com.sydalia.storage.agent.managers.ArraysManager;
import com.sydalia.storage.agent.repository.DataRepositoryManager;
import com.sydalia.storage.agent.repository.objects.Array;
import com.sydalia.storage.agent.repository.objects.ArrayId;
import com.sydalia.storage.agent.tasks.objects.InventoryTaskObject;
import com.sydalia.storage.agent.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class InventoryTask extends SingleExecutionTask {
	static LogServices logger = AspectLogger.getModuleLogger(AspectLogger.ModuleLoggerIdentifier.ArraysManager);
	

	public InventoryTask(TaskKey taskKey,long executionsInterval , InventoryTaskObject taskObject) {
		super(taskKey,"Inventory", "Inventory", executionsInterval,taskObject);

	}

	@Override
    public void executeTask() throws TaskRunningException {
		// get all arrays
		ArrayList<Array> inventoryArrayList = new ArrayList<Array>();
		
		// The cast requires the task to have been built with an InventoryTaskObject, which the
		// constructor enforces.
		InventoryTaskObject inventoryTaskObject = (InventoryTaskObject) getTaskObject();
		List<OSAdaptor.StorageVendorsType> storageVendorsType = inventoryTaskObject.getStorageVendorsType();
		Type vendorAdptorType =  null;
		// vendorAdptorType is reset on each pass, so HP or an unknown vendor leaves it null
		// and that vendor is skipped.
		for (OSAdaptor.StorageVendorsType storageVendorType : storageVendorsType) {
            vendorAdptorType = null;
            switch (storageVendorType) {
                case EMCSYMM:
                {
                    vendorAdptorType = InventoryAdaptorEMCSYMM.class;
                    break;
                }
                case EMCCLAR:
                {
                    vendorAdptorType = InventoryAdaptorEMCCLAR.class;
                    break;
                }
                case HP:
                {
                    // add HP when ready
                    break;
                }
                default:
                {
                    logger.log(1,"7900250",new Object[]{storageVendorsType.toString()});
                    break;
                }
            }

            if (vendorAdptorType == null) {
                continue;
            }
            AdaptorAPI<InventoryAdaptorRequest,InventoryAdaptorResponse> inventoryAdaptor=AdaptorsManager.getInstance().getAdaptor(vendorAdptorType);
            
            try {
                InventoryAdaptorResponse inventoryAdaptorResponse = inventoryAdaptor.execute(new InventoryAdaptorRequest(AspectLogger.LoggerType.MODULE,AspectLogger.ModuleLoggerIdentifier.ArraysManager.name()));
                // An empty result is only logged at level 3 and does not stop the remaining
                // vendors.
                if (inventoryAdaptorResponse.getArrays().isEmpty()){
                    logger.log(3,"7900101",new Object[]{storageVendorsType.toString()});
                }
                else {
                    inventoryArrayList.addAll(inventoryAdaptorResponse.getArrays());
                }
            } catch (AdaptorException e) {
                // A failure from any vendor ends the task before visibility is set, so arrays
                // already gathered from earlier vendors are not applied.
                throw new TaskRunningException(e.getMessage());
            }
        }
		List<String> takeChargeList = null;
		try {
			// Visibility is set on the full list, before it is narrowed by the take-charge reply.
			DataRepositoryManager.getArraysDataFacade().setVisibleArray(inventoryArrayList);
			takeChargeList = getArrayList(inventoryArrayList);
		} catch (CommunicationException | RetrieverException e) {
			logger.log(2,"7900253");
			throw new TaskRunningException(e.getMessage());
		} catch (Exception e) {
			logger.log(2,"7900253");
			// If marking visibility or the take-charge request fails otherwise, the list becomes empty,
			// which makes the loop below drop every array.
			takeChargeList = new ArrayList<String>();
		}

		try {
			Iterator<Array> arraysIterator = inventoryArrayList.iterator();
            Array array;
            // Removal goes through the iterator so the list can shrink while it is being walked.
            // For example, arrays A, B and C with a take-charge reply of A and C leave only A and
            // C.
            while (arraysIterator.hasNext()) {
                array = arraysIterator.next();
                if (!takeChargeList.contains(array.getArrayId().getArrayIdString())) {
                    arraysIterator.remove();
                }
            }
			// A failure here is logged with 7990002 and swallowed, so the task still completes
			// normally.
			ArraysManager.getInstance().updateArrays(inventoryArrayList);
		} catch (Exception e) {
            logger.log(1,"7990002",new Object[]{"InventoryTask"}, e);
		}
	}
	
	  /**
	   * Sends one take-charge request for all arrays and returns the array id strings the reply
	   * grants. The ids are joined with ':' and the trailing colon is then removed, so X1 and X2
	   * become "X1:X2". With an empty list the buffer has length 0, so deleteCharAt(-1) throws
	   * StringIndexOutOfBoundsException; executeTask's generic catch then turns this into an empty
	   * take-charge list.
	   */
	  private List<String> getArrayList(List<Array> arraysList) throws CommunicationException, RetrieverException {
		    PreciseHttpXMLAdaptor preciseHttpAdaptor = (PreciseHttpXMLAdaptor)AdaptorsManager.getInstance().getAdaptor(PreciseHttpXMLAdaptor.class);
		    PreciseHttpAdaptorResponse<EmptyRow> preciseHttpAdaptorResponse = null;
		    PreciseHttpAdaptorRequest preciseHttpAdaptorRequest=null;

		    StringBuffer inventoryList = new StringBuffer();
		    Iterator<Array> arraysIterator = arraysList.iterator();
		    while (arraysIterator.hasNext())
		    {
		      Array array = arraysIterator.next();
		      ArrayId arrayId = array.getArrayId();
		      inventoryList.append(arrayId.getArrayIdString() + ":");
		    }
		    inventoryList.deleteCharAt(inventoryList.length() - 1);
		    // The same technology value goes into the root attribute and, lowercased, into the
		    // request name; a value of ABC gives "abc-unit-take-charge".
		    String technology = Util.getTechnology(AspectLogger.LoggerType.ARRAY,null);
		    Document document = new Document();
		    Element root = new Element("queries");
		    document.setRootElement(root);
		    root.setAttribute("host", Util.getLocalHostName());
		    root.setAttribute("technology", technology);
		    root.setAttribute("units", inventoryList.toString());
		    preciseHttpAdaptorRequest = new PreciseHttpXMLAdaptorRequest(technology.toLowerCase() + "-unit-take-charge", document, EmptyRow.class, true,AspectLogger.LoggerType.MODULE, AspectLogger.ModuleLoggerIdentifier.ArraysManager.name());
		    logger.fine("TAKE CHARGE request: " + new XMLOutputter().outputString(document.getRootElement()));
		    preciseHttpAdaptorResponse = (PreciseHttpAdaptorResponse<EmptyRow>)preciseHttpAdaptor.execute(preciseHttpAdaptorRequest);
		    Rowsets<EmptyRow> takeChargeRowset = preciseHttpAdaptorResponse.getRowsets();
		    // A missing rowset is turned into a RetrieverException, which executeTask treats as
		    // fatal rather than as an empty reply.
		    if (takeChargeRowset == null) {
		      throw new RetrieverException("preciseHttpAdaptorResponse returned null");
		    }
		    return takeChargeUnitList(takeChargeRowset);
		  }

		  /**
		   * Reads the "take-charge" attribute of the reply and splits it on ':'. A missing or
		   * empty attribute gives an empty list, which drops every array. "A:C" gives [A, C];
		   * String.split drops trailing empty entries, so "A:C:" gives the same result.
		   */
		  private ArrayList<String> takeChargeUnitList(Rowsets<EmptyRow> rowsetsObject) throws RetrieverException
		  {
		    ArrayList<String> Arrays = new ArrayList<String>();
		    if (rowsetsObject.getAttributes().get("take-charge") != null) {
		      String takeChargeArrays = rowsetsObject.getAttributes().get("take-charge");
		      if ((takeChargeArrays != null) && (!takeChargeArrays.equals(""))) {
		        String[] list = takeChargeArrays.split(":");
		        for (String string : list) {
		          Arrays.add(string);
		        }
		      }
		    }
		    return Arrays;
		  }



}
