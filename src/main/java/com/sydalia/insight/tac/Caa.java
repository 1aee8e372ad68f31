package com.sydalia.insight.tac;

/**
 * One correlated chain of calls across the tiers of an environment; holds the time interval of
 * the chain in each tier (index 0 is the front-end tier).
 */
public class Caa {
	private CaaTimes[] caaTimes;
	
	/**
	 * @param caaTimes the time interval of each tier.
	 */
	public Caa(CaaTimes[] caaTimes) {
		this.caaTimes = caaTimes;
	}
	
	/**
	 * @return the time interval of each tier.
	 */
	public CaaTimes[] getCaaTimes() {
		return caaTimes;
	}
}
