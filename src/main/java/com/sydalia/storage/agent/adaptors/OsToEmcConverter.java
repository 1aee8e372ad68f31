/*
 * Resolves an OS device name to array data through the shared EMC API methods instance. It tries a
 * Symmetrix physical-device query first, then a Clariion query if that fails. A hit yields the
 * array id, the storage device name and the matching vendor type code. When both attempts fail, an
 * object with "N/A" for the array id and device name is returned instead of null.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.EMC.ApiMethodsInitialize;
import com.sydalia.storage.agent.repository.objects.StorageDevData;
import com.sydalia.widersky.symapi.datastructs.consts.APIMETHODS;
import com.sydalia.widersky.symapi.datastructs.entities.CLARPDEVSHOW_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARPDEVSHOW_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMPDEVSHOW_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMPDEVSHOW_OUTPUT_T;

public class OsToEmcConverter implements OsConverterInterface {

	@Override
	public StorageDevData getDevData(String osDevName, LogServices logger) {

		APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance();
		
		logger.fine("Trying to get device name from Symmetrix");
		try {
			SYMPDEVSHOW_INPUT_T symPDevShowInput = new SYMPDEVSHOW_INPUT_T();
			SYMPDEVSHOW_OUTPUT_T symPDevShowOutput = new SYMPDEVSHOW_OUTPUT_T();
			symPDevShowInput.setPdevname(osDevName);
			symPDevShowOutput = emcApiMethods.SymPdevShow(logger, symPDevShowInput);

			// A blank Symmetrix name, either "" or a single space, counts as not found; the
			// Clariion check below only tests "".
			if (symPDevShowOutput.getPDevice().getSymDevname().equalsIgnoreCase("") ||
					symPDevShowOutput.getPDevice().getSymDevname().equalsIgnoreCase(" ")){
				// The thrown exception only routes control to the Clariion attempt in the catch
				// block. Any other exception in this try, such as one from the API call, takes the
				// same route.
				throw new Exception();
			}else{
				StorageDevData storDevData = new StorageDevData();
				storDevData.setArrayId(symPDevShowOutput.getPDevice().getSymid());
				storDevData.setStorage_devname(symPDevShowOutput.getPDevice().getSymDevname());
				storDevData.setStorage_type_code(OSAdaptor.StorageVendorsType.EMCSYMM.getCode());
				logger.fine("Device data was found successfully.");
				return storDevData;
			}
			
		} catch (Exception e) {
			// The Clariion attempt is nested in this catch, so it runs only after the Symmetrix
			// attempt has failed.
			logger.fine("Couldn't get device name " + osDevName + " from Symmetrix");
			try{
				logger.fine("Trying to get device name from Clariion");
				CLARPDEVSHOW_INPUT_T clarPDevShowInput = new CLARPDEVSHOW_INPUT_T();
				CLARPDEVSHOW_OUTPUT_T clarPDevShowOutput = new CLARPDEVSHOW_OUTPUT_T();
				clarPDevShowInput.setPdevname(osDevName);
				clarPDevShowOutput = emcApiMethods.ClarPdevShow(logger, clarPDevShowInput);
				if (clarPDevShowOutput.getPDevice().getDevname().equalsIgnoreCase("")){
					throw new Exception();
				}else{
					StorageDevData storDevData = new StorageDevData();
					storDevData.setArrayId(clarPDevShowOutput.getPDevice().getClarid());
					storDevData.setStorage_devname(clarPDevShowOutput.getPDevice().getDevname());
					storDevData.setStorage_type_code(OSAdaptor.StorageVendorsType.EMCCLAR.getCode());
					logger.fine("Device data was found successfully.");
					return storDevData;
				}
				
			} catch (Exception e1) {
				logger.fine("Couldn't get device name " + osDevName + " from Clariion");
			}
			// Reached only when the Clariion attempt also failed. No storage type code is set
			// here, so callers can tell this result apart only by its "N/A" values.
			logger.fine("Device name " + osDevName + " wasn't found, returning empty.");
			StorageDevData emptyDev = new StorageDevData();
			emptyDev.setArrayId("N/A");
			emptyDev.setStorage_devname("N/A");
			return emptyDev;
		}
	}
	
}
