/*
 * Orders methods by total time, largest first. For example, totals 3 and 5 return 1, so 5 sorts
 * ahead.
 */
package com.sydalia.ifweb.Collector.DataProcessor.dotnet;

import java.util.Comparator;

public class MethodTimeComparator implements Comparator<Method> {

	@Override
	public int compare(Method m1, Method m2) {

		double res = m1.getTotalTime() - m2.getTotalTime();

		if (res < 0) {
			return 1;
		}
		if (res > 0) {
			return -1;
		}

		return 0;
	}
}
