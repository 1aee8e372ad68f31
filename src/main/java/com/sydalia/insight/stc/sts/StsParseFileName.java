/*
 * Splits a name of the form tech_instanceId_timeslice_size.suffix at its first two and last
 * underscores and its last dot. For example, "JE_7_1200_30.nsa" gives tech JE, instance 7,
 * timeslice 1200, size 30 and suffix nsa.
 */
package com.sydalia.insight.stc.sts;

import com.sydalia.insight.commonutils.PsiLog;

public class StsParseFileName {
	
	private String tech;
	private long timeslice;
	private int instanceId;
	private int slicsSize;
	private String suffix;
	
	public StsParseFileName(String fileName){
		int first_ = fileName.indexOf("_");
		int second_ = fileName.indexOf("_", first_ + 1);
		int third_ = fileName.lastIndexOf("_");
		int dotPlace = fileName.lastIndexOf(".");
		
	
		// On any parse failure the fields assigned before it keep their values and the rest stay
		// null or zero; nothing is thrown. For example, a bad timeslice leaves tech set and the
		// others unset.
		try{
			this.tech = fileName.substring(0 , first_);
			this.timeslice = Long.valueOf(fileName.substring(second_+1, third_));
			this.instanceId = Integer.valueOf(fileName.substring(first_ + 1, second_));
			this.slicsSize = Integer.valueOf(fileName.substring(third_ + 1, dotPlace));
			this.suffix = fileName.substring(dotPlace+1, fileName.length());
		}
		catch (Exception e){
			PsiLog.logError("3010522", fileName, e);
			StsDataSingleton.getInstance().logger.severe("Couldn't parse file name: " + fileName +
			" due to wrong file name format", e);
		}
		
		//file name components: <tech>_<instanceId>_<timeslice>_<size>.<suffix>
	}

	public long getTimeslice(){
		return this.timeslice;
	}

	/**
	 * @return the instanceId
	 */
	public int getInstanceId() {
		return instanceId;
	}

	/**
	 * @return the slicsSize
	 */
	public int getSlicsSize() {
		return slicsSize;
	}

	/**
	 * @return the tech
	 */
	public String getTech() {
		return tech;
	}

	/**
	 * @return the suffix
	 */
	public String getSuffix() {
		return suffix;
	}
}
