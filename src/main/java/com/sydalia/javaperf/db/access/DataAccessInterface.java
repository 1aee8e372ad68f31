package com.sydalia.javaperf.db.access;

import java.util.List;
import java.util.Map;

/**
 * Interface for accessing slice data from DB
 */
public interface DataAccessInterface {

	/**
	 * Inserts a slice into the database.
	 */
	public void insertSlice(Slice slice) throws DataAccessException;
	
	/**
	 * Returns a list of slices in store matching the
	 * given slicePrototype. 
	 */
	public List getSlicesByPrototype(Slice slicePrototype) throws DataAccessException;

	/**
	 * Returns a list of slices in store which overlap with
	 * given slicePrototype. 
	 */
	public List getSlicesByPrototypeWithOverlap(Slice slicePrototype) throws DataAccessException;
	
	/**
	 * Return all JVMs of the given type
	 */
	public List getAllJVM(String jvmType) throws DataAccessException;	
	
	/**
	 * Returns the Map JVM->list of slices for the given slicePrototype.
	 */
	public Map getJVMSliceMapByPrototype(Slice slicePrototype) throws DataAccessException;

	/**
	 * Returns the Map JVM->list of slices for the given slicePrototype.
	 * The slices are the ones overlapping with the given slicePrototype.
	 */

	public Map getJVMSliceMapByPrototypeWithOverlap(Slice slicePrototype)
			throws DataAccessException;

}
