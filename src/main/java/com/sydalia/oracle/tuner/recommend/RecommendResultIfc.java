/*
 * A recommend's result, which can be rendered as XML or as text.
 */
package com.sydalia.oracle.tuner.recommend;

public interface RecommendResultIfc {

	public abstract String toXML();

	@Override
	public abstract String toString();

}
