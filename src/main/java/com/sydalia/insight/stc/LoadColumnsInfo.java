package com.sydalia.insight.stc;

/**
 * Maps a sent tech code to the code and time-sum column used when loading.
 */
public class LoadColumnsInfo {

	String sentTechCode;
	String translatedTechCodeForLoad;
	int monitoredTechTimeSumColumnPosition;
	boolean isUnMonitoredExitPoint; //in case the exit point is an unmonitored tier we should subtract the sle from it's caller exit point and not from itself
	
	public LoadColumnsInfo(String aSentTechCode, String aTranslatedTechCodeForLoad, int aMonitoredTechTimeSumColumnPosition, boolean anIsUnMonitoredExitPoint )
	{
		this.sentTechCode = aSentTechCode;
		this.translatedTechCodeForLoad = aTranslatedTechCodeForLoad;
		this.monitoredTechTimeSumColumnPosition = aMonitoredTechTimeSumColumnPosition;
		this.isUnMonitoredExitPoint = anIsUnMonitoredExitPoint;		
	}
}
