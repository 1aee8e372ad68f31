/*
 * Orders Object arrays by their first element compared as a String; any other elements are
 * ignored, and a non-String first element throws ClassCastException.
 */
package com.sydalia.oracle.shared.tuner;

import java.util.Comparator;

/*
 * Custom comparator for comparing PlanData arrays
 */
public class PlanDataComparator implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
        Object[] firstArg = (Object[])arg0;
        Object[] secondArg = (Object[])arg1;
       
        return ((String)firstArg[0]).compareTo((String)secondArg[0]);
	}

}
