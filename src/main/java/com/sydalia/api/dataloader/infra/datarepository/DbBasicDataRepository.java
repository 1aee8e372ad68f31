package com.sydalia.api.dataloader.infra.datarepository;

import com.sydalia.api.dataloader.infra.datarepository.datastoreengine.TimedDataStoreEngine;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.shared.util.time.I3Time;

import java.util.Date;

/**
 * Data repository backed by a TimedDataStoreEngine. Records carry created,
 * updated and deleted fields; a delete only marks the record as deleted, and
 * a reload is done only when the data store's max update time has changed.
 */
public class DbBasicDataRepository extends DbDataRepository {

    protected String fnDeleted = null;
    protected String fnUpdated = null;
    protected String fnCreated = null;
    /**
     * Zero before the first load, so the first reload runs unless the data store also reports
     * zero.
     */
    protected long m_prevDbMaxUpdateTime = 0;
    public static final String DELETED_TRUE = "T";
    public static final String DELETED_FALSE = "F";

    public DbBasicDataRepository() throws DataRepositoryException {
    }

    @Override
    public void init(Conf configuration) throws Exception {
        super.init(configuration);
        // The cast in getDataStoreMaxUpdateTime depends on this check.
        if (!(dataStoreEngine instanceof TimedDataStoreEngine)) {
            throw new ConfigurationException(
                    "TimedDataStoreEngine must be used with a DbBasicDataRepository");
        }
        Conf dataStoreEngineConf = configuration.getConf(DataRepositoryTags.DATA_STORE);
        fnDeleted = dataStoreEngineConf
                .getString(DataRepositoryTags.DELETED_FIELD);
        fnUpdated = dataStoreEngineConf
                .getString(DataRepositoryTags.UPDATE_FIELD);
        fnCreated = dataStoreEngineConf
                .getString(DataRepositoryTags.CREATE_FIELD);
    }

    
    /**
     * Reloads only when the data store's max update time has changed or the
     * previous load failed.
     * @throws com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException
     */
    @Override
    public synchronized void reload() throws DataRepositoryException {
        // The previous time is passed to the engine, which may return it unchanged when nothing is
        // newer.
        long maxUpateTime = getDataStoreMaxUpdateTime(m_prevDbMaxUpdateTime);
        // A failed load is retried even when the update time has not changed.
        if (m_prevDbMaxUpdateTime != maxUpateTime
                || loadFailed) {
            super.reload();
            // Set only after super.reload returns, so an exception leaves the old time and the
            // next call tries again.
            m_prevDbMaxUpdateTime = maxUpateTime;
        }
    }


    /**
     * Reloads only when the data store's max update time has changed,
     * meaning that an update to the table was made.
     * 
     * @return true if a reload was done.
     * @throws com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException
     */
    public  synchronized boolean reloadWithStatus() throws DataRepositoryException {
        long maxUpateTime = getDataStoreMaxUpdateTime(m_prevDbMaxUpdateTime);
        if (m_prevDbMaxUpdateTime != maxUpateTime) {
            super.reload();
            m_prevDbMaxUpdateTime = maxUpateTime;
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * We wrap this method in order to set the fnCreated, fnUpdated and
     * fnDeleted fields.
     * 
     * @throws com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException
     */
    @Override
    public synchronized int insert(Record rec) throws DataRepositoryException {
        long updateTime = I3Time.getTime();
        
        Date now = new Date(updateTime);
        rec.setDateValue(fnCreated, now);
        rec.setDateValue(fnUpdated, now);
        rec.setStringValue(fnDeleted, DELETED_FALSE);

        int res = super.insert(rec);
        
        if (res > 0) {
            // works since declared synchronized
            m_prevDbMaxUpdateTime = updateTime;
        }
        return res;
        
    }
    
    /**
     * We wrap this method in order to update the fnUpdated field.
     * 
     * @throws com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException
     */
    @Override
    public synchronized int update(Record rec) throws DataRepositoryException {
        long updateTime = I3Time.getTime();

        Date now = new Date(updateTime);
        rec.setDateValue(fnUpdated, now);
        rec.setStringValue(fnDeleted, DELETED_FALSE);

        int res = super.update(rec);
        
        if (res > 0) {
            // works since declared synchronized
            m_prevDbMaxUpdateTime = updateTime;
        }
        return res;
    }
    
    /**
     * Update the delete status in the DB
     * 
     * @throws com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException
     */
    @Override
    public synchronized int delete(Record rec) throws DataRepositoryException {
        long updateTime = I3Time.getTime();
        Date now = new Date(updateTime);
        rec.setDateValue(fnUpdated, now);
        rec.setFieldValue(fnDeleted, DELETED_TRUE);

        int res = super.update(rec);
        
        if (res > 0) {
            // works since declared synchronized
            m_prevDbMaxUpdateTime = updateTime;
        }
        return res;
    }

    /**
     * This method is redirected to the dataStoreEngine.
     */
    private long getDataStoreMaxUpdateTime(long maxUpateTime) {
        return ((TimedDataStoreEngine)dataStoreEngine).getMaxUpdateTime(maxUpateTime);
    }
}
