/*
 * Resolves each incoming record against a dimension table. init builds the repository, field map,
 * output list, optional comparator and defaults from configuration, then reloads the repository.
 * doStep copies the mapped fields into a fresh repository record and looks it up by primary key,
 * by constraint, or both. Depending on the flags it then inserts, replaces, substitutes or fails.
 * Finally it copies the configured output fields from the repository record back onto the incoming
 * record.
 */
package com.sydalia.sap.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.datarepository.DbDataRepository;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.record.recordcomparator.RecordComparator;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Looks up the incoming record in a dimension repository using the mapped fields,
 * optionally inserting or replacing the repository record, and copies the
 * configured output fields from the repository record back into the incoming record.
 */
public class DimensionLoadStep extends AbstractStep
{
	protected DbDataRepository repository = null;
	protected boolean BuildDynamically = false;
    protected boolean useDefaultValues = false;
	/**
	 * Keys are repository field names and values are record field names; the same map builds the
	 * lookup key in doStep and translates output fields when copying back.
	 */
	protected HashMap RepositoryToRecordNamesMap = null;
	/**
	 * Repository field name to default value; filled when any of the three flags below is set, but
	 * applied to new records only for build-dynamically or use-default-values.
	 */
	protected HashMap RepositoryDefaultsMap= null;
	protected String[] outputFields;
    protected RecordComparator RecComparator;
    
    /**
     * Choose how to find record.
     * false: only by primary key,  only: only by search by all index fields (even not primary)
     * any other value: by primary key first if was not found then by search by all index fields 
     */
    public String fieldFindByCons = null;
    protected boolean IgnoreNotExists = false;

	
	@Override
	public void init(Conf conf)
	{
		super.init(conf);
		
		repository = (DbDataRepository) InstanceFactory.newInstance(conf.getConf("Dimesnion-repository"));
		RepositoryToRecordNamesMap = conf.getConf("record-repository-map").createHashMap();

                outputFields = conf.getStringArray("output-fields", "name");
                Conf comparatorConf = conf.getConf("record-comparator-map");
                // The comparator is only built when its conf has child entries; otherwise
                // RecComparator stays null and found records are never replaced.
                if (comparatorConf.getConfsList().size() > 0)
                    this.RecComparator = (RecordComparator) InstanceFactory.newInstance(comparatorConf);
		if (conf.getBoolean("build-dynamically",false))
		{
			BuildDynamically = true;
			RepositoryDefaultsMap = conf.getConf("repository-defaults-map").createHashMap();
		}
                
                if (conf.getBoolean("ignore-not-exists",false))
                {
                    IgnoreNotExists = true;
                    RepositoryDefaultsMap = conf.getConf("repository-defaults-map").createHashMap();
                }

                if (conf.getBoolean("use-default-values",false))
                {
                    this.useDefaultValues = true;
                    RepositoryDefaultsMap = conf.getConf("repository-defaults-map").createHashMap();
		}
		
		// The repository is loaded once here so doStep lookups have data; a load failure aborts
		// initialisation with an unchecked exception.
		try{
			repository.reload();
                }catch(DataRepositoryException drex){
			throw new DataLoaderRTException(drex);
                }

	}

	public StepStatus doStep(Record record, Collection<Record> recordList)
		throws StepException
	{

        Logger.trace(Logger.FINEST,"DimensionLoadStep::doStep before");
			
			// Defaults are set before the mapped fields are copied, so a mapped value overrides
			// its default, while an absent or null mapped value leaves the default in place; e.g.
			// default status=1 with an incoming null status keeps status=1.
			Record newRecord = getNewRecord();
	
			Iterator itr = RepositoryToRecordNamesMap.entrySet().iterator();
			while (itr.hasNext())
			{
				Map.Entry entry = (Map.Entry) itr.next(); 
				
				String repositoryFieldName = (String) entry.getKey();
				String recordFieldName = (String) entry.getValue();
				
				// if the record contains the field from the map
				if( record.containsField(recordFieldName) )
				{
					Object fieldValue = record.getFieldValue(recordFieldName);

					if (fieldValue != null)
					{
						newRecord.setFieldValue(repositoryFieldName, fieldValue);					
					}
				}	
			}
			
			// get the record from the repository
			ReadOnlyRecord loadedRecord = null;

			try
			{
                // The second if is not nested under the first. With "only", the primary key search
                // is skipped, loadedRecord stays null and the constraint search runs. With
                // "false", only the primary key is tried. Any other value tries the primary key
                // and falls back to the constraint search on a miss. Values are compared
                // lower-cased, so "ONLY" behaves like "only".
                if (!this.fieldFindByCons.toLowerCase().equals("only"))
                    loadedRecord = repository.findByPK(newRecord);
                    if ((loadedRecord == null)&&(!this.fieldFindByCons.toLowerCase().equals("false"))){
                        Logger.trace(Logger.FINEST,repository); 
                        loadedRecord = repository.findByConstraint(newRecord);
                    }
			}
			catch (DataRepositoryException drex)
			{
	                    throw new StepException(drex);
			}

			// Misses are handled in this precedence: build-dynamically inserts the key record;
			// use-default-values uses the unsaved key record with its defaults; ignore-not-exists
			// returns OK; otherwise the step fails.
			if (loadedRecord == null)
			{
				// no record was found by the step conf
				if( BuildDynamically == true )
				{
					// put the new record into the repository
					loadedRecord = insertNewRecord(newRecord);
				}
                else
                {
                    if (!useDefaultValues) {
                        if (!this.IgnoreNotExists) {
                            Logger.trace(Logger.SEVERE, "Record was not found in repository, Record: " + record + "\n Repository:" + RepositoryToRecordNamesMap);
                            return new StepStatus("fail");
                        } else {
                            Logger.trace(Logger.FINE, "Can not find record for : " + newRecord + "\n Repository:" + RepositoryToRecordNamesMap + "\n Ignored to request.");
                            return StepStatus.OK;
                        }
                    }
                    else
                        loadedRecord = newRecord;
                }
			}
			else
			{
				// A found record is replaced only when a comparator exists and reports a
				// difference: a copy of the stored record is deleted and the newly built record is
				// inserted.
				if (this.RecComparator != null && this.RecComparator.compare(newRecord, loadedRecord) != 0){
                    // delete old record from repository
                    try{
                   	    Record delRecord = loadedRecord.getRecordCopy();
                        repository.delete(delRecord);
                    }catch(DataRepositoryException ex){
                        Logger.trace(Logger.SEVERE, "can't delete old record from repository, Record: " + record + "\n Repository:" + RepositoryToRecordNamesMap);
                        return new StepStatus("fail");
                    }
                    // put the new record into the repository
					loadedRecord = insertNewRecord(newRecord);
                }
			}
	
			try{
				// Output fields are repository names, translated to record names through the same
				// map, and written only when the incoming record has that field; any exception
				// here fails the step for this record.
				for(int i=0; i<outputFields.length; i++){
					String repositoryFieldName = outputFields[i];
					String recordFieldName = (String) RepositoryToRecordNamesMap.get(repositoryFieldName);
					if( record.containsField(recordFieldName) )
						record.setFieldValue(recordFieldName, loadedRecord.getFieldValue(repositoryFieldName));	
				}
                                // The record reaches the output list only here, so the
                                // ignore-not-exists path passes nothing on.
                                recordList.add(record);
			}catch (Exception el){
				Logger.trace(Logger.SEVERE, "Error on normalize of " + this.outputFields + " in Record: " + record + "\n Repository:" + RepositoryToRecordNamesMap + "\n will ignore this record.");
				return new StepStatus("fail");
			}				
			
        Logger.trace(Logger.FINEST,"DimensionLoadStep::doStep after");
		return StepStatus.OK;
	}
	
	protected Record getNewRecord()
	{
		Record rec = repository.newRecord();
		
		if( BuildDynamically || useDefaultValues)
		{
			Iterator itr = RepositoryDefaultsMap.entrySet().iterator();
			while(itr.hasNext())
			{
				Map.Entry e = (Map.Entry) itr.next();	
				String repositoryFieldName = (String) e.getKey();
				rec.setFieldValue( repositoryFieldName , e.getValue() );
			}
		}
		return rec;
	}
	
	/**
	 * Returns the record when the repository reports at least one inserted row and null when it
	 * reports zero; repository errors become a StepException.
	 */
	protected Record insertNewRecord(Record rec) throws StepException
	{
		try
		{
			int rows = repository.insert(rec);
			
			if (rows != 0)
			{
				return rec;
			}
			else
			{
				return null;
			}
        }
		catch (DataRepositoryException drex)
		{
        	throw new StepException(drex);
		}		
	}
		
}
