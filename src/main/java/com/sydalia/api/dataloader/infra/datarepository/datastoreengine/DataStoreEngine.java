package com.sydalia.api.dataloader.infra.datarepository.datastoreengine;

import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Configurable;

/**
 * This is the data store engine interface.
 */
public interface DataStoreEngine extends Configurable
{
  
	/**
	 * Insert Command
	 */
	int insert(Record rec) throws DataRepositoryException;
	
	/**
	 * Update Command
	 */
	int update(Record rec) throws DataRepositoryException;
	
	/**
	 * Delete Command
	 */
	int delete(Record rec) throws DataRepositoryException;

	/**
	 * Find Command
	 */
	Record find(ReadOnlyRecord record, String[] byFields) throws DataRepositoryException;

  /**
   * Starts a loading process
   */
  void startLoading() throws DataRepositoryException;

  /**
   * Ends the current loading process and closes what's open
   */
  void endLoading();

  /**
   * Returns the next record of the current loading process
   */
  Record getNextLoadedRecord() throws DataRepositoryException;

  /**
   * Synchronizes the store
   */
  void sync() throws DataRepositoryException;
}
