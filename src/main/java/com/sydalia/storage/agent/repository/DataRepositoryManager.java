/*
 * Keeps the agent's storage model in one process-wide object: instances with their files, visible
 * and sampled arrays, and logical volume and device data. The same object is handed out through
 * static facade getters, one per interface it implements. It is loaded lazily on first use from
 * commonMappingDataRepository.ser in the storage data folder, or created empty when that read
 * yields null. Public methods synchronize on it, and each mutating public method rewrites the
 * whole serialized file so the disk copy follows memory. A loaded copy has its MapInProgress files
 * reset to RemapNeeded before it is returned.
 */
package com.sydalia.storage.agent.repository;

import com.sydalia.shared.multiThreads.mts.IllegalMTSOperationException;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.ivp.IVPMessage;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.managers.ManagerAPI;
import com.sydalia.storage.agent.repository.objects.Array;
import com.sydalia.storage.agent.repository.objects.ArrayId;
import com.sydalia.storage.agent.repository.objects.File;
import com.sydalia.storage.agent.repository.objects.FileData;
import com.sydalia.storage.agent.repository.objects.FileId;
import com.sydalia.storage.agent.repository.objects.Instance;
import com.sydalia.storage.agent.repository.objects.InstanceId;
import com.sydalia.storage.agent.repository.objects.StorageDevData;
import com.sydalia.storage.agent.repository.objects.StorageEntitiesContainer;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataRepositoryManager implements ManagerAPI, FilesDataRepositoryAPI, ArraysDataRepositoryAPI, MappingDataRepositoryAPI, PriorityDataRepositoryAPI, Serializable {
    /**
     * Java serialization checks this value when getInstance reads the saved file back, so it must
     * match the class that wrote it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Static, so it is not written into the saved file; the same holds for the singleton reference
     * below.
     */
    private static LogServices logger = AspectLogger.getModuleLogger(AspectLogger.ModuleLoggerIdentifier.DataRepositoryManager);

    private static DataRepositoryManager instance = null;
    /**
     * Files live inside each Instance's own map keyed by FileId, so file lookups always go through
     * the owning InstanceId.
     */
    private Map<InstanceId,Instance> instances = new HashMap<InstanceId,Instance>();

    /**
     * Visible arrays are merged in by setVisibleArray; sampled arrays are added and removed one at
     * a time.
     */
    private Map<ArrayId,Array> visibleArrays = new HashMap<ArrayId,Array>();
    private Map<ArrayId,Array> sampledArrays = new HashMap<ArrayId,Array>();
    /**
     * Holds the logical volume and device records served through the mapping facade.
     */
    private StorageEntitiesContainer storageEntitiesContainer = new StorageEntitiesContainer();

    /**
     * Static synchronized, so concurrent first calls lock the class and only one load runs. When
     * the read throws, the error is logged and rethrown and the field stays null, so the next call
     * tries the read again.
     */
    private static synchronized DataRepositoryManager getInstance() throws Exception {
        if (instance == null) {
            try {
                instance = (DataRepositoryManager) FileUtil.readObjectSerializable(logger, Util.STORAGE_DATA_FOLDER + java.io.File.separator + "commonMappingDataRepository.ser");
            }catch(Exception e){
                logger.log(1,"7990012",e);
                throw e;
            }
            // A null read is treated as no saved data and starts an empty repository; only a
            // loaded copy needs its statuses repaired.
            if(instance == null){
                logger.log(5,"7990013");
                instance =  new DataRepositoryManager();
            } else {
                instance.removeMappingStatusOfFiles();
            }
        }

        return instance;
    }

    // Purpose of this method is to change the files status in case of agent crashed while it was in MappMode
    // This way the agent will restart with files status as if nothing was during the crash
    private synchronized void removeMappingStatusOfFiles(){
        logger.finest("Start removeMappingStatusOfFiles");
        // Changes are made in memory only and reach disk at the next persisting call.
        Iterator<Map.Entry<InstanceId, Instance>> instancesIterator= this.instances.entrySet().iterator();
        while (instancesIterator.hasNext()) {
            Map.Entry<InstanceId, Instance> instancesPairs = instancesIterator.next();
            Iterator<Map.Entry<FileId, File>> filesIterator= instancesPairs.getValue().getFiles().entrySet().iterator();
            while (filesIterator.hasNext()) {
                Map.Entry<FileId, File> filePairs = filesIterator.next();
                // equals is called on the stored status, so each file must carry a non-null
                // status.
                if(filePairs.getValue().getMappingStatus().equals(File.MappingStatus.MapInProgress)){
                    logger.fine("change status of file: " + filePairs.getValue().getFileId().getFileName()
                            + " RemapNeeded while recover mapping data from repository file");
                    filePairs.getValue().setMappingStatus(File.MappingStatus.RemapNeeded);
                }
            }
        }
    }

    /**
     * Private, so getInstance is the only place a new repository is constructed.
     */
    private DataRepositoryManager() {
    }

    /**
     * These facade getters, unlike getManagerFacade, swallow a load failure and return null, so
     * callers must check for null; getManagerFacade lets the exception through.
     */
    public static FilesDataRepositoryAPI getFilesDataFacade(){
        try {
            return DataRepositoryManager.getInstance();
        } catch (Exception e) {
            return null;
        }
    }
    public static ArraysDataRepositoryAPI getArraysDataFacade(){
        try {
            return DataRepositoryManager.getInstance();
        } catch (Exception e) {
            return null;
        }
    }
    public static ManagerAPI getManagerFacade() throws Exception {
        return DataRepositoryManager.getInstance();
    }

    public static MappingDataRepositoryAPI getMappingDataFacade() {
        try {
            return DataRepositoryManager.getInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static PriorityDataRepositoryAPI getPriorityDataFacade() {
        try {
            return DataRepositoryManager.getInstance();
        } catch (Exception e) {
            return null;
        }
    }
    @Override
    public void startup() {
        // NOOP
    }

    @Override
    public void shutDown() {
        // Writes the final state on agent shutdown; the other lifecycle methods do nothing.
        persistRepositoryData(logger);
    }

    @Override
    public void refresh() {
        // NOOP
    }

    @Override
    public void verify() {
        // NOOP
    }

    @Override
    public ArrayList<IVPMessage> generateIVPMessages() {
        return new ArrayList<IVPMessage>();
    }

    /**
     * An id that already exists is left untouched, and false is returned without writing to disk.
     */
    @Override
    public synchronized boolean addInstance(Instance instance) {
        InstanceId instanceId = instance.getInstanceId();
        if (isInstanceExist(instanceId)){
            return false;
        }

        this.instances.put(instanceId, instance);
        logger.fine("Instance " + instance.getInstanceId().getInstanceName() + " of type " + instance.getInstanceId().getInstanceType() + " added");
        persistRepositoryData(logger);
        return true;
    }

    @Override
    public synchronized boolean isInstanceExist(InstanceId instanceId)
    {
        return instances.get(instanceId) != null;
    }

    @Override
    public synchronized boolean removeInstance(InstanceId instanceId) {
        Instance instance = instances.get(instanceId);
        if (instance == null) {
            return false;
        }

        Map<FileId, File> instanceFiles = instance.getFiles();
        // iterate over a copy, removeFile modifies the instance's files map
        Iterator<FileId> filesIter = new ArrayList<FileId>(instanceFiles.keySet()).iterator();
        while (filesIter.hasNext()) {
            FileId fileId = filesIter.next();
            // Each removal persists on its own, so an instance with 3 files costs 4 writes of the
            // saved file, counting the one after the instance itself is removed.
            removeFile(fileId);
        }

        this.instances.remove(instanceId);
        logger.fine("Instance " + instance.getInstanceId().getInstanceName() + " of type " + instance.getInstanceId().getInstanceType() + " removed");
        persistRepositoryData(logger);
        return true;
    }

    @Override
    public synchronized boolean addFile(File file) {
        FileId fileId = file.getFileId();
        InstanceId instanceId = fileId.getInstanceId();
        // The owning instance must already have been added; this lookup result is used directly
        // when the file is stored.
        Instance instance = this.instances.get(instanceId);

        // A duplicate FileId returns false and keeps the stored File.
        if (isFileExist(file)){
            return false;
        }
        instance.getFiles().put(fileId, file);
        logger.fine("File " + file.getFileId().getFileName() + " added to instance " + instance.getInstanceId().getInstanceName());
        persistRepositoryData(logger);
        return true;
    }

    @Override
    public synchronized boolean isFileExist(File file) {
        FileId fileId = file.getFileId();
        InstanceId instanceId = fileId.getInstanceId();
        Instance instance = this.instances.get(instanceId);

        if (instance == null){
            return false;
        }

        return instance.getFiles().get(fileId) != null;
    }

    @Override
    public synchronized boolean updateFile(File file) {
        FileId fileId = file.getFileId();
        InstanceId instanceId = fileId.getInstanceId();
        Instance instance = this.instances.get(instanceId);

        if (instance == null){
            return false;
        }

        File fileRep =  instance.getFiles().get(fileId);
        if (fileRep == null){
            return false;
        }

        // Only the size is copied from the given File; status, times and unidentified IO of the
        // stored File are kept.
        fileRep.setSize(file.getSize());
        persistRepositoryData(logger);
        return true;
    }

    @Override
    public synchronized boolean removeFile(FileId fileId) {

        Instance instance = this.instances.get(fileId.getInstanceId());
        if (instance == null){
            return false;
        }

        // Removing through the map checks existence and removes in one step; a missing file
        // returns false without writing to disk.
        File file = instance.getFiles().remove(fileId);
        if (file == null){
            logger.fine("File " + fileId.getFileName() + " was not removed for instance " + instance.getInstanceId().getInstanceName() + " since did not exist");
        }
        else {
            logger.fine("File " + fileId.getFileName() + " removed for instance " + instance.getInstanceId().getInstanceName());
        }

        if ( (file == null)){
            return false;
        }
        persistRepositoryData(logger);
        return true;
    }

    @Override
    public synchronized List<InstanceId> getInstanceIds() {
        List<InstanceId> instanceIds = new ArrayList<InstanceId>();
        instanceIds.addAll(this.instances.keySet());
        return instanceIds;
    }

    @Override
    public synchronized List<FileId> getFileIds(InstanceId instanceId) {
        // A fresh list on each call, so callers may change it freely; an unknown instance gives an
        // empty list rather than null.
        List<FileId> fileIds = new ArrayList<FileId>();
        Instance instance = this.instances.get(instanceId);
        if (instance != null){
            Map<FileId,File> files = instance.getFiles();
            fileIds.addAll(files.keySet());
        }
        return fileIds;
    }

    @Override
    public synchronized Array getVisibleArray(ArrayId arrayId) {
        return this.visibleArrays.get(arrayId);
    }


    @Override
    public synchronized List<ArrayId> getVisibleArrayIds() {
        return new ArrayList<ArrayId>(this.visibleArrays.keySet());
    }

    @Override
    public synchronized Map<ArrayId, Array> getVisibleArrays() {
        // Returns the internal map itself, not a copy as getVisibleArrayIds does, so changes made
        // through it skip both the lock and persistence.
        return this.visibleArrays;
    }
    @Override
    public synchronized void setVisibleArray(ArrayList<Array> arrayList) {
        // Merges rather than replaces: arrays absent from the list stay, and an array whose id is
        // already present is overwritten, the last one in the list winning.
        for (Array array: arrayList) {
            this.visibleArrays.put(array.getArrayId(), array);
        }
        logger.fine("Visible arrays list was updated:\n\t " + visibleArrays.toString());
        persistRepositoryData(logger);
    }

    @Override
    public synchronized List<ArrayId> getSampledArrayIds() {
        return new ArrayList<ArrayId>(this.sampledArrays.keySet());
    }

    @Override
    public synchronized Map<ArrayId, Array> getSampledArrays() {
        return this.sampledArrays;
    }

    @Override
    public synchronized void addSampledArray(Array array) {
        // Putting by id replaces any sampled array with the same id.
        this.sampledArrays.put(array.getArrayId(), array);
        logger.fine("Sampled arrays list was updated: Array " + array.getArrayId() + " was added");
        persistRepositoryData(logger);
    }

    @Override
    public synchronized void removeSampledArray(ArrayId arrayId) {
        this.sampledArrays.remove(arrayId);
        logger.fine("Sampled arrays list was updated: Array " + arrayId + " was removed");
        persistRepositoryData(logger);
    }

    @Override
    public synchronized boolean addLvData(FileData lvData) {
        boolean added = storageEntitiesContainer.addLvData(lvData);
        if (added) {
            logger.fine("LV added: " + lvData.getLvname() + "(" + lvData.getLvNr() + ")");
        }
        // Persists even when nothing was added.
        persistRepositoryData(logger);
        return added;
    }

    @Override
    public synchronized boolean isLvExist(String lvName) {
        return storageEntitiesContainer.isLvExist(lvName);
    }

    @Override
    public synchronized boolean addDevData(StorageDevData storageDevData) {
        boolean added = storageEntitiesContainer.addDevData(storageDevData);
        if (added) {
            logger.fine("Device added: " + storageDevData.getArray_devname() + "(" + storageDevData.getDevNr() + ")");
        }
        persistRepositoryData(logger);
        return added;
    }

    @Override
    public synchronized boolean isDevExist(Integer key) {
        return storageEntitiesContainer.isDevExist(key);
    }

    @Override
    public synchronized StorageDevData getDevData(Integer key) {
        return storageEntitiesContainer.getDevData(key);
    }

    /**
     * This method persists the current repository on the disk
     *
     * @param log
     *            logger to use for reporting exceptions
     */
    @SuppressWarnings("deprecation")
    private synchronized void persistRepositoryData(LogServices log) {

        // Serializes this whole object, so only state reachable from its non-static fields
        // survives a reload; a failed write is only logged and memory keeps the change.
        if (FileUtil.writeObjectSerializable(log,this, Util.STORAGE_DATA_FOLDER,"commonMappingDataRepository.ser")) {
            log.finest("persistMappingRepository: ", new Object[]{"mapFilesCommon"});
        } else {
            log.log(1, "7900166", new Object[]{"mapFilesCommon"});
        }

        logger.finest("Mapping data repository was persistent");
    }

    @Override
    public synchronized void setFileMappingStatus(FileId fileId, File.MappingStatus status){
        File file = getFile(fileId);
        if (file == null) {
            logger.severe("7900850","Can not set files's %s status to %s. No such file found!",new Object[]{fileId,status});
        } else {
            file.setMappingStatus(status);
            logger.fine("Mapping status of file " + file.getFileId().getFileName() + " changed to " + status);
        }

        // The file is written even when the id was unknown and nothing changed.
        persistRepositoryData(logger);
    }

    @SuppressWarnings("deprecation")
    @Override
    public synchronized boolean refreshUnidentifiedIOActivity(FileId fileId,long ioMissed) throws IllegalMTSOperationException {

        // instance here is the static singleton, so this goes through the same getFile lookup by
        // owning instance.
        File file =  instance.getFile(fileId);
        if(file != null) {
            logger.fine("update refreshUnidentifiedIOActivity for file: " + fileId.getFileName() + " with file id: " + fileId.getFileId()
                    + " before IoMissed add: " + file.getUnidentifiedIO() + " need to add: " + ioMissed);
            // Adds to the running total; example: 5 stored plus 3 missed leaves 8.
            file.setUnidentifiedIO(file.getUnidentifiedIO() + ioMissed);
            persistRepositoryData(logger);
        }
        else{
            // An unknown file returns false without writing to disk.
            logger.log(2,"7900852",new Object[]{fileId.getFileName(),Integer.valueOf(fileId.getFileId())});
            return false;
        }

        return true;
    }

    @Override
    public synchronized File getFile(FileId fileId) {
        // Returns null when either the instance or the file is unknown.
        Instance instance = this.getInstance(fileId.getInstanceId());
        if (instance == null) return null;
        return instance.getFile(fileId);
    }

    @Override
    public synchronized Instance getInstance(InstanceId instanceId) {
        return instances.get(instanceId);
    }

    @SuppressWarnings("deprecation")
    @Override
    public synchronized void setFileMappingStartTime(FileId fileId, long mappingStartTime) {
        File file = getFile(fileId);
        if (file == null) {
            logger.log(1,"7900851",new Object[]{fileId,Long.valueOf(mappingStartTime)});
        } else {
            // Only the start time changes; the file is written even when the id is unknown.
            file.setLastExecutionStart(mappingStartTime);
            logger.finest("Mapping start time of file " + file.getFileId().getFileName() + " changed to " + mappingStartTime);
        }
        persistRepositoryData(logger);

    }

    @SuppressWarnings("deprecation")
    @Override
    public synchronized void setFileMappingEndTime(FileId fileId, long mappingEndTime) {
        File file = getFile(fileId);
        if (file == null) {
            logger.log(1,"7900851",new Object[]{fileId,Long.valueOf(mappingEndTime)});
        } else {
            // The end time set here is the base that ConditionBooleans adds its wait limits to.
            file.setLastExecutionEnd(mappingEndTime);
            logger.finest("Mapping end time of file " + file.getFileId().getFileName() + " changed to " + mappingEndTime);
        }
        persistRepositoryData(logger);
    }
}
