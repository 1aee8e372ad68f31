/*
 * Sampler that ignores its host and port and returns a uniformly random status of 0, 1 or 2.
 */
package com.sydalia.ifweb.dataloader.availability.samplerimp;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.dataloader.availability.Sampler;

import java.util.Random;

public class RandomSampler implements Sampler {
	
	protected Random random;
	
	/**
	 * Static, so the warning is logged only when the first instance is constructed.
	 */
	protected static boolean warned=false;
	
	public RandomSampler () {
		if (!warned) {
		    Logger.warning("6510033");
		}
		warned = true;
		this.random=new Random();
	}

	public void init(final Conf conf) throws Exception {
	}

	public int getStatus(String instanceName,int port) {
		return this.random.nextInt(3);
	}

}
