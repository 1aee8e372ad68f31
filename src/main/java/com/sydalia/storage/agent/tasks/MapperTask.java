/*
 * Maps one database file onto storage, writes the mapping results, and publishes them under a file
 * lock. File names starting with "+" go through MappingAdaptorASM and then OsConverterAdaptor; all
 * other names use the adaptor type stored in the task object. A mapped result is written as five
 * data sets through one WriterAdaptorBytes, and the five matching .tmp files are then renamed to
 * .bin while the storage-file lock is held. An unmapped result is logged, and the task fails only
 * if the response carries an exception.
 */
package com.sydalia.storage.agent.tasks;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.adaptors.MappingAdaptorASM;
import com.sydalia.storage.agent.adaptors.OsConverterAdaptor;
import com.sydalia.storage.agent.adaptors.WriterAdaptor;
import com.sydalia.storage.agent.adaptors.WriterAdaptorBytes;
import com.sydalia.storage.agent.adaptors.requests.DBFilesWriterRequest;
import com.sydalia.storage.agent.adaptors.requests.ExtentsWriterRequest;
import com.sydalia.storage.agent.adaptors.requests.LVFileWriterRequest;
import com.sydalia.storage.agent.adaptors.requests.MapperAdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.OsConverterAdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.StorageDevsDetailWriterRequest;
import com.sydalia.storage.agent.adaptors.requests.StorageDevsWriterRequest;
import com.sydalia.storage.agent.adaptors.responses.MapperAdaptorResponse;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.managers.AdaptorsManager;
import com.sydalia.storage.agent.repository.DataRepositoryManager;
import com.sydalia.storage.agent.repository.objects.FileId;
import com.sydalia.storage.agent.tasks.id.MapperTaskId;
import com.sydalia.storage.agent.tasks.objects.BasicTaskObject;
import com.sydalia.storage.agent.tasks.objects.MapperTaskObject;
import com.sydalia.storage.agent.util.FileLocker;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;

import java.io.File;
import java.io.IOException;

public class MapperTask extends RegularTask {

	public MapperTask(TaskKey taskKey,long executionsInterval ,  BasicTaskObject taskObject) {
		// The task id must be a MapperTaskId, or the cast throws; the task name is "Mapping-"
		// followed by the instance id's string form.
		super(taskKey,"Mapping-"+((MapperTaskId)taskKey.getTaskId()).getFileId().getInstanceId().toString(), "Mapping",executionsInterval,taskObject);
	}

	@Override
    public void executeTask() throws TaskRunningException {
		
		MapperTaskObject taskObject = (MapperTaskObject) getTaskObject();
		FileId fileId = taskObject.getFileID();
		String instanceId = fileId.getInstanceId().getPreciseInstanceId();
		String instanceName = fileId.getInstanceId().getInstanceName();
		 
		String fileName = fileId.getFileName();
		// This is a per-file logger keyed by file name, and the writer requests below are tagged
		// with the same type and identifier.
		LogServices logger = AspectLogger.getLogger(AspectLogger.LoggerType.FILE, fileId.getFileName());
		
		
		try {
			logger.fine("Starting execution MapperTask for file" + ":"+ taskObject.getFileID().getFileName());
			// gets mapper response from storage adaptor
			
			MapperAdaptorRequest mapperAdaptorRequest = new MapperAdaptorRequest(instanceId,taskObject.getFileRow(),taskObject.getStorageVendorsType(), AspectLogger.LoggerType.FILE, fileName);
			MapperAdaptorResponse resp;
			
			// The leading "+" is the only switch between the direct mapping path and the two-step
			// ASM-then-convert path.
			if (!fileName.startsWith("+")) {
			   resp =  (MapperAdaptorResponse)AdaptorsManager.getInstance().getAdaptor(taskObject.getAdaptorType()).execute(mapperAdaptorRequest);
			} else {
			    //execute the ASM Mapping Adaptor
			    MapperAdaptorResponse asmResponse =  (MapperAdaptorResponse)AdaptorsManager.getInstance().getAdaptor(MappingAdaptorASM.class).execute(mapperAdaptorRequest);
			    
			    // Only the ASM path checks for a null response; on the direct path a null response
			    // fails later, at resp.isOnStorage.
			    if (asmResponse == null) {
			        throw new TaskRunningException("ASM Mapping adaptor returned NULL response.");
			    }
			    
			    // The conversion request carries the file data and extent count from the ASM
			    // response, plus the storage vendor and instance id from the task object.
			    OsConverterAdaptorRequest osConverterRequest = new OsConverterAdaptorRequest();
			    
			    osConverterRequest.setFileData(asmResponse.getFileData());
			    osConverterRequest.setNumExtentsData(asmResponse.getNumExtentsData());
			    osConverterRequest.setStorVendor(taskObject.getStorageVendorsType());
			    osConverterRequest.setInstanceId(instanceId);
			    
			    resp =  (MapperAdaptorResponse)AdaptorsManager.getInstance().getAdaptor(OsConverterAdaptor.class).execute(osConverterRequest);
			    
			}

			// One writer adaptor instance handles all five write requests in sequence.
			WriterAdaptor writerAdaptor =(WriterAdaptor)AdaptorsManager.getInstance().getAdaptor(WriterAdaptorBytes.class);
			
			// Only a false flag is written back to the repository; a true result leaves the stored
			// file unchanged.
			if (!resp.isOnStorage()) {
				DataRepositoryManager.getFilesDataFacade().getFile(fileId).setOnStorage(resp.isOnStorage());
			}
			
			// These counts are read before the isMap check, so the dev and lv lists are accessed
			// even when the file was not mapped; they are used only in message 7900171.
			long numOfExtents=resp.getNumExtentsData();
			long numOfdevs=resp.getStorageDevData().size();
			long numOfLvData=resp.getStorageLvData().size();							
			
			if( resp.isMap()) {
				logger.fine("File " + fileName+ " successfully Mapped");
				
				//write mapper response to files
				logger.fine("Start writing extents data");
				ExtentsWriterRequest extentsWriterRequest = new ExtentsWriterRequest(instanceName,fileName , resp.getNumExtentsData(),instanceId);
				extentsWriterRequest.setLoggerType(AspectLogger.LoggerType.FILE);
				extentsWriterRequest.setLoggerIdentifier(fileName);
								
				writerAdaptor.execute(extentsWriterRequest);
				logger.fine("Start writing dbfile data");
				DBFilesWriterRequest dbFilesWriterRequest = new DBFilesWriterRequest(instanceName, fileName , resp.getFileData() );
				dbFilesWriterRequest.setLoggerType(AspectLogger.LoggerType.FILE);
				dbFilesWriterRequest.setLoggerIdentifier(fileName);
				
				writerAdaptor.execute(dbFilesWriterRequest);
				logger.fine("Start writing storage devs data");
				StorageDevsWriterRequest storageDevsWriterRequest = new StorageDevsWriterRequest(instanceName, fileName , resp.getStorageDevData() );
				storageDevsWriterRequest.setLoggerType(AspectLogger.LoggerType.FILE);
				storageDevsWriterRequest.setLoggerIdentifier(fileName);
				
				writerAdaptor.execute(storageDevsWriterRequest);
				logger.fine("Start writing lv data");
				LVFileWriterRequest dbLvWriterRequest = new LVFileWriterRequest(instanceName, fileName ,resp.getStorageLvData() );
				dbLvWriterRequest.setLoggerType(AspectLogger.LoggerType.FILE);
				dbLvWriterRequest.setLoggerIdentifier(fileName);
				
				writerAdaptor.execute(dbLvWriterRequest);
				logger.fine("Start writing dev details data");
				StorageDevsDetailWriterRequest storageDevsDetailWriterRequest = new StorageDevsDetailWriterRequest(instanceName, fileName , resp.getStorageDevData() );
				storageDevsDetailWriterRequest.setLoggerType(AspectLogger.LoggerType.FILE);
				storageDevsDetailWriterRequest.setLoggerIdentifier(fileName);
				writerAdaptor.execute(storageDevsDetailWriterRequest);
				

				
				// The lock file sits in the instance's mapping folder; releaseFileLock runs in a
				// finally block so the lock is released even if a rename throws.
				FileLocker fileLocker = new FileLocker(Util.getMappingDataFolder(instanceName) +File.separator+ "lockingFile.lock");
				fileLocker.lockFile(FileLocker.LOCK_ENTITIES.ENTITY_STORAGE_FILE);
				try {
				// The renames start only after all five write calls have returned. An IOException
				// on one rename leaves the later names unrenamed and fails the task.
				renameFile(logger,instanceName,fileName,"dbf_extents");
				renameFile(logger,instanceName,fileName,"dbf_symmdevs");
				renameFile(logger,instanceName,fileName,"dbf_lvs");
				renameFile(logger,instanceName,fileName,"symm_devices");
				renameFile(logger,instanceName,fileName,"dbfiles");
				} finally {
				fileLocker.releaseFileLock(FileLocker.LOCK_ENTITIES.ENTITY_STORAGE_FILE);
				}
								
				AspectLogger.getModuleLogger(AspectLogger.ModuleLoggerIdentifier.FilesManager).log(3,"7900171",new Object[]{taskObject.getFileRow().getFileName(),numOfExtents,numOfdevs,numOfLvData});
				
				
				
			}
			else
			{
				AspectLogger.getModuleLogger(AspectLogger.ModuleLoggerIdentifier.FilesManager).log(3,"7900170",new Object[]{taskObject.getFileRow().getFileName()});
				// Without an attached exception, an unmapped file still ends the task normally.
				if(resp.getException() !=null)
				{
					throw new Exception(resp.getException().getMessage());
				}
			}
			
			logger.fine("Finished execution MapperTask for file" + ":"+ taskObject.getFileID().getFileName());
			
		} catch (Exception e) {
			// Every exception, including a TaskRunningException thrown above, is rewrapped with
			// its message only.
			throw new TaskRunningException(e.getMessage());
		} 
	}

/**
 * Renames one result file from .tmp to .bin under its own .lock file in the mapping folder for the
 * given value. For target "dbf_extents" and a file name that removeSpecialChars leaves unchanged,
 * such as "data01", the rename goes from dbf_extents_data01.tmp to dbf_extents_data01.bin, using
 * dbf_extents_data01.lock.
 */
private void renameFile(LogServices logger, String instanceId, String fileName, String targetFileName) throws IOException {
		
		
		
		FileUtil.renameFileWithLock(   	Util.getMappingDataFolder(instanceId)+ File.separator+targetFileName+"_"+FileUtil.removeSpecialChars(fileName)+".tmp" ,
										Util.getMappingDataFolder(instanceId) + File.separator+targetFileName +"_"+ FileUtil.removeSpecialChars(fileName)+".bin" ,
										Util.getMappingDataFolder(instanceId) +File.separator+targetFileName+"_"+FileUtil.removeSpecialChars(fileName)+".lock",
										logger);
		
		logger.finer("Create file: "+Util.STORAGE_DATA_FOLDER+File.separator+targetFileName+"_"+FileUtil.removeSpecialChars(fileName)+".bin");
	}

}
