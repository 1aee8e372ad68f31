package com.sydalia.oracle.tuner.recommend;

/**
 * Decides whether a result goes into the final set; true keeps it.
 */
public interface ResultValidatorIfc {

	/**
	 * validates Result recommend.
	 * 
	 * @param result
	 *            the result to validate
	 */
	public abstract boolean validate(RecommendResultIfc result);

}
