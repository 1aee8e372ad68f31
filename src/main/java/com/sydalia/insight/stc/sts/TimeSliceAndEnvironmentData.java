/*
 * Holds the files collected for one time slice of one environment, together with the delay setting
 * used to decide how long to wait on it. The constructor stamps the receive time and picks
 * shortDelayPeriod from StsDataSingleton by the environment's slice size and recovery mode.
 * Callers then add instance, SSA and NSA files through the add methods, and these feed
 * getInstancesSet and the ordering in compareTo. The getters hand out the live sets, so changes
 * made through them change this object.
 */
package com.sydalia.insight.stc.sts;

import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.stc.StcSingleton;
import com.sydalia.shared.util.time.I3Time;

import java.util.HashSet;
import java.util.Set;

public class TimeSliceAndEnvironmentData implements Comparable<TimeSliceAndEnvironmentData>{
	
	private long TimeSliceID;
	private String EnvironmentID;
	
	/**
	 * Set once in the constructor from I3Time.getTime(), so it marks when this object was created.
	 */
	private long recievedTimestamp;
	private int slicsSize;
	private long shortDelayPeriod;
	private long longDelayPeriod;
	private boolean isSecondChance = false;
	public String whySentToCorrelation ="";
	public long secondChanceSleepTime = 0;
	private HashSet<StsFile> InstancesFiles;
	private HashSet<StsFile> ssaFiles;
	private HashSet<StsFile> nsaFiles;
	private Set<String> instancesSet = new HashSet<String>();
	
	public TimeSliceAndEnvironmentData(long timeSlice, String env){
		this.TimeSliceID = timeSlice;
		this.EnvironmentID = env;
		InstancesFiles = new HashSet<StsFile>(); 		
		ssaFiles = new HashSet<StsFile>();
		nsaFiles = new HashSet<StsFile>();
		this.recievedTimestamp = I3Time.getTime();
		
		// If getCssSize throws, the error is logged and both slicsSize and shortDelayPeriod keep
		// their default 0. If only the recovery-mode lookup throws, slicsSize is kept and
		// shortDelayPeriod stays 0.
		try{
			//find out which is the current slice size
		slicsSize = StcSingleton.getCssSize(env);
		
		
		//will return true if table is in recovery mode
		boolean isRecoveryMode = StsDataSingleton.getInstance().isRecoveryMode(env,slicsSize);					
		
			// Only a slice size of 30 uses the 30-second settings. 300 and any other size use the
			// 300 settings, and in each case the recovery delay replaces the short delay when the
			// table is in recovery mode.
			if(slicsSize == 30){
				
				if(isRecoveryMode)
					this.shortDelayPeriod = StsDataSingleton.getInstance().recoveryDelayPeriod30;
				else
					this.shortDelayPeriod  = StsDataSingleton.getInstance().shortDelayPeriod30;
			}
			else if(slicsSize == 300){
				if(isRecoveryMode)
					this.shortDelayPeriod = StsDataSingleton.getInstance().recoveryDelayPeriod300;	
				else
					this.shortDelayPeriod = StsDataSingleton.getInstance().shortDelayPeriod300;
			}
			else{
				if(isRecoveryMode)
					this.shortDelayPeriod = StsDataSingleton.getInstance().recoveryDelayPeriod300;
				else
					this.shortDelayPeriod = StsDataSingleton.getInstance().shortDelayPeriod300;
			}
		}
		catch(Exception e){
			PsiLog.logError("3010524", env, e);
			StsDataSingleton.getInstance().logger.severe("Couldn't recieve slice size for env "+env,e);
		}

	}
	
	public void addInstanceFile(StsFile fileObj){
		this.InstancesFiles.add(fileObj);
	}
	
	public void addNSAFile(StsFile fileObj) {
		this.nsaFiles.add(fileObj);
		
	}
	
	public void addSSAFile(StsFile fileObj) {
		this.ssaFiles.add(fileObj);
		
		
	}

	public String getEnvId(){
		return EnvironmentID;
	}
	
	public long getTimeSlice(){
		return TimeSliceID;
	}
	
	public HashSet<StsFile> getInstancesFilesSet(){
		return this.InstancesFiles;
	}
	
	public HashSet<StsFile> getSSAFilesSet() {
		return this.ssaFiles;
		
	}
	
	public HashSet<StsFile> getNSAFilesSet() {
		return this.nsaFiles;
	}
	
	public long getReceivedTimestamp(){
		return this.recievedTimestamp;
	}
	
	public int getSlicsSize(){
		return this.slicsSize;
	}
	
	public long getShortDelayPeriod(){
		return this.shortDelayPeriod;
	}
	
	public long getLongDelayPeriod(){
		return this.longDelayPeriod;
	}

	public boolean isSecondChance() {
		return isSecondChance;
	}

	public void setIsSecondChanceToTrue() {
		isSecondChance = true;
		
	}

	private void computeInstSet() {
		// Rebuilt from the NSA files only, turning each instance id into a string. Duplicate ids
		// collapse: two NSA files for instance 7 give the set {"7"}, whose size 1 differs from the
		// 2 NSA files, so every getInstancesSet call rebuilds it.
		instancesSet = new HashSet<String>();
		Set<StsFile> instFilesSet = this.nsaFiles;
		for (StsFile fileObj : instFilesSet) {
			String instanceId = String.valueOf(fileObj.getInstanceId());
			instancesSet.add(instanceId);
		}
	}
	
	/**
	 * Recomputes when either the NSA or the instance file count differs from the cached set
	 * size, or a set is empty; otherwise the cached set is returned.
	 */
	public Set<String> getInstancesSet() {
		if((this.nsaFiles.isEmpty()) || (this.instancesSet.size() != this.nsaFiles.size())
			|| (this.InstancesFiles.isEmpty()) || (this.instancesSet.size() != this.InstancesFiles.size())){
		 computeInstSet();}
		return this.instancesSet;
		
	}
	
	/*
	 * Orders by timeslice first. For the same timeslice returns -2 or 2 by environment order if
	 * the environments differ, 0 if the number of instance files is the same and -3 or 3 by
	 * instance file count otherwise.
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(TimeSliceAndEnvironmentData o) {
		if (this.TimeSliceID > o.getTimeSlice())
			return 1;
		else if(this.TimeSliceID < o.getTimeSlice())
			return -1;
		
		// Two objects with the same slice, environment and instance-file count compare as 0 even
		// when their files differ. A sorted set or map using this ordering keeps only one of them.
		if(!this.EnvironmentID.equals(o.getEnvId()))
			return this.EnvironmentID.compareTo(o.getEnvId()) > 0 ? 2 : -2;
		
		if(this.InstancesFiles.size() == o.InstancesFiles.size())
			return 0;
		else 
			return this.InstancesFiles.size() > o.InstancesFiles.size() ? 3 : -3;
	}

	/*
	 * print out a TimeSliceAndEnvironmentData item.
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		String str = "TimeSlice: "+TimeSliceID+", Env: "+EnvironmentID;
		str += " SSA files: "+InstancesFiles;
		str += " NSA files: "+nsaFiles;
		
		return str;
	}
	
	
}
