/*
 * Measures wall-clock time between paired start and stop calls. Each key is the label plus the
 * current thread's name, so the same label can be timed separately on different threads. Both
 * methods are synchronized on the class because they share one static map.
 */
package com.sydalia.insight.shared;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;

import java.util.HashMap;
import java.util.Map;

public class Stopper {
	private static Map times = new HashMap(1001);
	
	public static synchronized void start (String label) {
		String fullLabel = label+" (thread "+Thread.currentThread().getName()+")";
		times.put(fullLabel,new Long(System.currentTimeMillis()));
		PsiLog.logDebug(PsiConstants.PSI_PERFORMANCE_DBG, fullLabel+" started...");
	}
	
	public static synchronized long stop (String label) {
		long duration = 0;
		String fullLabel = label+" (thread "+Thread.currentThread().getName()+")";
		Long ret =(Long)times.get(fullLabel);
		if (ret!=null) {
			duration = System.currentTimeMillis()-ret.longValue();
			// Integer division truncates the seconds: 2500 ms logs as "2 secs (2500)", and
			// anything under 1000 ms logs as "<1". A stop without a matching start returns 0.
			String strDuration = duration<1000?"<1":String.valueOf(duration/1000);
			PsiLog.logDebug(PsiConstants.PSI_PERFORMANCE_DBG, fullLabel+" ended. duration: " + strDuration + " secs ("+duration+")");
			try{
				times.remove(fullLabel);
			}catch(UnsupportedOperationException e){
				// ignored, the entry is overridden on the next start anyway
			}
		}
		return duration;
	}
}
