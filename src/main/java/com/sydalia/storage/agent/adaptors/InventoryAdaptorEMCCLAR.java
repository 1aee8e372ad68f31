/*
 * Lists the EMCCLAR arrays reported by the shared EMC API methods instance and turns each returned
 * ID into an Array tagged EMCCLAR inside an InventoryAdaptorResponse. As a side effect it makes
 * sure each listed array has a UNIT_<id> folder under the storage statistics data folder.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.EMC.ApiMethodsInitialize;
import com.sydalia.storage.agent.adaptors.requests.InventoryAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.InventoryAdaptorResponse;
import com.sydalia.storage.agent.repository.objects.Array;
import com.sydalia.storage.agent.repository.objects.ArrayId;
import com.sydalia.storage.agent.util.Util;
import com.sydalia.widersky.symapi.datastructs.consts.APIMETHODS;
import com.sydalia.widersky.symapi.datastructs.entities.CLARLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARLIST_OUTPUT_T;

import java.io.File;

public class InventoryAdaptorEMCCLAR implements AdaptorAPI<InventoryAdaptorRequest, InventoryAdaptorResponse>{
	
	@Override
	public InventoryAdaptorResponse execute(InventoryAdaptorRequest request)throws AdaptorException {
		APIMETHODS emcApiMethods =  ApiMethodsInitialize.getEmcApiMethodsInstance();
		LogServices logger = request.getLogger();
		logger.fine("Start Execute: EMC CLAR Inventory\n" + request.toString());
		InventoryAdaptorResponse response;
		try{
			 response = new InventoryAdaptorResponse();
			 CLARLIST_OUTPUT_T clarListOutput = new CLARLIST_OUTPUT_T();
			 CLARLIST_INPUT_T clarListInput = new CLARLIST_INPUT_T();
			 // Only the object returned by ClarList is used. Each ID in its list yields one Array,
			 // so an empty list gives an empty response.
			 clarListOutput = emcApiMethods.ClarList(request.getLogger(), clarListInput);
			 for(String id : clarListOutput.getIdlist()){
				 ArrayId arrayId = new ArrayId(id);
				 Array array = new Array(arrayId,OSAdaptor.StorageVendorsType.EMCCLAR);
				 response.addArray(array);
				 // The folder is named UNIT_ plus the array ID string, so ID 1234 gives UNIT_1234.
				 // mkdirs also creates any missing parent folders.
				 if(!new File(Util.STORAGE_STATISTICS_DATA_FOLDER + File.separator + "UNIT_" + arrayId.getArrayIdString()).exists()){
					new File(Util.STORAGE_STATISTICS_DATA_FOLDER + File.separator + "UNIT_" + arrayId.getArrayIdString()).mkdirs();
				}
			 }
			 
		} catch (Exception e) {
			// Any exception in the block is logged with this code and rethrown as an
			// AdaptorException that carries only the message, so no partial response is returned.
			logger.log(1, "7900251", e);
			throw new AdaptorException(e.getMessage());
		}
		logger.fine("Finish Execute: EMC CLAR Inventory");
		return response;
	}
	

	@Override
	public String getIdentifier() {
		return null;
	}

}
