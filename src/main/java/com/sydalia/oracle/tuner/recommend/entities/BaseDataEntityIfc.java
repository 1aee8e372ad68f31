package com.sydalia.oracle.tuner.recommend.entities;

/**
 * basic data entity interface, keeps the key of the entity.
 * 
 *
 */
public interface BaseDataEntityIfc {

	/**
	 * Must be unique within its type; entities are matched by type together with key.
	 */
	public String getKey();
	
	public String getType();
	
	public void copy(BaseDataEntityIfc src);
	
}
