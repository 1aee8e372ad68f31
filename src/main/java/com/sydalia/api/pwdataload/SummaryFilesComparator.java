package com.sydalia.api.pwdataload;

import java.util.Comparator;

/**
  * Comparator used to sort summary files
  * <p>
  *
 */
class SummaryFilesComparator<F extends Comparable<F>> implements Comparator<F>
{
    /**
     * default compare interface
     * @param f1 File object that will e use to compare.
     * @param f2 File object that will e use to compare.
     * @return <code>Comparable</code> result of the two object compare.
     * @throws ClassCastException if any of the objects is null.
     */
    public int compare(F f1, F f2)
	{
        // A null argument is rejected with ClassCastException, not NullPointerException.
        if((f1 != null) && (f2 != null))
        {
        	return f1.compareTo(f2);
        }
        throw new ClassCastException("No File Objects");
	}
}
