/*
 * Expands each record into one copy per system registered for its locale. init reloads the
 * system-locale repository and builds a table from each locale value to its list of system values.
 * doStep refreshes that table when the repository reports a reload, then clones the record once
 * per system with the system field set. The original record itself is never passed on.
 */
package com.sydalia.sap.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.datarepository.DbBasicDataRepository;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class MultipleLocaleByInstanceStep extends AbstractStep
{
	protected DbBasicDataRepository SysLocRepository = null;
    /**
     * Maps a locale value (dbLocName column) to its system values (dbSysName column) in repository
     * iteration order; e.g. rows (EN,1),(EN,2),(FR,3) give EN to [1,2] and FR to [3].
     */
    protected Hashtable<Object,ArrayList<Object>> LocaleHash;
	
	public String fieldLocKey;
	public String fieldLocName;
	public String dbLocName;
	public String fieldSysName;
	public String dbSysName;
	
	@Override
	public void init(Conf conf)
	{
		super.init(conf);
		
		SysLocRepository = (DbBasicDataRepository) InstanceFactory.newInstance(conf.getConf("sysloc-repository"));
	
		try{
            SysLocRepository.reload();
                }catch(DataRepositoryException drex){
                    throw new DataLoaderRTException(drex); 
                }

		
		LocaleHash = new Hashtable<Object,ArrayList<Object>>(); 		
		// first=true skips reloadWithStatus, since the repository was reloaded just above.
		loadLoacleHash(true);

	}

	public StepStatus doStep(Record record, Collection<Record> recordList)
		throws StepException
	{

        Logger.trace(Logger.FINEST,"MultipleLocaleByInstanceStep::doStep before");
		
		loadLoacleHash();
		
		// duplicate the record for each system of its locale
                if (LocaleHash.containsKey(record.getFieldValue(fieldLocKey)))
		{
                    ArrayList<Object> tmp = LocaleHash.get(record.getFieldValue(fieldLocKey));
                    for (int j=0; j < tmp.size(); j++)
                    {
                        Record dupRec = (Record) record.clone();
                        // Stored system values must be Long objects, or the cast throws
                        // ClassCastException.
                        dupRec.setLongValue(this.fieldSysName,(Long)tmp.get(j));
                        recordList.add(dupRec);
                    }
                }
          
        Logger.trace(Logger.FINEST,"MultipleLocaleByInstanceStep::doStep after");        
        return StepStatus.OK;
	}
    
    private void loadLoacleHash()
    {
    	loadLoacleHash(false);
    }
	private void loadLoacleHash(boolean first)
    {
        Iterator iterator = null;
    	try{
            // After init the table is rebuilt only when reloadWithStatus returns true; otherwise
            // the existing table is kept as is.
            if (!first)
                 if (!SysLocRepository.reloadWithStatus()) return;
            iterator = SysLocRepository.getAllDataRecords().iterator();
    	}catch(DataRepositoryException ex){
    		throw new DataLoaderRTException(ex);
    	}    	
    	// laod all locales
    	LocaleHash.clear();
    	ReadOnlyRecord roRecord = null;
    	while (iterator.hasNext())
    	{
    		roRecord = (ReadOnlyRecord)iterator.next();
    		ArrayList<Object> tmp = LocaleHash.get(roRecord.getFieldValue(this.dbLocName));
    		if (tmp == null)
    		{
    			tmp = new ArrayList<Object>();
    			LocaleHash.put(roRecord.getFieldValue(this.dbLocName),tmp);
    		}
    		tmp.add(roRecord.getFieldValue(this.dbSysName));
    	}
		
    }
	
}
