package com.sydalia.insight.dashboard;

/**
 * The response time sum of one technology within a transaction, with the order of the technology
 * in the breakdown.
 */
public class TechResponseBreakdown implements Comparable<TechResponseBreakdown> {

	String subTechCode;
	String techCode;
	double responseTimeSum;
	int order;

	/**
	 * Technologies are sorted by their order, the lowest first.
	 */
	public int compareTo(TechResponseBreakdown other) {
		return Integer.compare(order, other.order);
	}
}
