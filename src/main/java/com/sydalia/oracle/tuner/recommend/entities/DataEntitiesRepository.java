package com.sydalia.oracle.tuner.recommend.entities;

import java.io.Serializable;
import java.util.HashMap;

/**
 * This class is responsible to hold the repository of data 
 * 
 *
 */
public class DataEntitiesRepository implements Serializable{

	/**
	 * auto generated id
	 */
	private static final long serialVersionUID = -929896549191832199L;
	/**
	 * Entities are indexed first by type, then by key.
	 */
	private HashMap<String,HashMap<String,BaseDataEntityIfc>> m_entities;

	/**
	 * ctor   
	 */
	public DataEntitiesRepository(){
		super();
		m_entities = new HashMap<String,HashMap<String,BaseDataEntityIfc>>();
	}
	
	/**
	 * add an entity to the repository. this should occur only after the entity has been loaded
	 * 
	 * @param dataEntity the entity THAT HAS BEEN loaded
	 */
	public synchronized void storeEntity(BaseDataEntityIfc dataEntity){
		String dataType = dataEntity.getType();
		
		HashMap<String,BaseDataEntityIfc> entityTypeMap;
		if(!m_entities.containsKey(dataType)){
			entityTypeMap = new HashMap<String,BaseDataEntityIfc>();
			m_entities.put(dataType,entityTypeMap);
		}else{
			entityTypeMap = m_entities.get(dataType);
		}
		
		// An entity with the same type and key replaces the earlier one.
		entityTypeMap.put(dataEntity.getKey(), dataEntity);
	}
	
	/**
	 * copy an internal entity with the key to the given entity. 
	 * 
	 * @param dataEntity the entity to populate
	 * @return true if an entity with that type and key was found
	 */
	public synchronized boolean loadEntity(BaseDataEntityIfc dataEntity){
		String dataType = dataEntity.getType();
		
		if(!m_entities.containsKey(dataType)){
			return false;
		}
		
		HashMap<String,BaseDataEntityIfc> entityTypeMap = m_entities.get(dataType);
		
		if(!entityTypeMap.containsKey(dataEntity.getKey())){
			return false;
		}
		
		// The caller's object is filled from the stored entity rather than swapped for it, so
		// references already held to the caller's object see the loaded data.
		dataEntity.copy(entityTypeMap.get(dataEntity.getKey()));
		return true;
	}

	
	
	/**
	 * Not synchronized, unlike storeEntity and loadEntity. Returns the internal map, or null when
	 * no entity of that type is stored.
	 */
	public HashMap<String,BaseDataEntityIfc> getTypeEntities(String type){
		return m_entities.get(type);
	}
	
}
