package com.sydalia.oracle.tuner.recommend.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class is responsible to run over the data sources and load all data
 * 
 * 
 */
public class DataEntitiesBuilder {

	// holds the repository, used to persist the objects in this chain
	private DataEntitiesRepository m_repository;
	// holds the data sources, per entity type
	private HashMap<String, BaseDataSourceIfc> m_dataSources;
	// holds the extended data sources, per entity type
	private HashMap<String, List<BaseDataSourceIfc>> m_extendedDataSources;
	// holds the unloaded entities, per entity type and key
	private HashMap<String, BaseDataEntityIfc> m_unloaded;
	// holds the duplicate data
	private List<BaseDataEntityIfc> m_duplicates;

	public DataEntitiesBuilder() {
		super();

		// The extended source map is created lazily in addExtendedDataSource and stays null if
		// none is added.
		m_repository = new DataEntitiesRepository();
		m_dataSources = new HashMap<String, BaseDataSourceIfc>();
		m_unloaded = new HashMap<String, BaseDataEntityIfc>();
		m_duplicates = new ArrayList<BaseDataEntityIfc>();
	}

	/**
	 * add a {@link BaseDataSourceIfc} to the object. the data source will be
	 * held by the entity type it handles
	 * 
	 * @param dataSource
	 *            the data source
	 */
	public void addDataSource(BaseDataSourceIfc dataSource) {
		// Only one data source is kept per entity type; adding a second one for the same type
		// replaces the first.
		m_dataSources.put(dataSource.getEntityType(), dataSource);
	}

	/**
	 * add a {@link BaseDataSourceIfc} to the object.This is for optional
	 * extended data sources, for example PlanDataExtendedDataSource, which
	 * should get all plans for the given statement in all SGAs. the data source
	 * will be held by the type it handles.
	 * 
	 * @param dataSource
	 *            the data source
	 */
	public void addExtendedDataSource(BaseDataSourceIfc dataSource) {
		String dsType = dataSource.getEntityType();

		if (m_extendedDataSources == null) {
			m_extendedDataSources = new HashMap<String, List<BaseDataSourceIfc>>();
		}

		List<BaseDataSourceIfc> typeList;
		if (!m_extendedDataSources.containsKey(dsType)) {
			typeList = new ArrayList<BaseDataSourceIfc>();
			m_extendedDataSources.put(dsType, typeList);
		} else {
			typeList = m_extendedDataSources.get(dsType);
		}

		typeList.add(dataSource);
	}

	/**
	 * adds a data entity to the unloaded pool, will be later on loaded by its
	 * type source. the data entity will be IDed by its type and key, when
	 * calling {@link #load()}
	 * 
	 * @param dataEntity
	 *            the unloaded data entity
	 */
	public void addEntity(BaseDataEntityIfc dataEntity) {
		// The pool key joins type and key, so the same key under two types gives two entries. An
		// entity whose type and key are already pooled is kept aside as a duplicate and filled
		// from the repository after loading.
		String entityKey = dataEntity.getType() + "_" + dataEntity.getKey();

		if (m_unloaded.containsKey(entityKey)) {
			m_duplicates.add(dataEntity);
		} else {
			m_unloaded.put(entityKey, dataEntity);
		}
	}

	/**
	 * adds a data entity list to the unloaded pool, will be later on loaded by
	 * etc...
	 * 
	 * @param dataEntitiesList
	 *            the unloaded data entity list
	 */
	public void addEntities(List<BaseDataEntityIfc> dataEntitiesList) {
		for (BaseDataEntityIfc currEntity : dataEntitiesList) {
			addEntity(currEntity);
		}
	}

	/**
	 * this method maps the data entities to their determined data source, and
	 * then calls the method with the list. this method will also call
	 * {@link #load(boolean)} method with true, meaning that the extended data
	 * sources will be called.
	 */
	public void load() {
		load(true);
	}

	/**
	 * this method maps the data entities to their determined data source, and
	 * then calls the method with the list.
	 * 
	 * @param loadExtendedDataSources
	 *            indicate if the extended data sources should be loaded.
	 */
	public void load(boolean loadExtendedDataSources) {
		HashMap<String, HashMap<String, BaseDataEntityIfc>> entitiesToLoad = new HashMap<String, HashMap<String, BaseDataEntityIfc>>();

		// first try and load from the repository
		for (BaseDataEntityIfc currEntity : m_unloaded.values()) {
			// Entities already in the repository are copied from it and never reach a data source.
			if (!m_repository.loadEntity(currEntity)) {
				String entType = currEntity.getType();

				HashMap<String, BaseDataEntityIfc> typeMap;
				if (!entitiesToLoad.containsKey(entType)) {
					typeMap = new HashMap<String, BaseDataEntityIfc>();
					entitiesToLoad.put(entType, typeMap);
				} else {
					typeMap = entitiesToLoad.get(entType);
				}

				typeMap.put(currEntity.getKey(), currEntity);
			}
		}

		// iterate over all remaining data sources, and create their lists
		// TODO :: MultiThreading
		for (String currType : entitiesToLoad.keySet()) {
			// Loading stops with an Error if any pooled type has no registered source; entity
			// types handled earlier in this loop stay loaded.
			if (!m_dataSources.containsKey(currType)) {
				throw new NoClassDefFoundError("No data source for type: "
						+ currType);
			}
			BaseDataSourceIfc dataSource = m_dataSources.get(currType);
			HashMap<String, BaseDataEntityIfc> typeMap = entitiesToLoad
					.get(currType);

			// The source fills the entities in the map in place; they are stored in the repository
			// afterwards, so duplicates can be copied from them.
			dataSource.load(typeMap);
			for (BaseDataEntityIfc currEntity : typeMap.values()) {
				m_repository.storeEntity(currEntity);
			}
		}

		// populate the duplicates from the repository
		for (BaseDataEntityIfc currEntity : m_duplicates) {
			// Runs after all sources have loaded, so a duplicate finds its first copy in the
			// repository; if that load failed to fill it, the duplicate stays unfilled.
			m_repository.loadEntity(currEntity);
		}

		// Both pools are cleared, so load can be called again with a fresh set of entities.
		m_unloaded.clear();
		m_duplicates.clear();

		// extended data here
		if (loadExtendedDataSources)
			extendedLoad();
	}

	/**
	 * load the extended data sources with entities that have data sources that
	 * are used with already loaded {@link BaseDataEntityIfc} in the repository.
	 */
	public void extendedLoad() {
		// ok no extended data sources
		if (m_extendedDataSources == null) {
			return;
		}

		// TODO :: Multi Threaded
		for (String currType : m_extendedDataSources.keySet()) {
			// get all entities of this type
			HashMap<String, BaseDataEntityIfc> typeEntities = m_repository
					.getTypeEntities(currType);
			// no entities of this type were loaded
			if (typeEntities == null) {
				continue;
			}
			// get all ext data sources of that type
			List<BaseDataSourceIfc> extendedDataSourceList = m_extendedDataSources
					.get(currType);

			for (BaseDataSourceIfc currExDataSource : extendedDataSourceList) {
				// Each extended source receives the repository's live map for its type, not a
				// copy, so changes it makes affect the stored entities.
				currExDataSource.load(typeEntities);
			}
		}
	}

}
