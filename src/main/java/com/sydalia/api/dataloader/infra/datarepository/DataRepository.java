package com.sydalia.api.dataloader.infra.datarepository;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;

import java.util.Collection;

/**
 * Base class used to access table resources.
 */

public abstract class DataRepository implements Configurable {
    
    @Override
    public abstract void init(Conf conf) throws Exception;

    /**
     * Returns an empty record in the layout this repository expects for find, insert, update and
     * delete.
     */
    public abstract Record newRecord();
    
    /**
     * Return a Collecton instance of internal table. Caller MUST NOT change the
     * collection this is now a ReadOnlyRecord.
     * 
     * @return Collection<ReadOnlyRecord> All records in data repository.
     * @throws DataRepositoryException 
     */
    public abstract Collection<ReadOnlyRecord> getAllDataRecords() throws DataRepositoryException;

    /**
     * Return Record intance with internal repository computed values based on
     * find criteria contained in rec.
     * 
     * @return ReadOnlyRecord
     */
    public abstract ReadOnlyRecord findByPK(ReadOnlyRecord rec)  throws DataRepositoryException;
    
    /**
     * Looks up a record by its constraint fields rather than by its primary key.
     */
    public abstract ReadOnlyRecord findByConstraint(ReadOnlyRecord rec)  throws DataRepositoryException;

    public abstract void reload() throws DataRepositoryException;
    
    /**
     * Unlike insert, update and delete, this has no status return.
     */
    public abstract void store(Record rec) throws DataRepositoryException;
    
    /**
     * Insert, update and delete return a status; subclasses here treat a value greater than zero
     * as success.
     */
    public abstract int insert(Record rec) throws DataRepositoryException;

    public abstract int update(Record rec) throws DataRepositoryException;
    
    public abstract int delete(Record rec) throws DataRepositoryException;
    
    /**
     * Returns current size of the data repository.
     * 
     * @return the size.
     */
    public abstract int size();
    
    /**
     * Register the repository in the last 2 phases of topic commit procedure.
     */
    public abstract void subscribe(TopicMgr mgr);
    
    /**
     * When a creating a new instance of a new data repository under runtime 
     * we can move the memory of the old one into the new one.
     * 
     * @throws DataRepositoryException 
     */
    public abstract void copy(DataRepository other) throws DataRepositoryException;
}
