/*
 * Periodically samples performance statistics for one storage array and hands them to writer
 * adaptors, using a serialized file to carry the previous sample from one run to the next. Each
 * execution picks a statistics adaptor by vendor type, reads the stored sample, passes it into the
 * adaptor request, and writes unit, device, front-end, back-end, remote and pool data only when a
 * stored sample existed. The sample the adaptor returns then replaces the file, so the next run
 * has a baseline. The first run of each task instance deletes the file beforehand, so that run
 * writes no statistics.
 */
package com.sydalia.storage.agent.tasks;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.adaptors.AdaptorAPI;
import com.sydalia.storage.agent.adaptors.AdaptorException;
import com.sydalia.storage.agent.adaptors.OSAdaptor;
import com.sydalia.storage.agent.adaptors.StatisticsAdaptorEMCCLAR;
import com.sydalia.storage.agent.adaptors.StatisticsAdaptorEMCSYMM;
import com.sydalia.storage.agent.adaptors.WriterWithOkFilesAdaptorString;
import com.sydalia.storage.agent.adaptors.requests.StatisticsAdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.StatisticsBackendDirectorWriterRequest;
import com.sydalia.storage.agent.adaptors.requests.StatisticsDevicePoolWriterRequest;
import com.sydalia.storage.agent.adaptors.requests.StatisticsDeviceWriterRequest;
import com.sydalia.storage.agent.adaptors.requests.StatisticsFrontendDirectorWriterRequest;
import com.sydalia.storage.agent.adaptors.requests.StatisticsRemoteDirectorWriterRequest;
import com.sydalia.storage.agent.adaptors.requests.StatisticsUnitWriterRequest;
import com.sydalia.storage.agent.adaptors.responses.StatisticsAdaptorResponse;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.managers.AdaptorsManager;
import com.sydalia.storage.agent.repository.objects.ArrayId;
import com.sydalia.storage.agent.tasks.objects.ArrayTaskObject;
import com.sydalia.storage.agent.tasks.objects.PerformanceStatisticsData;
import com.sydalia.storage.agent.tasks.objects.StatisticsTopNFilter;
import com.sydalia.storage.agent.tasks.objects.StoragePerformanceStatistics;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ArrayStatisticsTask extends  RegularTask {
	private final String STATISTICS_SUFFIX  = ".performance";
	/**
	 * Per-instance flag that stays true until the first executeTask call, so a sample file left by
	 * an earlier task instance or process is discarded once and not on later runs.
	 */
	private boolean firstSample = true;

	public ArrayStatisticsTask(TaskKey taskKey,long executionsInterval,ArrayTaskObject arrayTaskObject){
		super(taskKey,"Array-Statistics-","ArrayStatistics",executionsInterval,arrayTaskObject);
	}

	public void executeTask() throws TaskRunningException {
		ArrayTaskObject arrayTaskObject = (ArrayTaskObject)this.getTaskObject();
		ArrayId arrayId = arrayTaskObject.getArrayId();
		LogServices logger= AspectLogger.getLogger(AspectLogger.LoggerType.ARRAY, arrayId.getArrayIdString());

		// On the first run, discard any previous sample left on disk
		if(firstSample) {
			// The deletion must come before sampleStatistics reads the file: readPerfData then
			// returns null, so this run only stores a fresh baseline sample.
			deletePerfDataFile(arrayId.getArrayIdString());
			firstSample=false;

		}

		sampleStatistics(arrayId, arrayTaskObject.getVersion(), logger);
		System.gc();
	}



	/**
	 * Finds the vendor's statistics adaptor, runs it with the stored sample, writes each non-empty
	 * category through the writer adaptor, and then saves the adaptor's new sample. Adaptor
	 * failures are logged and rethrown as TaskRunningException, and readPerfData and writePerfData
	 * report file failures the same way.
	 */
	private void sampleStatistics(ArrayId arrayId,OSAdaptor.StorageVendorsType osVendorType,LogServices logger) throws TaskRunningException
	{

		logger.fine("Starting sampleStatistics");
		AdaptorAPI<StatisticsAdaptorRequest,StatisticsAdaptorResponse> statisticsAdaptor=null;

		switch (osVendorType) {
		case EMCSYMM:
			logger.fine("Sample Statistics for Array of type:" + OSAdaptor.StorageVendorsType.EMCSYMM.toString());
			statisticsAdaptor=AdaptorsManager.getInstance().getAdaptor(StatisticsAdaptorEMCSYMM.class);
			break;
		case EMCCLAR:
			logger.fine("Sample Statistics for Array of type:" + OSAdaptor.StorageVendorsType.EMCCLAR.toString());

			statisticsAdaptor=AdaptorsManager.getInstance().getAdaptor(StatisticsAdaptorEMCCLAR.class);

			break;

		// No adaptor is assigned here or in the default branch, so statisticsAdaptor stays null
		// for these vendor types and sampling is skipped.
		case HP:

			logger.fine("Sample Statistics for Array of type:" + OSAdaptor.StorageVendorsType.HP.toString());

			break;
		default:

			// Any vendor type without a case is logged, with the type passed as the message
			// argument.
			logger.log(1, "7900351", new Object[]{osVendorType.toString()});

		}
		// Returning here also leaves the stored sample file untouched for this run.
		if (statisticsAdaptor == null)
			return;


		try {

			// Null means no stored file, as on the first run after the deletion in executeTask;
			// the adaptor still receives this value in its request.
			StoragePerformanceStatistics prevSample = readPerfData(arrayId.getArrayIdString(), logger);

			

			logger.fine("Call  Statistics Adaptor");
			
			StatisticsAdaptorRequest statisticsAdaptorRequest=new StatisticsAdaptorRequest(arrayId,prevSample,AspectLogger.LoggerType.ARRAY,arrayId.getArrayIdString());
			// The response carries both the current statistics and, through getPrevSample, the
			// sample to keep as the next baseline.
			StatisticsAdaptorResponse statisticsAdaptorResponse = statisticsAdaptor.execute(statisticsAdaptorRequest);

			//perform current sample data store

			if (prevSample == null) {
				logger.fine("There is no previous statistics data, only next time slice statistics data will be written");
			} else
			{
				

				// Statistics are written only on runs that found a stored sample; a run without
				// one just saves the new sample below.
				logger.fine("Start writing Statistic data");
				// One writer adaptor serves every category request below, and each request is
				// tagged with the array id and the ARRAY logger settings.
				WriterWithOkFilesAdaptorString writerAdaptor = (WriterWithOkFilesAdaptorString)AdaptorsManager.getInstance().getAdaptor(WriterWithOkFilesAdaptorString.class);

				
				
				//store unit stats
				logger.fine("Start writing Devices Statistic data");
				// Unit statistics arrive as a single object, so it is wrapped in a one-element
				// list for the unit writer request; the list categories below are skipped when
				// null or empty.
				if(statisticsAdaptorResponse.getStorageStatistics().getUnitPerformanceStatistics()!=null)

				{

					List<PerformanceStatisticsData> unitStat =new ArrayList<PerformanceStatisticsData>(); 
					unitStat.add( statisticsAdaptorResponse.getStorageStatistics().getUnitPerformanceStatistics());
					StatisticsUnitWriterRequest statisticsUnitWriterRequest =new StatisticsUnitWriterRequest(arrayId.getArrayIdString(),unitStat);
					statisticsUnitWriterRequest.setLoggerType(AspectLogger.LoggerType.ARRAY);
					statisticsUnitWriterRequest.setLoggerIdentifier(arrayId.getArrayIdString());

					writerAdaptor.execute(statisticsUnitWriterRequest);
				}



				logger.fine("Start writing Devices Statistic data");
				if(statisticsAdaptorResponse.getStorageStatistics().getDevicesPerformanceStatistics()!=null && 
						statisticsAdaptorResponse.getStorageStatistics().getDevicesPerformanceStatistics().size()>0)

				{

					// Device statistics pass through StatisticsTopNFilter before writing, so the
					// writer may receive only part of the device list; the other categories are
					// written unfiltered.
					StatisticsDeviceWriterRequest  statisticsDevicesWriterRequest=
							new StatisticsDeviceWriterRequest (arrayId.getArrayIdString(), new StatisticsTopNFilter()
							.filter(statisticsAdaptorResponse.getStorageStatistics().getDevicesPerformanceStatistics(),
									arrayId.getArrayIdString(), AspectLogger.LoggerType.ARRAY, arrayId.getArrayIdString()));
					statisticsDevicesWriterRequest.setLoggerType(AspectLogger.LoggerType.ARRAY);
					statisticsDevicesWriterRequest.setLoggerIdentifier(arrayId.getArrayIdString());

					writerAdaptor.execute(statisticsDevicesWriterRequest);
				}
				logger.fine("Start writing Front End Statistic data");
				
				if(statisticsAdaptorResponse.getStorageStatistics().getFrontEndDirectorsPerformanceStatisticsDataList()!=null &&
						statisticsAdaptorResponse.getStorageStatistics().getFrontEndDirectorsPerformanceStatisticsDataList().size()>0 )
				{
					StatisticsFrontendDirectorWriterRequest statisticsFrontendWriterRequest=new StatisticsFrontendDirectorWriterRequest(arrayId.getArrayIdString(),statisticsAdaptorResponse.getStorageStatistics().getFrontEndDirectorsPerformanceStatisticsDataList());
					statisticsFrontendWriterRequest.setLoggerType(AspectLogger.LoggerType.ARRAY);
					statisticsFrontendWriterRequest.setLoggerIdentifier(arrayId.getArrayIdString());

					writerAdaptor.execute(statisticsFrontendWriterRequest);

				}


				logger.fine("Start writing Back End Statistic data");
				if(statisticsAdaptorResponse.getStorageStatistics().getBackEndDirectorsPerformanceStatisticsDataList()!=null &&
						statisticsAdaptorResponse.getStorageStatistics().getBackEndDirectorsPerformanceStatisticsDataList().size()>0 )
				{
					StatisticsBackendDirectorWriterRequest statisticsBackendWriterRequest=new StatisticsBackendDirectorWriterRequest(arrayId.getArrayIdString(),statisticsAdaptorResponse.getStorageStatistics().getBackEndDirectorsPerformanceStatisticsDataList());

					statisticsBackendWriterRequest.setLoggerType(AspectLogger.LoggerType.ARRAY);
					statisticsBackendWriterRequest.setLoggerIdentifier(arrayId.getArrayIdString());

					writerAdaptor.execute(statisticsBackendWriterRequest);

				}

				logger.fine("Start writing RA Statistic data");
				if(statisticsAdaptorResponse.getStorageStatistics().getRaDirectorsPerformanceStatisticsDataList()!=null &&
						statisticsAdaptorResponse.getStorageStatistics().getRaDirectorsPerformanceStatisticsDataList().size()>0 )
				{
					StatisticsRemoteDirectorWriterRequest statisticsRemoteDirectorWriterRequest=new 
							StatisticsRemoteDirectorWriterRequest(arrayId.getArrayIdString(),statisticsAdaptorResponse.getStorageStatistics().getRaDirectorsPerformanceStatisticsDataList());
					statisticsRemoteDirectorWriterRequest.setLoggerType(AspectLogger.LoggerType.ARRAY);
					statisticsRemoteDirectorWriterRequest.setLoggerIdentifier(arrayId.getArrayIdString());

					writerAdaptor.execute(statisticsRemoteDirectorWriterRequest);

				}



				logger.fine("Start writing Device Pools Statistic data");
				if(statisticsAdaptorResponse.getStorageStatistics().getDevicePoolPerformanceStatistics()!=null &&
						statisticsAdaptorResponse.getStorageStatistics().getDevicePoolPerformanceStatistics().size()>0 )
				{
					StatisticsDevicePoolWriterRequest statisticsDevicePoolWriterRequest=new StatisticsDevicePoolWriterRequest(arrayId.getArrayIdString(),statisticsAdaptorResponse.getStorageStatistics().getDevicePoolPerformanceStatistics());
					statisticsDevicePoolWriterRequest.setLoggerType(AspectLogger.LoggerType.ARRAY);
					statisticsDevicePoolWriterRequest.setLoggerIdentifier(arrayId.getArrayIdString());

					writerAdaptor.execute(statisticsDevicePoolWriterRequest);
				}

			}
			// The adaptor's returned sample replaces the stored file whether or not anything was
			// written above, which gives the next run its baseline.
			prevSample = statisticsAdaptorResponse.getPrevSample();
			writePerfData(prevSample, arrayId.getArrayIdString(), logger);
			// Each list and reference is cleared once the sample is saved, so these structures can
			// be reclaimed before the collection requested in executeTask.
			statisticsAdaptorResponse.getStorageStatistics().setBackEndDirectorsPerformanceStatisticsList(null);
			statisticsAdaptorResponse.getStorageStatistics().setDevicePoolPerformanceStatistics(null);
			statisticsAdaptorResponse.getStorageStatistics().setDevicesPerformanceStatistics(null);
			statisticsAdaptorResponse.getStorageStatistics().setFrontEndDirectorsPerformanceStatisticsList(null);
			statisticsAdaptorResponse.getStorageStatistics().setRaDirectorsPerformanceStatisticsList(null);
			statisticsAdaptorResponse.setStorageStatistics(null);
			prevSample.setBackEndDirectorsPerformanceStatisticsList(null);
			prevSample.setFrontEndDirectorsPerformanceStatisticsList(null);
			prevSample.setDevicePoolPerformanceStatistics(null);
			prevSample.setDevicesPerformanceStatistics(null);
			prevSample.setRaDirectorsPerformanceStatisticsList(null);
			prevSample.setUnitPerformanceStatistics(null);

			prevSample=null;
			logger.fine("Finish sampleStatistics");

		}
		catch (AdaptorException e) {
			logger.log(1, "7900353", new Object[]{arrayId.getArrayIdString()},e);
			throw new TaskRunningException(e.getMessage());
		}

	}


	/**
	 * Returns null when no sample file exists. Any failure while opening or deserializing the file
	 * becomes a TaskRunningException that carries only the message.
	 */
	private StoragePerformanceStatistics readPerfData(String arrayId,LogServices logger) throws TaskRunningException

	{
		//read last perfDat
		File f = new File(Util.STORAGE_TEMP_FOLDER+File.separator + FileUtil.removeSpecialChars(arrayId)+STATISTICS_SUFFIX + ".ser");
		
		if(!f.exists())
			return null;

		try {			
			ObjectInputStream samplesInput =FileUtil.openObjectInput(Util.STORAGE_TEMP_FOLDER, FileUtil.removeSpecialChars(arrayId)+STATISTICS_SUFFIX + ".ser");

			// readUnshared pairs with the writeUnshared in writePerfData and reads back the single
			// object stored there.
			StoragePerformanceStatistics perfData = (StoragePerformanceStatistics) samplesInput.readUnshared();
			samplesInput.close();

			return perfData;
		} catch (Exception e) {
			throw new TaskRunningException(e.getMessage());
		}


	}

	private void writePerfData(StoragePerformanceStatistics perfData,String arrayId, LogServices logger)	throws TaskRunningException

	{
		// The existing file is removed first, so the output always starts from a missing file.
		deletePerfDataFile(arrayId);
		try {
			ObjectOutputStream samplesOutput = FileUtil.openObjectOutput(Util.STORAGE_TEMP_FOLDER, FileUtil.removeSpecialChars(arrayId)+STATISTICS_SUFFIX + ".ser"); 
			samplesOutput.writeUnshared(perfData);
			samplesOutput.flush();
			// reset clears the stream's record of objects already written before the stream is
			// closed.
			samplesOutput.reset();
			samplesOutput.close();

		} catch (Exception e) {
			throw new TaskRunningException(e.getMessage());
		}

	}
	/**
	 * Builds the same path as readPerfData and writePerfData; a missing file is ignored.
	 */
	private void deletePerfDataFile(String arrayId)
	{
		File f = new File(Util.STORAGE_TEMP_FOLDER+File.separator + FileUtil.removeSpecialChars(arrayId)+STATISTICS_SUFFIX + ".ser");
		if(f.exists())
			f.delete();
	}
}
