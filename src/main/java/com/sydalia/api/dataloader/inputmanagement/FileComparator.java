package com.sydalia.api.dataloader.inputmanagement;

import java.io.File;
import java.util.Comparator;

/**
 * A class that implements this interface imposes a total ordering on a collection of Files.
 * The ordering of the collection is according to the comparator result on different files in the collection.
 *
 */
public abstract class FileComparator implements Comparator<File>
{
	/**
     * Compares its two arguments for order.  Returns a negative integer,
     * zero, or a positive integer as the first argument is less than, equal
     * to, or greater than the second.
     * 
     * @param f1 - the value to sort by.
     * @param f2 - the value to sort by.
     * @return  result of f1.compare(f2)
	 */
	public int compare(File f1,File f2)
	{
		// Every comparison goes through doCompare so subclasses define the ordering alone.
		return doCompare(f1,f2);
	}
	
	/**
	 * Do the comparison - for classes that specialize this one.
	 * @param f1
	 * @param f2
	 * @return result of f1.compare(f2)
	 */
	protected abstract int doCompare(File f1,File f2);
}
