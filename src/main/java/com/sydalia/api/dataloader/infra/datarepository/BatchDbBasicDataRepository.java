/*
 * Deprecated repository that also takes part in two-phase topic commit. dbInsert never writes to
 * the database: it appends a clone of each record to unstoredRecords and returns a success status.
 * internalReload then replays that list into memory through loadRecordToMemory. Initialization
 * reads the batch size and then always throws ConfigurationException, directing users to
 * BatchDbDataStore.
 */
package com.sydalia.api.dataloader.infra.datarepository;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.dataloader.topic.TwoPhaseCommitTopicInterface;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * This class is deprecated, use BatchDbDataStore instead.
 */
@Deprecated
public class BatchDbBasicDataRepository extends DbBasicDataRepository implements TwoPhaseCommitTopicInterface {

    /**
     * Filled only by dbInsert, in insertion order. Nothing shown here removes entries.
     */
    protected List<ReadOnlyRecord> unstoredRecords = new LinkedList<ReadOnlyRecord>();
    
    private static final int OK_RETURN_STATUS = 1;
    /**
     * Read from the BATCH_SIZE setting. Nothing shown here reads it again.
     */
    protected long batchSize;
   

    public BatchDbBasicDataRepository() throws DataRepositoryException {
    }
    
    @Override
    protected void internalInit(Conf conf) throws Exception {
        super.internalInit(conf);
        // When the configuration has no batch-size entry, the size defaults to Long.MAX_VALUE.
        batchSize = conf.getLong(DataRepositoryTags.BATCH_SIZE, Long.MAX_VALUE);
        // Thrown after the superclass and batch size are set up, so init of this class never
        // completes normally.
        throw new ConfigurationException("This class is deprected. use BatchDbDataStore ");
    }

    @Override
    public void doPrepare() throws TopicException {
    }

    @Override
    public void doRollback() throws TopicException {
    }
    
    @Override
    public void doCommit() throws TopicException {
    }

    int dbDelete(ReadOnlyRecord rec) throws DataRepositoryException {
        throw new DataRepositoryException("Unimplemented method.");
    }

    /**
     * Always returns OK_RETURN_STATUS (1) once the clone is queued.
     */
    int dbInsert(ReadOnlyRecord rec) throws DataRepositoryException {
        unstoredRecords.add((ReadOnlyRecord)rec.clone());
        return OK_RETURN_STATUS;
    }

    /**
     * Because the list is never cleared, each reload loads every record inserted so far into
     * memory again.
     */
    protected void internalReload() throws DataRepositoryException {
        Iterator<ReadOnlyRecord> iter = unstoredRecords.iterator();
        while (iter.hasNext()) {
            ReadOnlyRecord rec = iter.next();
            loadRecordToMemory(rec);
        }
    }

    int dbUpdate(ReadOnlyRecord rec) throws DataRepositoryException {
        throw new DataRepositoryException("Unimplemented method.");
    }
    
}
