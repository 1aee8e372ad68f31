/*
 * Links CounterRecords of adjacent tiers by matching one tier's activator hashes against the next
 * tier's activated hashes within an 1800-second window. hashMapArray is indexed by window second
 * and tier boundary. Each cell maps an activated-hash key to a list shared by the records
 * registered there, and loadRecordsToMatrix fills both sides of that link in one pass.
 */
package com.sydalia.insight.tac;

import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConnectionMatrix {
	
	public HashMap [][] hashMapArray;
	private int currentTimeSlice;
	private int numberOfTiers;
	
	public ConnectionMatrix(int currentTimeSlice,int numberOfTiers){
		// Column i joins tier i and tier i+1, so there is one column fewer than there are tiers.
		this.hashMapArray = new HashMap[1800][numberOfTiers-1];
		this.numberOfTiers = numberOfTiers;
		this.currentTimeSlice = currentTimeSlice;
	}
	
	boolean IsNullHash(long h){
		if ((h == 1005525571026739678L) | (h == 1005525571026739678L) | (h == 1005525571026739678L) | (h == 1005525571026739678L))
			return true;
		else return false;
	}

	public void loadRecordsToMatrix(List[] recordsList){
		// Tiers are processed from the highest index down, so tier i+1 records have already
		// created their column-i lists before tier i records search that column for matches.
		for (int i=recordsList.length-1; i >=0 ; i--){
			for (int j=0; j < recordsList[i].size(); j++){
				CounterRecord currCounterRecord = (CounterRecord)recordsList[i].get(j);
				int startSecond = getMatrixSecond(currCounterRecord.getStartTime());
				int EndSecond = getMatrixSecond(currCounterRecord.getEndTime());
				//If not last tier store in connection matrix using activated as key
				if (i > 0){
					LightLong ActivatedKey = new LightLong(currCounterRecord.getActivatedHash());
					// Records whose activated hash IsNullHash accepts get no connection list.
					if (!IsNullHash(ActivatedKey.getValue())){
						// Records in the same column and second with the same activated hash share
						// one list, so a record added to it later is seen by all of them.
						if ((hashMapArray[startSecond][i-1] != null)&&(hashMapArray[startSecond][i-1].containsKey(ActivatedKey)))
							currCounterRecord.setConnectionToActivatorRecord((ArrayList)hashMapArray[startSecond][i-1].get(ActivatedKey));
						else{
							if (hashMapArray[startSecond][i-1] == null)
								hashMapArray[startSecond][i-1] = new HashMap();
							ArrayList newConnectioObject = new ArrayList();
							currCounterRecord.setConnectionToActivatorRecord(newConnectioObject);	
							hashMapArray[startSecond][i-1].put(ActivatedKey, newConnectioObject);	
						}
					}
				}
				
				//If not first tier use activator id as key
				if (i < numberOfTiers-1){
					long[] ActivatorKeysList = currCounterRecord.getActivatorHash();
					for (int keyCounter=0; keyCounter < ActivatorKeysList.length; keyCounter++){
						LightLong ActivatorKey = new LightLong(ActivatorKeysList[keyCounter]);
						// The search runs from the tolerance window before the start second to the
						// window after the end second, clamped to 0..1799. The record is appended
						// to every list in that range whose key equals one of its activator
						// hashes, so one record can join several lists.
						int startSecondH = startSecond - Env.get("tac-tolerance-window-size-sec", EnvDefaults.TAC_TOLERANCE_WINDOW_SIZE_SEC);
						int EndSecondH = EndSecond + Env.get("tac-tolerance-window-size-sec", EnvDefaults.TAC_TOLERANCE_WINDOW_SIZE_SEC);
						if (startSecondH < 0) startSecondH=0;
						if (EndSecondH >1799) EndSecondH = 1799;
						for (int q=startSecondH; q <= EndSecondH; q++){
							if ((hashMapArray[q][i] != null)&&(hashMapArray[q][i].containsKey(ActivatorKey)))
								((ArrayList)hashMapArray[q][i].get(ActivatorKey)).add(currCounterRecord);
						}
						
					}
				}	
			}
		}
	
	}
	
	// Maps a time to a second in the 1800 second window centered on the current time slice
	private int getMatrixSecond(double time){
		// Example: with currentTimeSlice 3600, time 3650.7 truncates to 3650 and maps to second
		// 950. Times more than 900 seconds before the slice clamp to 0, and times 900 or more
		// seconds after it clamp to 1799.
		int matrixSec = (int)time - this.currentTimeSlice + 900;
		if (matrixSec < 0)
			return 0;
		if (matrixSec >= 1800)
			return 1799;
		return matrixSec;
	}

}
