/*
 * Timer task that runs a cache's clean method each time the timer fires.
 */
package com.sydalia.db.collector.shared.cache;

import java.util.TimerTask;

public class CacheCleaner extends TimerTask{

	BasicCache cache;

	public CacheCleaner(BasicCache cache) {
		this.cache = cache;
	}

	@Override
	public void run() {
		cache.clean();
	}

}
