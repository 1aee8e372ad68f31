package com.sydalia.insight.stc.sts;

import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;
import com.sydalia.shared.util.time.I3Time;

/**
 * responsible to give STS thread a sleep period according to the next Pull time
 * next pull time is the next multiply of 30 seconds (30,60,90..) plus sleepTimeInterval
 * but when we are in recovery mode then sleep time is 5 seconds, just to be able to 
 * close the unexpected recovery if needed
 */
public class StsSleepTime {

	private long sleepTimeInterval;
	private long lastPullTime;
	private long secondChancedelayPeriod;
	public StsSleepTime() {
		this.sleepTimeInterval = Env.get("stc.sts-sleep-time-in-milis", EnvDefaults.STS_SLEEP_TIME_IN_MILIS);
		this.secondChancedelayPeriod = StsDataSingleton.getInstance().shortDelayPeriod30;
		this.lastPullTime = 0;
	}

	/**
	 * @return the period of time STC thread should sleep before starting it's work
	 * the time is up to the next pull time plus sleepTimeInterval, but not more than 30 seconds
	 * and if in recovery mode the time is 5 seconds just to be able to close core fast
	 */
	public long getSleepTime() {
		long currentTime = I3Time.getTime()/1000;
		// Pulls are aligned to 30 second boundaries, e.g. at 95s the next pull is at 120s.
		long nextPullTime = ((currentTime/30)*30) + 30;
		
		if(StsDataSingleton.getInstance().isRecoveryMode()){
			this.lastPullTime = currentTime + 5;
			return 5000; 
		}	
		// lastPullTime is the time the caller is expected to wake; a gap over 30s means the wake
		// was missed, so a short 5s sleep is used.
		if ( (this.lastPullTime == 0) || (currentTime - this.lastPullTime >30) ){
		/*if last pull time is more than 30 seconds ago, maybe something went wrong
		 * so next pull is in 5 seconds (this is a safe option)
		 */	
			this.lastPullTime = currentTime + 5;
			return 5000;	
		}
		
		// For example, at 95s with a 10000ms interval the sleep is 25000+10000=35000, which the
		// cap below cuts to 30000.
		long sleepTime = ((nextPullTime-currentTime)*1000) + this.sleepTimeInterval;

		if (sleepTime <=0){
			//we should start pulling the data right now without delay
			this.lastPullTime = currentTime;
			return 0;
		}
		
		if (sleepTime > 30000){
			//sleep time is too long, so take 30 seconds as the sleep time.
			this.lastPullTime = currentTime + 30;
			return 30000;
		}
		this.lastPullTime = currentTime + (sleepTime/1000);
		return sleepTime;
	}
	
	/**
	 * sleeps little and tries again once more to handle files a second time,
	 * this function is used by sts thread, when sts thread realize that no new files
	 * has been loaded to processor_folder, which means this loop is done unless
	 * files will come to processor_folder in those few seconds before the next pull
	 * @return 0 if it's time to pull now.
	 */
	public long getSecondChanceSleepTime() {
		long currentTime = I3Time.getTime()/1000;
		//nextPullTime is when is the next pull from devices
		long nextPullTime = ((currentTime/30)*30) + 30;
		//predictedSecondPullTime is a predict of when is the time of next second pull, only if coming from this function
		long predictedSecondPullTime = currentTime + (this.secondChancedelayPeriod/1000);
		long sleepTime;
		
		// For example, with a 30000ms delay the prediction always reaches the next boundary, so
		// the sleep ends 2s before it.
		if (predictedSecondPullTime >= nextPullTime){
		/* the second pull would collide with the next pull from device,
		 * so sleep until 2 seconds before the next pull from device,
		 * to keep some delta range of confidence before it
		 */
			sleepTime = (nextPullTime - currentTime - 2) * 1000l;
		} else {
			//delays won't collide so sleep only the second delay time
			sleepTime = ((predictedSecondPullTime-currentTime) * 1000l);
		}
		if (sleepTime > 0) {
			this.lastPullTime = currentTime + (sleepTime / 1000);
			return sleepTime;
		} else {
			this.lastPullTime = currentTime;
			return 0;
		}
	}

}
