/*
 * Base for instance configurations that load records lazily from configuration and fall back to a
 * serialized backup file. init creates a prototype record, keeps a copy of the configuration as
 * pending work, and calls initIfNeeded, which hands that copy to the subclass's intrnalInit.
 * setInstanceRecords swaps in a new record map and writes it to the backup file. Every getter and
 * change check re-runs initIfNeeded, so a failed load is retried on each call until it succeeds.
 */
package com.sydalia.api.dataloader.utilities;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.transaction.UnsharedObjectsSerializor;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractInstanceConf implements InstanceConf
{

    private HashMap<Object, Record> instanceRecordMap = null;

    protected Record instanceRec;

    protected Conf tempConf;

    protected String backupFileName;

    /**
     * Final, so subclasses shape loading only through intrnalInit. Throws when neither the
     * configuration nor the backup yields records.
     */
    public final void init(Conf configuration) throws Exception
    {
        instanceRec = (Record) InstanceFactory.newInstance(
                configuration.getConf("record"));
        backupFileName = configuration.getString("backup-file", null);
        // A non-null copy means intrnalInit has not yet succeeded.
        tempConf = new Conf(configuration);
        if(!initIfNeeded())
        {
            Logger.severe("9010180");
            throw new ConfigurationException(
                    "Failed to read instances configuration from settings and from backup file.");
        }
    }

    /*
    * Runs the pending initialization, if any; falls back to the backup file
    * when it fails and no records were loaded yet.
    */
    protected boolean initIfNeeded()
    {
        boolean isInit = false;
        if(tempConf != null)
        {
            try
            {
                intrnalInit(tempConf);
                // Clearing the pending configuration marks success, so later calls skip loading
                // and return false.
                tempConf = null;
                isInit = true;
            }
            catch (Throwable t)
            {
                // The backup is read only when no records are held yet. Once a map exists, a
                // failed reload keeps that map and returns false.
                if(instanceRecordMap == null)
                {
                    // tempConf stays set even when the backup loads, so the next call retries the
                    // configuration.
                    isInit = loadState();
                }
            }
        }
        return isInit;
    }

    protected abstract void intrnalInit(Conf configuration) throws Exception;

    /* (non-Javadoc)
    * @see com.sydalia.api.dataloader.utilities.InstanceConf#getAllRecords()
    */
    public Collection<Record> getAllRecords()
    {
        initIfNeeded();
        return instanceRecordMap.values();
    }

    /* (non-Javadoc)
    * @see com.sydalia.api.dataloader.utilities.InstanceConf#getRecord(java.lang.Long)
    */
    public ReadOnlyRecord getRecord(Long instance)
    {
        Record instRec = null;
        initIfNeeded();
        if(instanceRecordMap != null)
        {
            instRec = instanceRecordMap.get(instance);
            if(instRec == null)
            {
                // On a miss, one more load attempt runs through isForcedChangedConf, followed by a
                // second lookup, so records brought in by a pending reload can still be found.
                if(isForcedChangedConf())
                {
                    instRec = instanceRecordMap.get(instance);
                }
                if(instRec == null)
                {
                    Logger.warning("9010178", instance);
                }
            }
        }
        return instRec;
    }

    /**
     * Returns true only on the call where a pending configuration load succeeds.
     */
    public boolean isChangedConf()
    {
        return initIfNeeded();
    }

    public boolean isForcedChangedConf()
    {
        return initIfNeeded();
    }

    protected void setInstanceRecords(HashMap<Object, Record>  newRecordMap)
    {
        instanceRecordMap = newRecordMap;
        storeState();
    }

    protected void storeState()
    {
        if(backupFileName != null)
        {
            ObjectOutputStream oos = null;
            try
            {
                oos = new ObjectOutputStream(new FileOutputStream(
                        backupFileName));
                UnsharedObjectsSerializor.writeMap(instanceRecordMap, oos);
            }
            catch (Exception e)
            {
                // A failed backup write is only logged; the in-memory records stay in use.
                Logger.warning("9010181", new Object[]{e.getMessage()}, new Object[]{e});
            }
            finally
            {
                if(oos != null)
                {
                    try
                    {
                        oos.close();
                    }
                    catch (IOException e)
                    {
                        //ignore
                    }
                }
            }
        }
    }

    protected boolean loadState()
    {
        boolean loaded = false;
        if(backupFileName != null)
        {
            ObjectInputStream ois = null;
            try
            {
                // Entries are read into an untyped map first, then cast to Record one by one.
                Map<Object, Object> tempMap = new HashMap<Object, Object>();
                ois = new ObjectInputStream(new FileInputStream(backupFileName));
                UnsharedObjectsSerializor.readMap(tempMap, ois);
                instanceRecordMap = new HashMap<Object, Record>();
                Iterator<Map.Entry<Object, Object>> entryIter = tempMap.entrySet().iterator();
                Map.Entry<Object, Object> entry;
                Record curRecord;
                Object curKey;
                while(entryIter.hasNext())
                {
                    entry = entryIter.next();
                    curRecord = (Record)entry.getValue();
                    curKey = entry.getKey();
                    // Each restored record gets setPersistent with the prototype built in init
                    // before it is stored.
                    curRecord.setPersistent(instanceRec);
                    instanceRecordMap.put(curKey, curRecord);
                }
                loaded = true;
            }
            catch (Exception e)
            {
                Logger.severe("9010182", new Object[]{e.getMessage()}, new Object[]{e});
            }
            finally
            {
                if(ois != null)
                {
                    try
                    {
                        ois.close();
                    }
                    catch (IOException e)
                    {
                        //ignore
                    }
                }
            }
        }
        return loaded;
    }
}
