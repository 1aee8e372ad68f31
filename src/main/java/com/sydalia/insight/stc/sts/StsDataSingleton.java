package com.sydalia.insight.stc.sts;

import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;
import com.sydalia.insight.shared.DeleteFilesManager;
import com.sydalia.insight.stc.STCLogger;
import com.sydalia.insight.stc.StcSingleton;
import com.sydalia.insight.tac.TacTimeSlicesCoordinator;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.time.I3Time;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// StsDataSingleton is a singleton class that stores the STS data by time slice and environment.
// The structure is - TreeMap<Long(time slice), HashMap<String(environment id), TimeSliceAndEnvironmentData>>

public final class StsDataSingleton{

	private static StsDataSingleton stsDataSingleton = new StsDataSingleton();
	
	private TreeMap<Long, HashMap<String, TimeSliceAndEnvironmentData>> stsDataMap=new TreeMap<>();
	
	private final static String FILE_NAME = "outOfMemoryException.txt" ; 
	
	public String filesFolderPath = Env.get("stc.smartlink-sts-processor-folder","products/insight/FocalPoint/data_files/sts/processor_files");
	public String previusFilesFolderPath ;
	
	//if previous run folder won't be empty the number of time slices that passed since now, 
	//after which they will be deleted from the folder
	public int previousDeleteTSThreshhold = Env.get("stc.sts-prev-file-delete-ts-count", EnvDefaults.STS_SSA_FILE_DELETE_TS_COUNT);
	
	
	public final PriorityBlockingQueue<Runnable> blockingQueue = new PriorityBlockingQueue<Runnable> ();
	public ThreadPoolExecutor threadPool;
	
	//Grace period in miliseconds to wait for late files, per slice size
    public long shortDelayPeriod30 = Env.get("stc.sts-short-delay-period-in-milis-for-30", EnvDefaults.STS_SHORT_DELAY_PERIOD_IN_MILIS_FOR_30);
    public long shortDelayPeriod300 = Env.get("stc.sts-short-delay-period-in-milis-for-300", EnvDefaults.STS_SHORT_DELAY_PERIOD_IN_MILIS_FOR_300);
	
    //Delay period in miliseconds used in recovery mode, per slice size
    public long recoveryDelayPeriod30 = Env.get("stc.recovery-delay-period-in-milis-for-30", EnvDefaults.STS_RECOVERY_DELAY_PERIOD_IN_MILIS_FOR_30);
    public long recoveryDelayPeriod300 = Env.get("stc.recovery-delay-period-in-milis-for-300", EnvDefaults.STS_RECOVERY_DELAY_PERIOD_IN_MILIS_FOR_300);
	
    //using delete files manager to delete old STS files
    private DeleteFilesManager deleteFilesManager = DeleteFilesManager.getInstance();
    
    //Smartlink logger
	public STCLogger logger = STCLogger.getLogger("com.sydalia.insight.focal.consolidationLayer");
	
	public boolean useBlackList = Env.get("stc.sts-black-list-use",true);
	
	//Map of all instances that were late (waited for). map = (instance ID, instance object)
	private Map<String, StsBlackListObject> blackInstancesMap = new HashMap<String, StsBlackListObject>();
	
	//map = (env ID, last used time slice)
	public Map<String, LastUsedTSObject> mapEnvToLastTimeslice = new HashMap<String, LastUsedTSObject>();
	
	//this is the oldest time slice that somebody still wants to get STS data for
	public long pullOldestTimeslice = 0;
	
	//the time in miliseconds in the past that STC will be able to recover and pull data to when the env doesn't have a last time slice
	public long maxTimeToRecover = Env.get("stc.max-time-to-recover-in-milis", EnvDefaults.STS_MAX_TIME_TO_RECOVER_IN_MILIS);
	
	//the number of TS that when a enviroment stops receiving data for that many time slices we know that the environment is in recovery mode
	private int recoveryThresholdTScount = Env.get("stc.recovery-definition-threshold-in-ts-count", EnvDefaults.STS_RECOVERY_DEFINITION_THRESHOLD_IN_TS_COUNT);
	
	public Set<String> busyEnvSet = new HashSet<String>();
	
	/**
	 * Seconds of the oldest 30-second slice still recoverable: milliseconds are floored to a
	 * multiple of 30000, then expressed in seconds. With a now of 100,000,000 ms and the default
	 * one day, (100000000-86400000)/30000 = 453, times 30 gives 13590.
	 */
	private int oldestTimesliceToRecover = (int)(((I3Time.getTime() - maxTimeToRecover ) / 30000 )*30);

	//a map of each server and the newest TS not processed of a instance on that server 
	private Map<String, Long> mapServerNameToNewTS = new HashMap<String, Long>();
	
	private TreeSet<AlreadyProcessedKey> alreadyProcessedSet =  new TreeSet<AlreadyProcessedKey>( new AlreadyProcessedComp());
	
	private int alreadyProcessedSetMaxSize = Env.get("stc.sts-max-already-processed-env-list-size", EnvDefaults.STS_MAX_ALREADY_PROCESSED_LIST_SIZE);

	private class AlreadyProcessedComp implements Comparator<AlreadyProcessedKey>{

		@Override
		public int compare(AlreadyProcessedKey arg1, AlreadyProcessedKey arg2) {
			long l1 = arg1.getTimeslice();
			long l2 = arg2.getTimeslice();
			if (l2 == l1){
				// Env ids must parse as integers; a non-numeric id throws NumberFormatException
				// when two keys share a timeslice. The suffix is never compared, so keys differing
				// only by suffix count as duplicates in the set.
				int id1 = Integer.valueOf(arg1.getEnvId());
				int id2 = Integer.valueOf(arg2.getEnvId());
				return id1 - id2;
			}
			// The cast truncates the long difference to int, so widely separated timeslices can
			// compare with the wrong sign.
			return  (int) (l1-l2) ;
		}
		
		
	}
	
	
	/**
	 * Constructor
	 */
	private StsDataSingleton()
	{
		// Loads STC data before the TSC map is built in initTSCMap, which reads environment lists
		// and slice sizes. A failure is only logged.
		try{
			StcSingleton.loadData();
		}catch (Exception e){
			logger.severe(e);
			e.printStackTrace();
		}
		previusFilesFolderPath = filesFolderPath + File.separator + "sts_previous_run" + File.separator;
		createPreviousRunFolder(previusFilesFolderPath);
		//initiating the thread pool
		int threadCount = Env.get("stc.sts-max-number-of-threads-for-correlation",EnvDefaults.STS_MAX_NUMBER_THREADS_FOR_CORRELATION);
		// The presence of this file signals that an earlier run ran out of memory. It triggers a
		// reduced thread count and is then deleted.
		File oomFile = new File("products" + File.separator + "insight" + File.separator + "FocalPoint" + File.separator + "data_files" + File.separator + "sts" + File.separator + FILE_NAME );
		Runtime runtime = Runtime.getRuntime();
		//an existing OOM file means there was an out of memory, so the number of threads is reduced
		if(oomFile.exists()){
			//there was OOM Exception and registery in not initiated, we will decrease threads number by one
			if(threadCount == 0){
				threadCount = runtime.availableProcessors();
				// threadCount/2 is integer division, so Math.round has no effect. For example, 9
				// CPUs give 4.
				threadCount = Math.round(threadCount/2);
				if(threadCount <= 3){
					threadCount=3;
					System.out.println("Insight will use 3 threads for SmartLink Correlation, number of threads calculated from number of CPUs divided by 2, but cannot be less than 3, Problems still occur please contact Precise support");
				}else{
					threadCount--;
					System.out.println("Insight will use " + threadCount + " threads for SmartLink Correlation,"
							+" number of threads calculated from number of CPUs and divided by 2, trying to stable after Out Of Memory Exception");
				}
				//update the registry
				try {
					QuickRegistry.setValue("/registry/products/insight/focalpoint/stc/sts-max-number-of-threads-for-correlation", threadCount);
				} catch (PssInternalException e) {
					System.out.println("Couldn't update registry value STS_MAX_NUMBER_THREADS_FOR_CORRELATION"+e.getDebugMessage());
				}
			}else{
				// A user-configured count is reduced by one after an out-of-memory, with a minimum
				// of 3.
				if(threadCount <= 3){
					threadCount=3;
					System.out.println("Insight will use 3 thread for SmartLink Correlation, number of threads calculated from number defined in registry by user, Problems still occur please contact Precise support");
				}else{
					threadCount--;
					System.out.println("Insight will use " + threadCount + " threads for SmartLink Correlation,"
							+" number of threads calculated from number defined in registry by user, trying to stable after Out Of Memory Exception");
					//update the registry
					try {
						QuickRegistry.setValue("/registry/products/insight/focalpoint/stc/sts-max-number-of-threads-for-correlation", threadCount);
					} catch (PssInternalException e) {
						System.out.println("Couldn't update registry value STS_MAX_NUMBER_THREADS_FOR_CORRELATION"+e.getDebugMessage());
					}
				}
			}
			//delete the oom file if exists
			boolean isDeleted = oomFile.delete();
			if(!isDeleted){
				// A second delete attempt is made before the user is asked to remove the file.
				isDeleted = oomFile.delete();
				if(!isDeleted){
					System.out.println("OOM file couldn't be deleted! please delete it manually!");
				}
			}
		}else{ //OOM file was never created, pull from registry if exists
			if(threadCount == 0){
				threadCount = runtime.availableProcessors();
				threadCount = Math.round(threadCount/2);
				if(threadCount <=3){
					threadCount=3;
					System.out.println("Insight will use 3 threads for SmartLink Correlation, number of threads calculated from number of CPUs divided by 2, but cannot be less than 3.");
				}else{
					System.out.println("Insight will use " + threadCount + " threads for SmartLink Correlation,"
							+" number of threads calculated from number of CPUs and divided by 2.");
				}
			}else{
				System.out.println("Insight will use " + threadCount + " threads for SmartLink Correlation,"
						+"number of threads calculated from number defined in registry by user.");
			}
		}
		// Fixed-size pool with core equal to max. Tasks are queued on the shared priority queue,
		// so queued Runnables must be mutually comparable.
		threadPool = new ThreadPoolExecutor(threadCount, threadCount, 100, TimeUnit.SECONDS, blockingQueue );
		initTSCMap();
		PsiLog.log(PsiConstants.PSI_STC_DBG,"Invoked by " + Thread.currentThread().getName(), "StsDataSingleton","Static block");
	}
	
	/**
	 * @return The singleton object
	 */
	public static StsDataSingleton getInstance(){
		return stsDataSingleton;
	}
	
	/**
	 * @return map of time slices to environment data
	 */
	public TreeMap<Long, HashMap<String, TimeSliceAndEnvironmentData>> getStsDataMap(){
		// Returns the live map without copying. Callers touching it outside the synchronized
		// methods bypass this object's lock.
		return stsDataMap;
	}

	
	public synchronized boolean isTimesliceExist(Long timeslice){
		if (stsDataMap.containsKey(timeslice))
			return true;
		return false;
	}

	/**
	 * Initializing the map of env to last used time slice from the TSC files at start up
	 */
	private synchronized void initTSCMap(){
		List<String> envList = new ArrayList<String>();
		try{
			envList= StcSingleton.getStcEnvsList();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		for (String envId : envList){
			String tscFileName = PsiConstants.ETC_DIR + envId +  "tsNsaTimeFile.dat";
			TacTimeSlicesCoordinator TSC = new TacTimeSlicesCoordinator(tscFileName);
			TSC.LoadSTSCalendarFromFile();
			int envSilceSize = StcSingleton.getCssSize(envId);
			// An environment whose saved last timeslice is older than the recovery window is moved
			// forward to the recovery floor and the TSC file is rewritten.
			if (oldestTimesliceToRecover <= TSC.getLastTimeSlice()) {
				int lastTS = TSC.getLastTimeSlice();
				// For 300-second environments the last timeslice is floored to a 300 boundary and
				// saved, so slices stay aligned. For example, 1230 becomes 1200.
				if (envSilceSize == 300 && lastTS%300 != 0){
					int newLastTS = ((lastTS/300) *300);
					LastUsedTSObject lastTSObj = new LastUsedTSObject(newLastTS);
					mapEnvToLastTimeslice.put(envId, lastTSObj);
					TSC.setLastTimeSlice(newLastTS);
					TSC.saveLastRunTimeToFile();
				}else{
					LastUsedTSObject lastTSObj = new LastUsedTSObject(lastTS);
					mapEnvToLastTimeslice.put(envId, lastTSObj);
				}
			}
			else {
				LastUsedTSObject lastTSObj = new LastUsedTSObject(oldestTimesliceToRecover);
				mapEnvToLastTimeslice.put(envId,lastTSObj);
				TSC.setLastTimeSlice(oldestTimesliceToRecover);
				TSC.saveLastRunTimeToFile();
			}
		}
		setPullOldestTimeslice();
	}

	/**
	 * Sets new TS in the TSC file and map of the env
	 * @param timsliceInMilis the new TS in miliseconds
	 * @param envId the id of the env
	 */
	public synchronized void saveNewTimesliceToTSCFile(long timsliceInMilis , String envId){
		String tscFileName = PsiConstants.ETC_DIR + envId +  "tsNsaTimeFile.dat";
		TacTimeSlicesCoordinator TSC = new TacTimeSlicesCoordinator(tscFileName);
		TSC.setLastTimeSlice(timsliceInMilis);
		TSC.saveLastRunTimeToFile();
		// The TSC file gets milliseconds, while the map stores seconds, so the value is divided by
		// 1000 before it goes into the map.
		LastUsedTSObject lastTS = new LastUsedTSObject(timsliceInMilis/1000);
		mapEnvToLastTimeslice.put(envId, lastTS);
		
		setPullOldestTimeslice();
	}

	/**
	 * Added envs are put in the map and TSC file, existing envs with slice size 300 are aligned to 300
	 */
	public synchronized void updateEnvInTSCFile(){
		try{
			// Recomputed on every call because the field value set at construction goes stale as
			// time passes.
			oldestTimesliceToRecover = (int)(((I3Time.getTime() - maxTimeToRecover ) / 30000 )*30);
			ArrayList<String> envList = StcSingleton.getStcEnvsList();
			//- updating new env in the map
			Set<String> envsKeySet = mapEnvToLastTimeslice.keySet();
			for (String envId : envList){
				String tscFileName = PsiConstants.ETC_DIR + envId +  "tsNsaTimeFile.dat";
				TacTimeSlicesCoordinator TSC = new TacTimeSlicesCoordinator(tscFileName);
				TSC.LoadSTSCalendarFromFile();
				// New environments start from the recovery floor. Known ones are only realigned to
				// 300 if their slice size is 300.
				if (!(envsKeySet.contains(envId))){
					LastUsedTSObject firstLastTSObj = new LastUsedTSObject(oldestTimesliceToRecover);
					mapEnvToLastTimeslice.put(envId, firstLastTSObj);
					TSC.setLastTimeSlice(oldestTimesliceToRecover);
					TSC.saveLastRunTimeToFile();
				}
				else{
					LastUsedTSObject lastTSObj = mapEnvToLastTimeslice.get(envId);
					long lastTS = lastTSObj.getLastTimeslice();
					int envSilceSize = StcSingleton.getCssSize(envId);
					if (lastTS % 300 !=0){
						if (envSilceSize == 300){
						// Casting to int before the division limits the value to the int range.
						int newLastTS = (((int)lastTS/300) *300);
						lastTSObj.setLastTimeslice(newLastTS);
						TSC.setLastTimeSlice(newLastTS);
						TSC.saveLastRunTimeToFile();
						}
					}
				}
			}
			setPullOldestTimeslice();
		}
		catch (Exception e){
			PsiLog.logError("3010512", e);
			e.printStackTrace();
		}
	}

	/**
	 * Taking the oldest TS in all environments lastTimeSlice map TSC.
	 * This is the oldest timeslice we should pull data for.
	 */
	
	public synchronized void setPullOldestTimeslice(){
		long min = 0;
		// Same 30-second aligned floor in seconds as oldestTimesliceToRecover, taken from the
		// current clock.
		long oldestTimesliceToPull = (((I3Time.getTime() - maxTimeToRecover ) / 30000 )*30);
		for (LastUsedTSObject tsObj : mapEnvToLastTimeslice.values()){
			// Zero is the "none found yet" marker, so a last timeslice of exactly 0 is never
			// picked. Entries older than the recovery floor are ignored.
			if ((min == 0 || min > tsObj.getLastTimeslice()) && (tsObj.getLastTimeslice() >= oldestTimesliceToPull))
				min = tsObj.getLastTimeslice();
		}
		// When no environment has a usable last timeslice, pulling starts at the recovery floor.
		if (min != 0)
			pullOldestTimeslice = min;
		else
			pullOldestTimeslice = oldestTimesliceToPull;
	}
	
	
	public synchronized long getPullOldTimeslice(){
		return pullOldestTimeslice;
	}
	/**
	 * 
	 * @param serverName
	 * @return the highest not already processed time slice of a instance on the server
	 */
	public synchronized long getServerNewTS(String serverName) {
		// Zero means no file has been seen yet for this server.
		Long newTS = mapServerNameToNewTS.get(serverName);
        if (newTS == null)
        	return 0;
		return newTS.longValue();
	}
	
	/**
	 * Main function for adding file to map.
	 * Function adds files to map only if the TS is the newest for environment and file wasn't processed already.
	 * Otherwise, file is deleted due to already processed data. 
	 */
	public synchronized void putStsFileToTSEnvMap(StsFile fileObj){
		String fileName = fileObj.getFileName();
		long timeslice=fileObj.getTimeslice();
		int instanceId = fileObj.getInstanceId();
		int sliceSize = fileObj.getSliceSize();
		String suffix = fileObj.getSuffix();
		Set<String> envSet = fileObj.getEnvSet();
		
		if (envSet.isEmpty()){
			PsiLog.logSevere("3010519", String.valueOf(instanceId));
			return;
		}
		
		//get the server names for updating the map of server to new TS, 
		//if the instance is located on more than one machine than the new TS is updated to all of them
		//for each server only the latest TS of all their instances files will be recorded,
		//that way if we find that the TS is older than TS of the server we know that it has already been processed
		//and that we don't have to wait for it
		Set<String> serversSet = StcSingleton.getServerName(String.valueOf(instanceId));
		// Each server keeps the highest file timeslice seen across its instances. The value only
		// grows and is never lowered here.
		for (String serverName : serversSet ){
			// now update the map with the new file TS
			if(mapServerNameToNewTS.containsKey(serverName)){
				//ask if the time slice is newer then the newest that is listed in the map for the server name
				if(mapServerNameToNewTS.get(serverName) < timeslice){
					//it is newer so replace the old one with the new timeslice ad map value
					mapServerNameToNewTS.remove(serverName);
					mapServerNameToNewTS.put(serverName,timeslice);
				}
			}else{ //the server hasn't been seen by Smartlink yet, map the server name to timeslice 
				mapServerNameToNewTS.put(serverName,timeslice);
			}
		}		
		
		for( String env : envSet){
			//Get last used timeslice of this environment
			LastUsedTSObject lastTS = mapEnvToLastTimeslice.get(env);

			// Throws NullPointerException if the file names an environment that has no entry in
			// mapEnvToLastTimeslice.
			long lastTimeslice = lastTS.getLastTimeslice();
			// Add files to map only if TS is the newest for environment and file wasn't processed already
			if (lastTimeslice < timeslice && !alreadyProcessedSet.contains(new AlreadyProcessedKey(timeslice, env ,suffix ))){
				try{
					int envSilceSize= StcSingleton.getCssSize(env);
					// Files whose slice size differs from the environment's configured size are
					// deleted rather than queued.
					if (envSilceSize == sliceSize)
					{
						putStsFilesToMapHelper(fileObj, env,timeslice);
					}
					else{	//in case the sliceSize of the file is not the same as the Env's slice size
							//delete the file and continue
						HashSet<StsFile> files = new HashSet<StsFile >(); 
						files.add(fileObj);
						getInstance().deleteUsedFilesFromFolder(files, env);
		    			PsiLog.logWarning("3010523", fileName + " for env: " + env);
						getInstance().logger.fine("Delete file due to in-consistency of slice size between the file and env definitions: " +  fileName + " for env: " + env);
					}
					
				}catch(Exception e)
				{ 	//catching all exceptions of putStsFileToTSEnvMap and deleting files
					PsiLog.logError("3010525", env + " the file " + fileName + " will be deleted!", e);
					getInstance().logger.severe( "Couldn't add file to map, env "+ env + " the file " +fileName +" will be deleted!" , e);
					HashSet<StsFile> files = new HashSet<StsFile >(); 
					files.add(fileObj);
					getInstance().deleteUsedFilesFromFolder(files, env);
				}
			}
			else{ // in case that the files timeslice is Not newer then last processed timeslice delete the file. 
				HashSet<StsFile> files = new HashSet<StsFile >(); 
				files.add(fileObj);
				getInstance().deleteUsedFilesFromFolder(files, env);
				getInstance().logger.config("Delete already processed data from STS data file name: " + fileName + " for env: " + env + ", Data already processed probably because the instance (" + instanceId + ") is black listed.");
				//Check if instance arrived by grace period time, if it did remove it from black list
				long arrivedOnTime = System.currentTimeMillis();
				long timeToArrive;
				if (fileObj.getSliceSize() == 30){
					timeToArrive = (fileObj.getTimeslice() + fileObj.getSliceSize()) * 1000 + shortDelayPeriod30;
				}
				else{
					timeToArrive = (fileObj.getTimeslice() + fileObj.getSliceSize()) * 1000 + shortDelayPeriod300;
				}
				if (arrivedOnTime <= timeToArrive){
					//instance arrived after processing but before grace period and arrival time ended
					blackListUpdateToWhite(fileObj);
					getInstance().logger.fine("File "+ fileName + " arrived after processing but before grace period ended, arrived on time: " + arrivedOnTime + " before: " + timeToArrive);
				}
			}
		}		
	}

	
	/**
	 * Puts a file to the map
	 */
	private synchronized void putStsFilesToMapHelper( StsFile fileObj,String envId,long timeslice){
		HashMap<String, TimeSliceAndEnvironmentData> tsMap = stsDataMap.get(timeslice);

		//case 1 - this is not the first file of the time slice
		if (tsMap != null){
			Set<String> envKeySet = tsMap.keySet();
			//case 2 - this is not the first file of the env
			if (envKeySet.contains(envId)){
				TimeSliceAndEnvironmentData oneTsEnv = tsMap.get(envId);
				if (fileObj.getSuffix().equals("ssa")){
					oneTsEnv.addInstanceFile(fileObj);
				}
				else{
					oneTsEnv.addNSAFile(fileObj);
				}
			}
			//case 3 - this is the first file of the env
			else{
				TimeSliceAndEnvironmentData tsEnv = new TimeSliceAndEnvironmentData(timeslice,envId);
        		if (fileObj.getSuffix().equals("ssa")){
        			tsEnv.addInstanceFile(fileObj);
        		}
        		else{
        			tsEnv.addNSAFile(fileObj);
        		}
				tsMap.put(envId, tsEnv);
			}
		}
		//case 4 - this is the first file of the time slice 
		else{
			tsMap = new HashMap<String, TimeSliceAndEnvironmentData>();
			TimeSliceAndEnvironmentData tsEnv = new TimeSliceAndEnvironmentData(timeslice,envId);
    		if (fileObj.getSuffix().equals("ssa")){
    			tsEnv.addInstanceFile(fileObj);
    		}
    		else{
    			tsEnv.addNSAFile(fileObj);
    		}
			tsMap.put(envId,  tsEnv);
			
			stsDataMap.put(timeslice,tsMap );
		}
	}

	/**
	 * The export thread is using this method to delete the TS that have been fully exported (sent to BL)
	 * At the deletion of the TS from the STS map, the timeslice (the key of the TS) is also saved to another map called already processed, 
	 * so that if new files arrive after the TS have been deleted that already processed data cab be detected and deleted.
	 * Making sure that deleting empty entries is being done from this method
	 * @param key
	 */
	public synchronized void deleteTS(AlreadyProcessedKey key){

		//add the key to the already processed map corresponding to the correct time slice. this add order the processed time slice
		while (alreadyProcessedSet.size() >= alreadyProcessedSetMaxSize) {
			//the set in this class is sorted by time from the oldest to the latest and the oldest ones are removed first
			alreadyProcessedSet.pollFirst();
		}
		// The key is recorded before the data is removed, so files that arrive late for this slice
		// and environment are discarded by putStsFileToTSEnvMap.
		alreadyProcessedSet.add(key);

		Map<String, TimeSliceAndEnvironmentData> tsMap = stsDataMap.get(key.getTimeslice());
		if (tsMap != null) {
			if (tsMap.keySet().contains(key.getEnvId())) {
				tsMap.remove(key.getEnvId());//remove the ts data file from env map
				//now check if the whole map entry is empty and therefore needs to be deleted
				if (tsMap.isEmpty()) {
					stsDataMap.remove(key.getTimeslice());
				}
			}
		}
	}
	
	public synchronized void clearAlreadyProcessed(){
		alreadyProcessedSet.clear();
	}
	
	public synchronized void deleteEmptyEntriesFromMap(){
		try{
			// Removes timeslices with no environments left. Any exception is swallowed.
			stsDataMap.entrySet().removeIf(entry -> entry.getValue().isEmpty());
		}
		catch (Exception e){}
		
	}
	
	/**
	 * Create TS,Env map from STS files that have not yet been transfered to BL
	 */
    public synchronized void createMapFromFilesFolder(){
    	File folder = new File(filesFolderPath);
        if (!folder.exists())
            return;
        String[] filesList = folder.list();
        if( filesList == null )
        	return;

        for(int i = 0; i < filesList.length; i++){
        	try{
        		// Only .ssa and .nsa files are considered. Those with no environment or a bad
        		// format are moved to the previous-run folder.
        		if (filesList[i].endsWith(".ssa") || filesList[i].endsWith(".nsa")){
    				StsFile fileObj = new StsFile(filesList[i]);
    				//checking that the file is with correct name and format before putting it in map
    		
    				if (!fileObj.getEnvSet().isEmpty() && fileObj.isCorrectFormat()){
    	
    					putStsFileToTSEnvMap(fileObj);
    				}
    				else{
    					//files for which the correct file format is unknown will be deleted
    					deleteFileCouldntBeAddedToMap(filesList[i],null);
    				}
    			}
        	}catch (Exception e){
        		deleteFileCouldntBeAddedToMap(filesList[i],e);
        	} 
        }
    }
    
	/**
	 * 
	 * @return the size of the files folder
	 */
	public synchronized long getFilesFolderSize() {
		File folder = new File(filesFolderPath);
		File[] filesList = folder.listFiles();
		long size=0;
		if (filesList == null)
			return size;
	
        for (int i = 0; i < filesList.length; i++) {
        	size += filesList[i].length();
        }
        
        return size;
	}
    
	/**
	 * creates the previous run folder for deliveries that can't be added to the map
	 * @param path
	 */
    public void createPreviousRunFolder(String path){
    	File stcPreviousDestPathFile = new File(path); 
    	if (!stcPreviousDestPathFile.exists()){
    		stcPreviousDestPathFile.mkdirs(); 
    	}
	}
    
    /**
     *  the function takes a file and moves it to the previous run folder
     * @param fileName
     * @param e
     */
    public void deleteFileCouldntBeAddedToMap(String fileName ,Throwable e){
    	getInstance().logger.fine( "Couldn't put file: " + fileName + " in map, file will be deleted and it's data will get lost" ,e);
    	if (e != null){
    		PsiLog.logError("3010525" , fileName ,e );
    	}
    	File toDelete = new File(getInstance().filesFolderPath + File.separator + fileName );
    	File prevFolderFile = new File(getInstance().previusFilesFolderPath + fileName);
		if (!toDelete.exists()){
			getInstance().logger.fine("File: " + fileName + " doesn't exist in Processor_files folder");
			return;
		}
		// renameTo moves the file to the previous-run folder. When it fails, the file stays in
		// place and only a log line is written.
		boolean success = toDelete.renameTo(prevFolderFile);
		if (!success){
			getInstance().logger.fine("Couldn't move file: " + fileName + " to sts_previous_run folder");
		}
		else
    		getInstance().logger.finest("Moved file: " + fileName +" to sts_previous_run folder");
    }
    
	/**
	 * delete old STS files from the processor folder if possbile
	 * @param folderPath
	 * @param numberOfTStoSave
	 * @param isInMap
	 */
	public synchronized void deleteOldFilesFromFolder(String folderPath, int numberOfTStoSave, boolean isInMap){
		// Returns null on failure. The returned names are parsed for their timeslice to update the
		// map.
		HashSet<String> files = deleteFilesManager.deleteFilesOlderThenTS(folderPath, numberOfTStoSave,1);
		if (files == null){
			logger.fine("Exception: deleteOldFilesFromFolder didn't work");
			return;
		}
		if (isInMap){
			//remove the deleted files from the map
			for (String file :files){
				StsParseFileName parseFileName = new StsParseFileName(file);
				long timeslice =  parseFileName.getTimeslice();
				HashMap<String, TimeSliceAndEnvironmentData> tsMap = stsDataMap.get(timeslice);
				// Processing stops at the first deleted file whose timeslice has no map entry, so
				// the remaining files are not removed from the map.
				if (tsMap == null)
					return;
				for ( String envIdKey : new ArrayList<String>(tsMap.keySet())){
					TimeSliceAndEnvironmentData oneTS = tsMap.get(envIdKey);
					Set<StsFile> instSet = oneTS.getInstancesFilesSet();
					instSet.addAll(oneTS.getInstancesFilesSet());
					for (StsFile instObj : new ArrayList<StsFile>(instSet)){
						if (instObj.getFileName().equals(file)){
							instSet.remove(instObj);
						}
					}
					// Once the instance set is empty, the environment is dropped, and the
					// timeslice is dropped once no environment remains.
					if (instSet.isEmpty()){		//delete the env entry from the map
						tsMap.remove(envIdKey);
						if (tsMap.isEmpty()){	//delete the TS entry from the map
							stsDataMap.remove(timeslice);
						}
					}
				}
			}	
		}
	}
	
	
	/**
	 * Deleting the files from the folder and inserting the data to permanent folder
	 * @param filesObj- set of files that have been used in this time slice 
	 * @param env - env id for the deletion of the file
	 */
	public synchronized void deleteUsedFilesFromFolder(HashSet<StsFile> filesObj, String env)  {
		
		//Creating folder for files that have not been transferred to BL
		File prevFolder = new File(previusFilesFolderPath);
		if (!prevFolder.exists()){
			prevFolder.mkdirs();
		}
		for (StsFile fileObj : filesObj){
			// Each file is marked as used by this environment before deleteUsedFile is called.
			fileObj.usedByEnv(env);
			fileObj.deleteUsedFile();
		}
	}
	
	
	/**
	 * takes set of late instances and adds it to grey list,
	 * instances that are late repeatedly become black listed
	 * @param lateInstSet
	 * @param timeWaitForLate 
	 */
	public synchronized void blackListUpdateToBlack(Set<String> lateInstSet, long timeWaitForLate){
		if (lateInstSet.isEmpty()){
			return;
		}
		
		boolean printingFlag = false;
		
		// The first lateness for an instance puts it on the grey list with counter 1. Repeated
		// lateness increments the counter until isBlackListed turns true.
		if (blackInstancesMap.isEmpty()){	// BlackList is empty, add an StsBlackListObject by the instance ID 
			for (String instID :lateInstSet){
				StsBlackListObject newObj = new StsBlackListObject(instID);
				blackInstancesMap.put(instID, newObj);
			}
			if (!lateInstSet.isEmpty())
				getInstance().logger.finer("Instances will be grey listed: " + lateInstSet + ", Waited for them: " + timeWaitForLate + " miliseconds. counter: 1");
		}
		
		else{ // Black list is not empty 
			Set<String> keys = blackInstancesMap.keySet();
			for (String instID : lateInstSet){
				if (keys.contains(instID)){	
					//instance ID is already in the list, increase the counter
					StsBlackListObject blObj = blackInstancesMap.get(instID);
					// Instances that are already black listed are not counted again.
					if (!blObj.isBlackListed()){
						blObj.incrementCounter();
						getInstance().logger.finer("Instance is grey listed: " + instID + ", Waited for it: " + timeWaitForLate + " miliseconds. counter: " + blObj.getCounter());
						if (blObj.isBlackListed()){
							getInstance().logger.fine("Instance is late (might be down) and correlation won't wait for it until it will be on time - instance will be black listed: " + instID + ", Waited for it: "+ timeWaitForLate + " miliseconds.");
							PsiLog.logConfig(new PsiLogMsg("3010527",instID + ", Waited for it: "+ timeWaitForLate + " miliseconds.")); 
							printingFlag=true;
						}	
					}
				}
				else{ // instance ID is new to the map, add it with new black list object
					StsBlackListObject newObj = new StsBlackListObject(instID);
					blackInstancesMap.put(instID, newObj);
					getInstance().logger.finer("Instance will be grey listed: " + instID + ", Waited for it: " + timeWaitForLate + " miliseconds. counter: 1");
				}
			}
		}
		if (printingFlag){
			printBlackList();
		}
	}
	
	/**
	 * Remove all arrived instances from black list
	 * @param instancesFilesSet
	 */
	public synchronized void blackListUpdateToWhite(HashSet<StsFile> instancesFilesSet){
		for (StsFile stsFile : instancesFilesSet){
			blackListUpdateToWhite(stsFile);
		}
	}
	
	public synchronized void blackListUpdateToWhite(StsFile stsFile){
		if (blackInstancesMap.isEmpty())
			return;
		String instID = String.valueOf(stsFile.getInstanceId());
		Set<String> keys = blackInstancesMap.keySet();
		// Milliseconds elapsed since the slice ended. This value is only logged.
		long arrivedOnTime = System.currentTimeMillis() - (stsFile.getTimeslice() + stsFile.getSliceSize()) * 1000;
		if (keys.contains(instID)){
			if (blackInstancesMap.get(instID).isBlackListed()){
				PsiLog.logConfig(new PsiLogMsg("3010528",instID + ", arrived on time: " + arrivedOnTime));
				getInstance().logger.fine("Instance that arrived on time and correlation will wait for it in the future - instance removed from black list: " + instID + ", arrived on time: "+ arrivedOnTime );
			}
			else{
				getInstance().logger.fine("Instances will be REMOVED from grey list " + instID + ", arrived on time: "+ arrivedOnTime );
			}
			// Any on-time arrival removes the instance from the grey or black list entirely,
			// resetting its counter.
			blackInstancesMap.remove(instID);
			if (!blackInstancesMap.isEmpty()){
				printBlackList();
			}
		}
	}
	
	/**
	 * Testing is all the late instances are in black list.
	 * Returns true is all those instances are black listed and false if there is any instance that is not black listed yet.
	 * @param lateInstSet
	 * @return
	 */
	public synchronized boolean isAllBlackListed(Set<String> lateInstSet){
		if (lateInstSet.isEmpty())
			return true;
		Set<String> keys = blackInstancesMap.keySet();
		//check that all the late instances listed in black list
		if (keys.containsAll(lateInstSet)){
			//check that all the late instances in black list are as black listed
			for (String instID : lateInstSet){
				StsBlackListObject blObj = blackInstancesMap.get(instID);
				if (!blObj.isBlackListed())
					return false;
			}
		}
		else 
			return false;
		return true;
		
	}
	
	/**
	 * printing the black list
	 */
	public synchronized void printBlackList(){
		String toPrint = "Instances currently in Black List and the number of time they were late (counter): ";
		String entriesToPring="";
		for (Map.Entry<String,StsBlackListObject> instEntry : blackInstancesMap.entrySet()){
			StsBlackListObject blObj = instEntry.getValue(); 
			entriesToPring += "[instance ID: " + blObj.getInstanceID() + " counter: " +  blObj.getCounter() + "] ";
		}
		PsiLog.logConfig(new PsiLogMsg("3010529", entriesToPring));
		getInstance().logger.fine(toPrint + entriesToPring);
 	}


	public synchronized  boolean isRecoveryMode(String envId, int css) {
		LastUsedTSObject lastTS = mapEnvToLastTimeslice.get(envId);
		long nowTime = ((I3Time.getTime())/1000);
		// Recovery means the last used slice lags now by more than recoveryThresholdTScount
		// slices. With the default of 5 and css 300, that is 1500 seconds. Throws if envId has no
		// map entry.
		long recoveryThreshold =  (recoveryThresholdTScount * css);
		if ( lastTS.getLastTimeslice() < nowTime - recoveryThreshold)
    		return true;
    	return false;
	}
	
	public synchronized  boolean isRecoveryMode() {
		long nowTime = ((I3Time.getTime())/1000);
		// Global recovery uses a fixed 1800-second lag against the newest environment slice.
		long recoveryThreshold =  1800L;
		if (maxTSCTimeslice() < nowTime - recoveryThreshold)
    		return true;
    	return false;
	}

	private synchronized long maxTSCTimeslice() {
		long max = 0;
		long oldestTimesliceToPull = (((I3Time.getTime() - maxTimeToRecover ) / 30000 )*30);
		// Mirrors setPullOldestTimeslice but takes the maximum, and falls back to the recovery
		// floor when no slice qualifies.
		for (LastUsedTSObject tsObj : mapEnvToLastTimeslice.values()){
			if ((max == 0 || max < tsObj.getLastTimeslice()) && (tsObj.getLastTimeslice() >= oldestTimesliceToPull))
				max = tsObj.getLastTimeslice();
		}
		if (max != 0)
			return max;
		else
			return oldestTimesliceToPull;
	}

	
	public synchronized String envDataMapToString(HashMap<String, TimeSliceAndEnvironmentData> envDataMap){
		StringBuffer result = new StringBuffer();
		
		for (Map.Entry<String, TimeSliceAndEnvironmentData> envData:  envDataMap.entrySet()){
			result.append((envData.getValue()).toString() + PsiConstants.NEWLINE );
		}		
		return result.toString();
	}
	
    public synchronized String stsDataMapToString(){
    	
    	StringBuffer result = new StringBuffer();
    	int i=1;
    	
    	for (Map.Entry<Long, HashMap<String, TimeSliceAndEnvironmentData>> tsData:  stsDataMap.entrySet()){
    		long timeslice =tsData.getKey().longValue();
    		result.append( i++ +  ". " + E2EUtils.timeStr( "Timeslice", timeslice * 1000) + PsiConstants.NEWLINE );
    		result.append("==============================================" + PsiConstants.NEWLINE);
    		result.append( envDataMapToString( tsData.getValue()  ) + PsiConstants.NEWLINE);
    	}		
    	return result.toString();
    }   
}
