package com.sydalia.infra.harvester.executive;

import com.sydalia.infra.harvester.core.HarvesterCore;
import com.sydalia.infra.harvester.core.HarvesterLogger;
import com.sydalia.infra.harvester.core.HarvesterTransferData;
import com.sydalia.shared.multiThreads.mts.Task;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.harvester.HarvestProperties;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 *
 * This is a class that represent Harvester task of harvesting files from certain server
 * during application run time, according to specified set of properties and configuration parameters
 *
 */
public class HarvesterTask extends Task {
    //-----------------------------------------------------------------
    //                                          Inner Data Members
    //-----------------------------------------------------------------

    /**
     * List of properties where each property is represented by HarvesterProperties object
     */
    private List<HarvestProperties> propList;
    /**
     * List of files information from all the property source folders
     */
    private List<HarvesterFileInfo> filesInfoList;

    /**
     * List of the harvester failure files
     */
    private List<HarvesterFileInfo> failureFilesList;
    /**
     * Configuration parameters of the task
     */
    private HarvesterConfig taskConfig;
    
    /**
     *Name of the task/server
     */
    private String taskSrvName;
    /**
     *Determines if server is local host
     */
    private boolean isLocalHost;
    
    /**
     * Communication interface
     */
    private CommInterface comm;

    /**
     * determine if this task scheduled for first run
     */
    private boolean isFirstRun = true;


    /**
     * Time when the task has executed the last time
     */
    private long lastRunExec;


    /**
     * Number of retries per interval
     * zero means no retries (only the first try)
     */
    private int retriesNum;

    /**
     * Number of retries still available in the current interval
     */
    private int currentRetries;
    
    /**
     * Amount of bytes already harvested from the server
     */
    private long bytesAlreadyHarvested;

    //-----------------------------------------------------------------
    //                                                 Inner Methods
    //-----------------------------------------------------------------

    /**
     * Constructs HarvesterTask object
     * @param config Configuration parameters of the task
     * @param srvName Name of the task server
     * @param srvRetriesNum number of retries per interval, -1 to take it from the configuration
     * @param propertiesList List of properties where each property is represented by HarvesterProperties object
     */
    public HarvesterTask(HarvesterConfig config, String srvName, int srvRetriesNum, List<HarvestProperties> propertiesList) {
        this.propList = propertiesList;
        this.taskConfig = config;
        this.taskSrvName = srvName;

        // A value of -1 means the per-server retries count is not set, so the interval count comes
        // from the shared configuration; any other value, including 0, is used as given.
        if(srvRetriesNum == -1) {
            this.retriesNum = config.getRetriesPerIntervalNum();
        }
        else {
            this.retriesNum = srvRetriesNum;
        }

        // The retries budget starts full, and nextScheduleTime relies on currentRetries ==
        // retriesNum to recognize the regular interval run, as opposed to a retry.
        this.currentRetries = retriesNum;
        this.filesInfoList = new ArrayList<HarvesterFileInfo>();
        failureFilesList =  new ArrayList<HarvesterFileInfo>();
        // If the local-address lookup throws, isLocalHost stays false and the server is treated as
        // remote, so the byte budget applies and same-folder properties are not skipped.
        try {
        isLocalHost = new SiteConfigParms().isLocalAddress(taskSrvName);
        }
        catch (Exception e) {
        }
        this.comm = new BaComm(config.getCommTimeOut());



    }


    /**
     * Executes the harvesting of files from the designated server
     * The files from every harvester properties object from the properties list will be dealt separately
     */
    public void execute() {
       try {
            HarvesterLogger.logFine("The execution has started for task/server: " + this.taskSrvName);
            
            String srcFolder;
            String destFolder;
            HarvestProperties harvestProperties;
            List<String> sourceFoldersList = new ArrayList<String>();


            // The stop flag is checked once, before any listing; a stop raised later in this run
            // is not seen until the next execution.
            if(taskConfig.getStopHarvesting()) {
                return;
            }

            for(int propIdx = 0; propIdx < this.propList.size(); propIdx++) {
                harvestProperties = this.propList.get(propIdx);

                srcFolder = harvestProperties.getSourcePath();
                destFolder = harvestProperties.getDestinationPath();

                // On the local host a property whose source and destination are the same folder
                // would move files onto themselves, so it is skipped.
                if(isLocalHost) {
                    if(destFolder.equals(srcFolder)) {
                        continue;
                    }
                }

                
                //check if destination folder is not full
                if(taskConfig.isDestinationPathFull(destFolder)) {
                    continue;
                }
              
                // Several properties may share one source folder; it is listed once, and the files
                // are later matched back to each property by postfix.
                if(!sourceFoldersList.contains(srcFolder)) {
                     sourceFoldersList.add(srcFolder);
                }
            }
            
            Document foldersFilesDoc = null;
            
            int maxFiles = taskConfig.getMaxFilesToHarvestPerInterval();
            boolean oldToNew = taskConfig.getHarvestFilesFromOldToNew();
            Attribute attr1 = null;
            Attribute attr2 = null;
            
            ArrayList<Attribute> attributeList = new ArrayList<Attribute>(2);
            // The attributes tell the remote listing to cap and order its result. A value of 0 or
            // less means no cap, so no attribute is sent.
            if(maxFiles > 0) {
                attr1 = new Attribute(Htags.MAX_FILES_NUMBER, String.valueOf(maxFiles));
                attributeList.add(attr1);
            }
            
            if(oldToNew) {
                attr2 = new Attribute(Htags.OLD_TO_NEW, String.valueOf(oldToNew));
                attributeList.add(attr2);
            }
            
            //get all files in the source folders
            try {
                HarvesterLogger.logFine("Getting the files lists from : " + this.taskSrvName);
              	// An empty folder list ends the run before any call to the server. Failure files
              	// from the previous run are then not cleaned either.
              	if (sourceFoldersList.size() == 0) {
                    HarvesterLogger.logFine("Source folders list is empty - probably destination folder exceeded max files limit");
                    return;
                }
                foldersFilesDoc = this.comm.getFilesList(this.taskSrvName, sourceFoldersList, attributeList);
            }
            catch(InfraException e) {//the files list stays null and is handled as empty
            }

            //fill the list of all files
            this.setFilesInfoList(foldersFilesDoc);

            long filesToHarvest = 0;
            HarvesterFileInfo fileInfo;

            ListIterator<HarvesterFileInfo> filesInfoIterator = this.filesInfoList.listIterator();

            HarvesterCore harvesterCore = new HarvesterCore(this.taskConfig.getUniqeId(),this.taskSrvName);
            harvesterCore.setZipCompressFaster(taskConfig.getZipCompressFaster());



            // Failure files are gathered again from this run's listing only, so a file that has
            // disappeared is not deleted twice.
            failureFilesList.clear();

            while(filesInfoIterator.hasNext()) {
                fileInfo = filesInfoIterator.next();

                String fileName = fileInfo.getFileName();
                harvestProperties = fileInfo.getHarvestProperties();

                String stampPostfix = harvestProperties.getStampPostfix();
                String dataPostfix = harvestProperties.getDataPostfix();
                String destinationPath = harvestProperties.getDestinationPath();
                String fileFolder = fileInfo.getFileFolder();


                // A failure marker is not harvested; it is only recorded, and it is removed
                // together with its stamp and data files after the harvest.
                if(fileName.endsWith(stampPostfix + "." + "harvester_failure") ||
                        fileName.endsWith(dataPostfix + "." + "harvester_failure") ) {

                    failureFilesList.add(fileInfo);
                    continue;
                }


                // This cut assumes the name ends in "." plus the stamp postfix. For data files it
                // is computed but not used, because only stamp files pass the check below.
                // Example: stamp postfix "stp" and name "a.stp" give "a".
                String fileNameNoExt = fileName.substring(0,fileName.length() - (stampPostfix.length() + 1));

                    
                // The stamp file drives the harvest: each stamp is paired with its data file, and
                // data files with no stamp are never sent by themselves.
                if(fileName.endsWith(stampPostfix)) {
                    //ignore the stamp/data files if there is failure during transformation or copying
                    HarvesterFileInfo faultDataFileInfo = getDataFileInfo(fileNameNoExt + "." + dataPostfix + "." + "harvester_failure", fileFolder);
                    HarvesterFileInfo faultStampFileInfo = getDataFileInfo(fileNameNoExt + "." + stampPostfix + "." + "harvester_failure", fileFolder);

                    // A failure marker for either half of the pair means an earlier attempt
                    // failed, so the pair is left in place for cleanFailureFiles to remove.
                    if (faultDataFileInfo != null) {
                        HarvesterLogger.logConfig("Indication of failure (" +
                                                  faultDataFileInfo.getFileName() +
                                                  " file)  was found, ignoring the corresponding data file.", null);
                        continue;
                    } else if (faultStampFileInfo != null) {
                        HarvesterLogger.logConfig("Indication of failure (" +
                                                  faultStampFileInfo.getFileName() +
                                                  " file)  was found, ignoring the corresponding data file.", null);
                        continue;
                    }

                        
                    HarvesterFileInfo dataFileInfo = getDataFileInfo(fileNameNoExt + "." + dataPostfix, fileFolder);


                    //if data file doesn't exists should be deleted from source
                    if(dataFileInfo == null) {
                        try {
                            String[] filesToDelete = new String[1];
                            filesToDelete[0] = fileName;
                            this.comm.deleteFile(filesToDelete, fileFolder, this.taskSrvName,isLocalHost);
                            HarvesterLogger.logWarning(Hmsg.DEL_SIGNITURE_FILE, new String[] {fileName});
                        }
                        catch(Exception e) {
                            HarvesterLogger.logWarning(Hmsg.FAILED_DEL_FILES_ERR,
                                                       new String[]{fileName + " " +
                                                                    "on: " +
                                                                    this.taskSrvName}, e);
                        }

                        continue;
                    }

                    // The file cap is checked only after orphan stamps have been handled, so
                    // orphan deletions do not count toward it.
                    if(taskConfig.getMaxFilesToHarvestPerInterval() > 0 && filesToHarvest >= taskConfig.getMaxFilesToHarvestPerInterval()) {
                        break;
                    }

                    //approximation of the number of bytes to be added on server stop
                    if (!isLocalHost &&
                        bytesAlreadyHarvested + ((dataFileInfo.getFileSize() / 5)) > taskConfig.getMaxKbToHarvestPerInterval() * 1024L) {
                        HarvesterLogger.logFine("The harvesting from: " + this.taskSrvName +
                                                " will be stopped until the next interval. " + bytesAlreadyHarvested +
                                                " bytes have been harvested in this interval, the limit per interval is: " +
                                                taskConfig.getMaxKbToHarvestPerInterval() * 1024L + " bytes.");
                        break;
                    }


                    // Source and destination paths are given without the extension; the core adds
                    // the data and stamp postfixes to both.
                    harvesterCore.addFileTransfer(new HarvesterTransferData(fileFolder + "/" + fileNameNoExt,destinationPath + "/" + fileNameNoExt,dataPostfix,stampPostfix,fileInfo.getHarvestProperties().getNonUpgradedServerDeleteOnly()));
                    filesToHarvest ++;

                    HarvesterLogger.logFiner("Add file for harvesting: " + fileNameNoExt +
                                             "[" + dataPostfix + "/" + stampPostfix + "]\n" +
                                             "        From server:" + this.taskSrvName + "\n" +
                                             "        From source folder:" + fileFolder + "\n" + "        To destination folder:" +
                                             destinationPath + "\n");

                    
                    if(!isLocalHost) {
                        bytesAlreadyHarvested += ((dataFileInfo.getFileSize()) / 5);
                    }
                }
            }

            //service termination was signalled in the meantime
            //do not harvest anything in that case
            if(getContext().getTerminateFlag()) {
                HarvesterLogger.logFiner("The task was terminated for: " + this.taskSrvName);
                return;
            }

            //Harvest the files from the list
            HarvesterLogger.logFine("Before committing the harvest from: " + this.taskSrvName);
            harvesterCore.harvest();
            HarvesterLogger.logFine("After committing the harvest from: " + this.taskSrvName);
 

            HarvesterLogger.logFine("Before cleaning failure files from: " + this.taskSrvName);
            // Cleaning runs after the harvest, so the pairs skipped above because of a failure
            // marker are removed only once this run's transfers are done.
            cleanFailureFiles();
            HarvesterLogger.logFine("After cleaning failure files from: " + this.taskSrvName);

            HarvesterLogger.logFine("The execution has finished for task/server: " + this.taskSrvName);
        }
        catch(Exception e) {
            HarvesterLogger.logWarning(Hmsg.FAILED_TO_HARVEST_ERR, new String[]{this.taskSrvName}, e);

        }
    }


    /**
     * Determines when the next execution of the task should be scheduled
     * @return Time of the next execution of the task
     */
    public long nextScheduleTime() {
        long runInfoTime;
        long nextExec = 0;
        long i3Time = I3Time.getTime();

        // The first run is scheduled a fixed delay after start. Example: the time now plus
        // getScheduledFirstRun().
        if(isFirstRun) {
            isFirstRun = false;
            runInfoTime = I3Time.getTime();
            nextExec = runInfoTime +  taskConfig.getScheduledFirstRun();
            bytesAlreadyHarvested = 0;
            
        }
        else if(currentRetries == retriesNum) {
            // The next regular run is aligned to the next interval boundary plus an offset.
            // Example: with an interval of 60000, the time 125000 gives 180000, and the offset is
            // then added.
            nextExec = (i3Time / taskConfig.getScheduledNextRun()) * taskConfig.getScheduledNextRun() + taskConfig.getScheduledNextRun();
            nextExec = nextExec + taskConfig.getAddToScheduledNextRun();
            bytesAlreadyHarvested = 0;
            
            //is it the first interval run or resample run
            if(retriesNum != 0) {
                currentRetries--;
            }
        }
        else {
            // A retry is timed from the last scheduled time, not from the current time.
            nextExec = lastRunExec + taskConfig.getWaitBetweenRetries() ;

            //decrement always the number of the retries
            currentRetries--;
            //prepare the retries number for the next interval
            if(currentRetries + 1 == 0) {
                currentRetries = retriesNum;
            }
        }

        //convert to machine's(local) time
        long localRunTime = nextExec - I3Time.getOffsetMilliseconds();

        HarvesterLogger.logFine("The next execution for task: " + this.taskSrvName + " will be at local time: " + localRunTime + " " + PsDateFormat.format(localRunTime) +
                                " - I3 GMT Time: " + nextExec + " " + PsDateFormat.formatGMT(nextExec));


        // This value is the base from which the next retry is timed.
        lastRunExec = nextExec;

        return nextExec;
    }


    //-----------------------------------------------------------------
    //                                             Privates Methods
    //-----------------------------------------------------------------
  
     /**
     * Fills the files information list with all the files from all the folders in the XML document
     * @param folderFilesDoc Document with information about all the files from all the source folders of the properties
     */
    private void setFilesInfoList(Document folderFilesDoc) throws PssInternalException {
        HarvesterFileInfo fileInfo;

        //clear the list of all the information of the files
        this.filesInfoList.clear();
        
        // A null document, for example after a failed listing, leaves the list empty, so nothing
        // is harvested in this run.
        if (folderFilesDoc == null) {
            HarvesterLogger.logFiner("Files list of server: " + this.taskSrvName + " returned as null.");
            return;
        }
        Element fileListElm;
        List foldersList = folderFilesDoc.getRootElement().getChildren(Htags.FILE_LIST);
        //take all the folders from the root of the XML document
        for(int i=0; i<foldersList.size(); i++) {
            fileListElm = (Element)foldersList.get(i);
            String fileFolder = fileListElm.getAttributeValue(Htags.DIR);
            
            Element errorElm = fileListElm.getChild("error");
            // The code "0" means the folder listing succeeded. On any other code only a warning is
            // logged, and the files listed for that folder are still processed.
            if(!errorElm.getChild("code").getText().equals("0")) {
                HarvesterLogger.logWarning(Hmsg.FAILED_GET_FILES_LIST_ERR,new String []{fileFolder , errorElm.getChildText("description")},null);
            }
            
            ListIterator<?> filesIterator = fileListElm.getChildren(Htags.FILE_INFO).listIterator();
           
            //add all the files from the current folder to the list
            while(filesIterator.hasNext()) {
                fileInfo = new HarvesterFileInfo();
                
                Element fileInfoElm = (Element)filesIterator.next();
                fileInfo.setFileFolder(fileFolder);
                
                fileInfo.setFileName(fileInfoElm.getChildText("file-name"));
                fileInfo.setFileSize(Long.parseLong(fileInfoElm.getChildText(Htags.FILE_SIZE)));
                fileInfo.setFileCreated(Long.parseLong(fileInfoElm.getChildText(Htags.FILE_CREATED_TIME)));
                
                // If more than one property matches, the last one in propList wins.
                for(int j = 0;j < this.propList.size(); j++) {
                    HarvestProperties harvestProp = this.propList.get(j);
                   
                    String origfileName = null;
                    // A failure marker is matched by the name it was derived from, so that it is
                    // assigned to the same property as its stamp or data file.
                    if (fileInfo.getFileName().endsWith("harvester_failure"))
                        origfileName = fileInfo.getFileName().substring(0, fileInfo.getFileName().length() - ("harvester_failure".length() + 1));
                    else
                        origfileName = fileInfo.getFileName();
                    
                    if(harvestProp.getSourcePath().equals(fileInfo.getFileFolder()) &&
                            (origfileName.endsWith(harvestProp.getDataPostfix()) ||
                            origfileName.endsWith(harvestProp.getStampPostfix()))) {
                        fileInfo.setHarvestProp(harvestProp);
                    }
                }
               
                
                //ignore the file if it doesn't belong to any harvesting
                if(fileInfo.getHarvestProperties() == null)  {
                    continue;
                }
               
                this.filesInfoList.add(fileInfo);    
            }
            
            //sort the list
            final HarvesterFileInfo fileInfoComp = new HarvesterFileInfo();
            // The sort runs after each folder is added, so the final order covers the files from
            // all folders.
            Collections.sort(this.filesInfoList,fileInfoComp);
        }  
    }
  
  
    /**
     * Finds the information object of a file in the files information list
     * @param findFileName Name of the file to find the corresponding object for
     * @param sourceFolder Folder of the file to find
     * @return HarvesterFileInfo object of the file name that corresponds with parameter name
     * or null if the object wasn't found in the list
     */
    private HarvesterFileInfo getDataFileInfo(String findFileName, String sourceFolder) throws PssInternalException {
        
        // This is a linear search, so each lookup costs time in proportion to the number of listed
        // files.
        for(HarvesterFileInfo fileInfo : this.filesInfoList) {
            if(fileInfo.getFileName().equals(findFileName) &&
                fileInfo.getFileFolder().equals(sourceFolder)) {
                return fileInfo;
            }
        }
     
        return null;
    }
  
  
    /**
     * Deletes from the server every failure file together with its remaining stamp and data files
     */
    private void cleanFailureFiles() {
        for(HarvesterFileInfo failureFile : this.failureFilesList) {
            HarvesterLogger.logFiner("Cleaning failure file: " + failureFile.getFileName());
            // The name is stripped of ".harvester_failure" and then of the stamp or data postfix.
            // Example: "a.stp.harvester_failure" gives "a".
            String fileNameNoFailExt = failureFile.getFileName().substring(0,failureFile.getFileName().length() - ("harvester_failure".length() + 1));
            String fileNameNoExt = null;
        
            if(fileNameNoFailExt.endsWith(failureFile.getHarvestProperties().getStampPostfix())) {
                fileNameNoExt = fileNameNoFailExt.substring(0,fileNameNoFailExt.length() - (failureFile.getHarvestProperties().getStampPostfix().length() + 1));          
            }
            else {
                fileNameNoExt = fileNameNoFailExt.substring(0,fileNameNoFailExt.length() - (failureFile.getHarvestProperties().getDataPostfix().length() + 1));
            }
            
            String tmpFileName = null;
            
            // One failed delete skips only the remaining deletes for this marker; the other
            // markers are still processed.
            try {
                //check if both stamp and data files still exist on the server
                //if they do - delete them
                
                HarvesterFileInfo tmpFileInfo;
                
                tmpFileName = fileNameNoExt + "." + failureFile.getHarvestProperties().getStampPostfix();
                tmpFileInfo = getDataFileInfo(tmpFileName, failureFile.getFileFolder());
                if(tmpFileInfo != null) {
                    this.comm.deleteFile(new String[]{tmpFileName}, failureFile.getFileFolder(), this.taskSrvName,isLocalHost);
                }       
                tmpFileName = fileNameNoExt + "." + failureFile.getHarvestProperties().getDataPostfix();
                tmpFileInfo = getDataFileInfo(tmpFileName, failureFile.getFileFolder());
                if(tmpFileInfo != null) {
                    this.comm.deleteFile(new String[]{tmpFileName}, failureFile.getFileFolder(), this.taskSrvName,isLocalHost);
                }       
   			
                tmpFileName = failureFile.getFileName(); 
                this.comm.deleteFile(new String[]{tmpFileName}, failureFile.getFileFolder(), this.taskSrvName,isLocalHost);
                
                
            }
            catch(PssInternalException e) {
                HarvesterLogger.logFine("Failed to delete failure file: " + tmpFileName);
                continue;
            }
        } 
    }
    
}
