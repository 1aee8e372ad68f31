/*
 * Samples one storage array's configuration on each run and passes its parts to writer adaptors.
 * executeTask reads the ArrayTaskObject, builds a logger for that array and calls
 * sampleConfiguration. That method picks a configuration adaptor by array version and runs it
 * once. It then sends each non-empty part of the returned configuration to either the string
 * writer or the heavy-string writer. Adaptor failures are logged and rethrown as
 * TaskRunningException, so the run ends as failed.
 */
package com.sydalia.storage.agent.tasks;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.adaptors.AdaptorAPI;
import com.sydalia.storage.agent.adaptors.AdaptorException;
import com.sydalia.storage.agent.adaptors.ConfigurationAdaptorEMCCLAR;
import com.sydalia.storage.agent.adaptors.ConfigurationAdaptorEMCSYMM;
import com.sydalia.storage.agent.adaptors.OSAdaptor;
import com.sydalia.storage.agent.adaptors.WriterWithOkFilesAdaptorHeavyString;
import com.sydalia.storage.agent.adaptors.WriterWithOkFilesAdaptorString;
import com.sydalia.storage.agent.adaptors.requests.ConfigurationAdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.ConfigurationDeviceWriterRequest;
import com.sydalia.storage.agent.adaptors.requests.ConfigurationDiskDirectorWriterRequest;
import com.sydalia.storage.agent.adaptors.requests.ConfigurationFrontEndWriterRequest;
import com.sydalia.storage.agent.adaptors.requests.ConfigurationHyperWriterRequest;
import com.sydalia.storage.agent.adaptors.requests.ConfigurationPolicyWriterRequest;
import com.sydalia.storage.agent.adaptors.requests.ConfigurationPoolWriterRequest;
import com.sydalia.storage.agent.adaptors.requests.ConfigurationPortWriterRequest;
import com.sydalia.storage.agent.adaptors.requests.ConfigurationRemoteDirectorWriterRequest;
import com.sydalia.storage.agent.adaptors.requests.ConfigurationUnitWriterRequest;
import com.sydalia.storage.agent.adaptors.responses.ConfigurationAdaptorResponse;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.managers.AdaptorsManager;
import com.sydalia.storage.agent.repository.objects.ArrayId;
import com.sydalia.storage.agent.tasks.objects.ArrayTaskObject;

/**
 * this task will sample array configuration 
 */

public class ArrayConfigurationTask extends RegularTask{

	private final String STATISTICS_SUFFIX	= ".performance";
	
	/**
	 * @param 	taskKey	task key
	 * @param 	arrayTaskObject task object
	 */
	
	public ArrayConfigurationTask(TaskKey taskKey, long executionsInterval, ArrayTaskObject arrayTaskObject)
	{
		// The parent keeps the task object given here, and executeTask reads it back through
		// getTaskObject.
		super(taskKey, "Array-Configaration-", "ArrayConfiguration", executionsInterval, arrayTaskObject);
	}
	

	@Override
	public void executeTask() throws TaskRunningException
	{
		// The constructor only accepts an ArrayTaskObject, so this cast holds as long as
		// getTaskObject returns the object passed to super.
		ArrayTaskObject arrayTaskObject = (ArrayTaskObject)getTaskObject();		
		ArrayId arrayId = arrayTaskObject.getArrayId();
		// The logger is keyed by the array id string, so every message from this run goes to that
		// array's log.
		LogServices logger = AspectLogger.getLogger(AspectLogger.LoggerType.ARRAY, arrayId.getArrayIdString());
		sampleConfiguration(arrayTaskObject, arrayId, logger);
	}
	
	/**
	 * Picks the adaptor, fetches the configuration, then writes its sections in a fixed order:
	 * unit, devices, front end, back end, remote director, hypers, ports, policy, pool.
	 */
	private void sampleConfiguration(ArrayTaskObject arrayTaskObject, ArrayId arrayId, LogServices logger) throws TaskRunningException{
		
		logger.fine("Starting sampleConfiguration");
		
		// Starting at null lets the single check after the switch catch every version that has no
		// adaptor.
		AdaptorAPI<ConfigurationAdaptorRequest, ConfigurationAdaptorResponse> configurationAdaptor = null;
		
		// Only EMCSYMM and EMCCLAR pick an adaptor; for HP and unknown versions the adaptor stays
		// null and the sampling below is skipped.
		switch(arrayTaskObject.getVersion()){
			case EMCSYMM:
				logger.fine("Sample Configuration Array from type:" + OSAdaptor.StorageVendorsType.EMCSYMM.toString());
				configurationAdaptor = AdaptorsManager.getInstance().getAdaptor(ConfigurationAdaptorEMCSYMM.class); 
				break;
			case EMCCLAR:
				logger.fine("Sample Configuration Array from type:" + OSAdaptor.StorageVendorsType.EMCCLAR.toString());
				configurationAdaptor = AdaptorsManager.getInstance().getAdaptor(ConfigurationAdaptorEMCCLAR.class); 
				break;
			case HP:
				logger.fine("Sample Configuration Array from type:" + OSAdaptor.StorageVendorsType.HP.toString());
				break;
			default:
				// The unrecognised version text is passed as the message parameter, and the null
				// check below then ends the run.
				logger.log(1, "7900352", new Object[] {arrayTaskObject.getVersion().toString()});
				break;
		}
		
		// This returns without throwing, so having no adaptor is not reported to the caller as a
		// failure.
		if (configurationAdaptor == null){
			logger.fine("No configuration adaptor for array type:" + arrayTaskObject.getVersion());
			return;
		}
		
		try {
			
			// The request carries the array id together with the logger type and name, so the
			// adaptor can log to the same array log.
			ConfigurationAdaptorRequest configurationAdaptorRequest = new ConfigurationAdaptorRequest(arrayId, AspectLogger.LoggerType.ARRAY, arrayId.getArrayIdString());
			ConfigurationAdaptorResponse configurationAdaptorResponse = configurationAdaptor.execute(configurationAdaptorRequest);
			
			// Both writers are fetched only after the configuration adaptor has returned. The
			// casts rely on the manager returning an instance of the class it was asked for.
			WriterWithOkFilesAdaptorString writerOkAdaptorString  = (WriterWithOkFilesAdaptorString)AdaptorsManager.getInstance().getAdaptor(WriterWithOkFilesAdaptorString.class);
			WriterWithOkFilesAdaptorHeavyString writerOkAdaptorHeavyString  = (WriterWithOkFilesAdaptorHeavyString)AdaptorsManager.getInstance().getAdaptor(WriterWithOkFilesAdaptorHeavyString.class);
			
			
			// The unit section is checked only for null. Devices, hypers and ports are checked by
			// count, and each table is checked for null and then size.
			if (configurationAdaptorResponse.getConfiguration().getCfgUnit() != null){
				ConfigurationUnitWriterRequest configurationUnitWriterRequest = new ConfigurationUnitWriterRequest(configurationAdaptorResponse.getConfiguration());
				writerOkAdaptorString.execute(configurationUnitWriterRequest);
			}
			
			// Devices, hypers and ports go to the heavy-string writer, and every other section
			// goes to the string writer.
			if (configurationAdaptorResponse.getConfiguration().getNumOfDevices() > 0){
				ConfigurationDeviceWriterRequest configurationDeviceWriterRequest = new ConfigurationDeviceWriterRequest(configurationAdaptorResponse.getConfiguration());
				writerOkAdaptorHeavyString.execute(configurationDeviceWriterRequest);
			}
			
			// The null test comes before size(), so a missing table is skipped instead of raising
			// a NullPointerException.
			if (configurationAdaptorResponse.getConfiguration().getDir_tbl_front_end() != null && configurationAdaptorResponse.getConfiguration().getDir_tbl_front_end().size() > 0){
				ConfigurationFrontEndWriterRequest configurationFrontEndWriterRequest = new ConfigurationFrontEndWriterRequest(configurationAdaptorResponse.getConfiguration());
				writerOkAdaptorString.execute(configurationFrontEndWriterRequest);
			}
			
			if (configurationAdaptorResponse.getConfiguration().getDir_tbl_back_end() != null && configurationAdaptorResponse.getConfiguration().getDir_tbl_back_end().size() > 0){
				ConfigurationDiskDirectorWriterRequest configurationDiskDirectorWriterRequest = new ConfigurationDiskDirectorWriterRequest(configurationAdaptorResponse.getConfiguration());
				writerOkAdaptorString.execute(configurationDiskDirectorWriterRequest);
			}
			
			if (configurationAdaptorResponse.getConfiguration().getDir_tbl_ra_dir() != null && configurationAdaptorResponse.getConfiguration().getDir_tbl_ra_dir().size() > 0){
				ConfigurationRemoteDirectorWriterRequest configurationRemoteDirectorWriterRequest = new ConfigurationRemoteDirectorWriterRequest(configurationAdaptorResponse.getConfiguration());
				writerOkAdaptorString.execute(configurationRemoteDirectorWriterRequest);
			}
			
			if (configurationAdaptorResponse.getConfiguration().getNumOfHypers() > 0){
				ConfigurationHyperWriterRequest configurationHyperWriterRequest = new ConfigurationHyperWriterRequest(configurationAdaptorResponse.getConfiguration());
				writerOkAdaptorHeavyString.execute(configurationHyperWriterRequest);
			}
			
			if (configurationAdaptorResponse.getConfiguration().getNumOfPorts() > 0){
				ConfigurationPortWriterRequest configurationPortWriterRequest = new ConfigurationPortWriterRequest(configurationAdaptorResponse.getConfiguration());
				writerOkAdaptorHeavyString.execute(configurationPortWriterRequest);
			}
			
			if (configurationAdaptorResponse.getConfiguration().getPolicy_tbl() != null && configurationAdaptorResponse.getConfiguration().getPolicy_tbl().size() > 0){
				ConfigurationPolicyWriterRequest configurationPolicyWriterRequest = new ConfigurationPolicyWriterRequest(configurationAdaptorResponse.getConfiguration());
				writerOkAdaptorString.execute(configurationPolicyWriterRequest);
			}
			
			if (configurationAdaptorResponse.getConfiguration().getPool_tbl() != null && configurationAdaptorResponse.getConfiguration().getPool_tbl().size() > 0){
				ConfigurationPoolWriterRequest configurationPoolWriterRequest = new ConfigurationPoolWriterRequest(configurationAdaptorResponse.getConfiguration());
				writerOkAdaptorString.execute(configurationPoolWriterRequest);
			}
			
		// This is reached only when every applicable write has finished without an
		// AdaptorException.
		logger.fine("Finish sampleConfiguration");
		
		} catch (AdaptorException e) {
			// If a writer fails partway, the sections written before it stay written and the later
			// ones are skipped. Only the exception's message is passed to TaskRunningException,
			// not the exception itself.
			logger.log(1, "7900353", new Object[] {arrayId.getArrayIdString()}, e);
			throw new TaskRunningException(e.getMessage());
		}
		
	}
}
