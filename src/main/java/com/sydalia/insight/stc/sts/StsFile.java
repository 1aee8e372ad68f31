package com.sydalia.insight.stc.sts;

import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.stc.StcSingleton;

import java.io.File;
import java.util.HashSet;

/**
 * Tracks the files which have not been processed
 *  by I3 yet.
 *
 */
public class StsFile implements Comparable<StsFile>{
	private String fileName;
	private String tech;
	private int instanceId;
	private long timeslice;
	private int sliceSize;
	private HashSet<String> envSet;
	private String suffix;
	private boolean isCorrectFormat;

	/**
	 * In each StsFile ctor we verify that this is a valid smartlink file
	 * in the right name format, otherwise we delete it and log warning
	 * @param fileName
	 */
	public StsFile(String fileName){
		// The name is parsed here, so a malformed name leaves tech and suffix null and the numbers
		// zero; verifyFileNameCorrectness then reports the null tech as an incorrect format.
		this.fileName = fileName;
		StsParseFileName parseFileName = new StsParseFileName(fileName);
		this.tech = parseFileName.getTech();
		this.instanceId = parseFileName.getInstanceId();
		this.timeslice = parseFileName.getTimeslice();
		this.sliceSize = parseFileName.getSlicsSize();
		this.suffix = parseFileName.getSuffix();
		this.isCorrectFormat = verifyFileNameCorrectness();

		// The environment set is taken before any delete, because deleteUsedFile only moves the
		// file when this set is empty.
		this.envSet = StcSingleton.getMapInst2Env(String.valueOf(instanceId));
		// An unknown instance id gives an empty set, so isUsedByAllEnvs is true and the file
		// really is moved away.
		if (envSet.isEmpty()){
			StsDataSingleton.getInstance().logger.fine("Couldn't use file: " + fileName
					+ " it's instance id: " + instanceId +
			" is not recognized by smartLink, file will be deleted and it's data will get lost");
			PsiLog.logWarning("3010526", fileName + " it's instance id: " + instanceId );
			deleteUsedFile();
		}
		else if (!isCorrectFormat){
			StsDataSingleton.getInstance().logger.severe("3010522",
					"Couldn't use file: " + fileName
					+ " is not legal by smartLink knolage, file will be deleted and it's data will get lost", fileName);
			deleteUsedFile();
		}
	}

	public int getInstanceId(){
		return this.instanceId;
	}

	/**
	 * Returns the timeslice size of the smartlink file
	 * @return
	 */
	public int getSliceSize(){
		return this.sliceSize;
	}

	/**
	 * Returns the file timeslice
	 * @return
	 */
	public long getTimeslice(){return this.timeslice;}

	/**
	 * String description of the file
	 * @return
	 */
	public String getFileName(){return this.fileName;}


	public String getSuffix(){
		return this.suffix;
	}
	
	/**
	 * Returns the technology of the file.
	 * @return
	 */
	public String getTech(){
		return this.tech;
	}
	
	/**
	 * Returns a copy of the set of environments that have not processed the file yet
	 * @return Set of environment Id's
	 */
	public synchronized HashSet<String> getEnvSet(){
		HashSet<String> clone = new HashSet<String>();
		clone.addAll(envSet);
		return clone;
	}
	
	/**
	 * Marks the environment as done with this file by removing it
	 * from the set of environments still waiting for the file.
	 * @param envId Environment Id to mark a processed.
	 */
	public synchronized void usedByEnv(String envId){
		if(envSet.contains(envId)) envSet.remove(envId);
	}
	
	/**
	 * Returns true when the file has been processed by all environments;
	 * false otherwise.
	 * @return
	 */
	public synchronized boolean isUsedByAllEnvs(){
		if(envSet.isEmpty()){
			return true;
		}else return false;
	}
	
	public synchronized boolean isCorrectFormat(){
		return this.isCorrectFormat;
	}
	
	/**
	 * Verifies the file names correctness.
	 * Return true if it's ok, false otherwise.
	 * @return
	 */
	private synchronized boolean verifyFileNameCorrectness(){
		//Checks the technology
		if(tech == null || (!tech.equals("JE") && !tech.equals("DN") && !tech.equals("WW"))) return false;
		
		
		//Checks the slice size
		if(sliceSize != 30 && sliceSize != 300) return false;
		
		//Checks the timeslice
		if((timeslice%sliceSize)!= 0) return false;
		
		//Checks the extension
		if(!suffix.equals("nsa") && !suffix.equals("ssa")) return false; 
		
		// everything is ok
		return true;
	}
	
	/**
	 * Moves the file to the previous run folder (or deletes it) if it has been
	 * processed by all environments. Otherwise does nothing.
	 */
	public synchronized void deleteUsedFile(){
		if(isUsedByAllEnvs()){

			// No separator is added here, so previusFilesFolderPath must already end with one.
			File prevFolderFile = new File(StsDataSingleton.getInstance().previusFilesFolderPath + fileName);
			File toDelete = new File(StsDataSingleton.getInstance().filesFolderPath + File.separator + fileName);

			if (!toDelete.exists()){
				StsDataSingleton.getInstance().logger.fine("File: " + fileName
						+ " doesn't exist in Processor_files folder");
				return;
			}

			StsDataSingleton stsDataSingleton = StsDataSingleton.getInstance();

			//check if previous run folder exist
			File prevFolder = new File(stsDataSingleton.previusFilesFolderPath);
			if (!prevFolder.exists()){
				stsDataSingleton.createPreviousRunFolder(stsDataSingleton.previusFilesFolderPath);
			}

        	boolean success = toDelete.renameTo(prevFolderFile);
			if (!success){
				StsDataSingleton.getInstance().logger.fine("Couldn't move file: " + fileName
						+ " to sts_previous_run folder");

				// second try to move the file, then fall back to deleting it
				success = toDelete.renameTo(prevFolderFile);
				if(!success){
					StsDataSingleton.getInstance().logger.fine("Second try: couldn't move file: " + fileName
							+ " to sts_previous_run folder, trying to delete file");
					success = toDelete.delete();
					if(!success){
						StsDataSingleton.getInstance().logger.fine("Third try: couldn't delete file: " + fileName
								+ " !!!");
					}
					else{
						StsDataSingleton.getInstance().logger.fine("Third try: succedded deleting file: " + fileName
								);
					}
				} else{
					StsDataSingleton.getInstance().logger.fine("Second try: succedded " +
							"moving file: " + fileName + " to sts_previous_run folder");
				}
			}
			else{
				StsDataSingleton.getInstance().logger.finest("Moved file: " + fileName
						+ " to sts_previous_run folder");

			}
		}
	}

	/**
	 * Uses the description of the file for
	 * printing and debugging usage.
	 * @return
	 */
	@Override
	public String toString() {
		return getFileName();
	}

	/**
	 * The ordering is by suffix, then timeslice, then instance id, then remaining environment count.
	 */
	@Override
	public int compareTo(StsFile arg0) {
		if (!suffix.equals(arg0.getSuffix())){
			return suffix.compareTo(arg0.getSuffix());
		}
		if ((timeslice > arg0.getTimeslice())){
			return 1;
		}
		else if (timeslice < arg0.getTimeslice()){
			return -1;
		}
		else if (instanceId != arg0.getInstanceId()){
			return instanceId < arg0.getInstanceId() ? -1 : 1;
		}
		else if (envSet.size() == arg0.getEnvSet().size()){
			return 0;
		}
		else{
			return envSet.size() < arg0.getEnvSet().size() ? -1 : 1;
		}
	}
	
	/**
	 * Equality also compares the remaining environment count, so a file's equality changes as
	 * environments use it.
	 */
	@Override
	  public boolean equals(Object obj) {
	     if(obj.getClass().equals(getClass())) {
		    StsFile stsFile = (StsFile) obj;
		    if (!suffix.equals(stsFile.getSuffix())){
				return false;
			}
		    if (timeslice != stsFile.getTimeslice()){
				return false;
			}
		    else if (instanceId != stsFile.getInstanceId()){
				return false;
			}
		    else if (envSet.size() == stsFile.getEnvSet().size()){
				return true;
			}

	     }
	     return false;
	  }
	
	  @Override
	  public int hashCode() {
	     // The hash uses only timeslice and instance id, which keeps it stable while the
	     // environment set shrinks.
	     return (int) ((timeslice + instanceId) % 10000l) ;
	  }
}
