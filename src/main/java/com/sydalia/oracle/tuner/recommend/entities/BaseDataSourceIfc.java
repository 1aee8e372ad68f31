package com.sydalia.oracle.tuner.recommend.entities;

import java.util.HashMap;

/**
 * This interface is for the data source that responsible for the entity data
 * from a database
 * 
 *
 * @param <T> the entity type this data source loads
 */
public interface BaseDataSourceIfc<T extends BaseDataEntityIfc> {

	/**
	 * loads the given {@link BaseDataEntityIfc} entities. if something
	 * happen (data source is down etc) should <strong>THROW EXCEPTION</strong>
	 * 
	 * @param keys
	 *            | a {@link HashMap} containing all the entities to load, <br> mapped
	 *            by their keys
	 */
	public void load(HashMap<String,T> keys);

	/**
	 * return the type of entities the data source handles.
	 */
	public String getEntityType();
	
}
