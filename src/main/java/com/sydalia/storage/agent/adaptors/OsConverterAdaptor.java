/*
 * Second step of EMC file mapping. It reads back the OS-level extents that MappingAdaptorASM
 * serialized and translates each extent's OS device name into array device data through a vendor
 * converter. It then writes the updated extents to a new .storage.extent.ser temp file. A static
 * table maps both EMC vendor types to one shared OsToEmcConverter. The response lists each
 * distinct storage device once and passes the extent count on.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.adaptors.requests.OsConverterAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.MapperAdaptorResponse;
import com.sydalia.storage.agent.repository.objects.StorageDevData;
import com.sydalia.storage.agent.tasks.objects.ExtentData;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class OsConverterAdaptor implements AdaptorAPI<OsConverterAdaptorRequest, MapperAdaptorResponse>{
	
	/**
	 * Vendor types other than EMCCLAR and EMCSYMM have no entry, so getConvertor returns null for
	 * them.
	 */
	private static HashMap<OSAdaptor.StorageVendorsType, OsConverterInterface> converters = new HashMap<OSAdaptor.StorageVendorsType, OsConverterInterface>();
	
	static{
		OsToEmcConverter emcConverter = new OsToEmcConverter();
		converters.put(OSAdaptor.StorageVendorsType.EMCCLAR, emcConverter);
		converters.put(OSAdaptor.StorageVendorsType.EMCSYMM, emcConverter);
	}
	
	public static OsConverterInterface getConvertor(OSAdaptor.StorageVendorsType storageType){
		return converters.get(storageType);
	}
	
	@Override
	public MapperAdaptorResponse execute(OsConverterAdaptorRequest request) throws AdaptorException {
		LogServices logger = request.getLogger();
		MapperAdaptorResponse outResponse;
		try {
			outResponse = new MapperAdaptorResponse(logger);
			outResponse.setFileData(request.getFileData());
			Map<String, StorageDevData> storDevices;
			storDevices = new HashMap<String, StorageDevData>();
			// The input and output names share the prefix of instance ID and cleaned file name.
			// Only the suffix differs: .emc.extent for input, .storage.extent for output.
			ObjectInputStream extentInput = FileUtil.openObjectInput(Util.STORAGE_TEMP_FOLDER, request.getInstanceId() + "_"
					+ FileUtil.removeSpecialChars(request.getFileData().getFileName()) + ".emc.extent" +".ser");
			ObjectOutputStream extentOuput = FileUtil.openObjectOutput(Util.STORAGE_TEMP_FOLDER, request.getInstanceId() + "_"
					+ FileUtil.removeSpecialChars(request.getFileData().getFileName()) + ".storage.extent" +".ser");
			long numExtentData=request.getNumExtentsData();
			outResponse.setNumExtentsData(numExtentData);
			// Reads exactly the count reported by the mapping step, because the writer adds no end
			// marker to the stream.
			while(numExtentData >0){
				ExtentData extent = (ExtentData)extentInput.readUnshared();
				String osDevName = extent.getDeviceName();
				// Devices are cached by OS name so the converter is asked once per distinct
				// device. For example, 5000 extents spread over 3 disks cause 3 lookups and 3
				// added StorageDevData entries.
				StorageDevData storageDevData = storDevices.get(osDevName);
				if( storageDevData == null){
					OsConverterInterface converter = getConvertor(request.getStorVendor());
					StorageDevData device = converter.getDevData(osDevName, logger);
					storDevices.put(osDevName, device);
					outResponse.addStorageDevData(device);
					storageDevData = device; 
				}
				// update extent with Array data
				extent.setDeviceName(storageDevData.getArray_devname());
				extent.setDevNr(storageDevData.getDevNr());
				extentOuput.writeUnshared(extent);
				numExtentData--;
				// Because the count is decremented first, a reset happens whenever the remaining
				// count is a multiple of 10000, including after the last extent.
				if( (numExtentData % 10000) ==0 ) extentOuput.reset();
			}
			extentInput.close();
			extentOuput.flush();
			extentOuput.reset();
			extentOuput.close();
			outResponse.setMap(true);
		} catch (Exception e) {
			logger.log(1 , "7900302", new Object[] { request.toString()}, e);
			outResponse = emptyAnswerFail(logger, e);
		}
		// Deleting unnecessary .SEr file
				File serFile = new File(Util.STORAGE_TEMP_FOLDER, request.getInstanceId() + "_"
						+ FileUtil.removeSpecialChars(request.getFileData().getFileName()) + ".emc.extent" +".ser");
				// The .emc.extent.ser input is deleted after success and after failure alike. The
				// .storage.extent.ser output is kept.
				if(serFile.exists()) serFile.delete();
		return outResponse;
	}

	@Override
	public String getIdentifier() {
		return null;
	}
	
	/**
	 * Failures come back as an unmapped response with the exception attached, instead of throwing.
	 */
	public MapperAdaptorResponse emptyAnswerFail(LogServices logger, Exception e) {
		MapperAdaptorResponse response = emptyAnswer(logger);
		response.setException(e);
		return response;
	}
    public MapperAdaptorResponse emptyAnswer(LogServices logger) {
		MapperAdaptorResponse response = new MapperAdaptorResponse(logger);
		response.setMap(false);
		return response;
	}
}
