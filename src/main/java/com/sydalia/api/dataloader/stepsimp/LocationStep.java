/*
 * Assigns each record a location definition id by matching its host address, held as a long,
 * against start and end ranges kept in a repository. init builds and reloads that repository once.
 * doStep then reads the address field, asks findDefIDByAddress for an id, writes the id back and
 * forwards the same record. A record whose address falls in no range gets DEFAULT_ID.
 */
package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepository;
import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class translates an ip address into a location definition id
 *
 */
public class LocationStep extends AbstractStep 
{
	protected DataRepository locationDefsRepository = null;
	
	public String	fieldHostIP 		= null;
	public String	fieldLocationDefID 	= null;
	public String 	dbFieldStartIP 		= null;
	public String 	dbFieldEndIP 		= null;
	public String 	dbFieldID 			= null;

	/**
	 * Returned when no repository row's range holds the address, so every record leaves this step
	 * with some id.
	 */
	public static final int DEFAULT_ID = 0;
	
	
	@Override
	public void init(Conf conf) 
	{
		super.init(conf);
		
		locationDefsRepository = (DataRepository)InstanceFactory.newInstance(conf.getConf("location-defs-repository"));		
        try
        {
        	// The ranges are loaded once here. A failure is rethrown as an unchecked exception,
        	// since init declares no checked ones, so a broken repository stops the step at setup.
        	locationDefsRepository.reload();
        }
        catch(DataRepositoryException  drex)
        {
            throw new DataLoaderRTException(drex);
        }
	}
	
	@Override
	public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException
	{
		long address = record.getLongValue(fieldHostIP);
		
		long defsID = findDefIDByAddress(address);
		Logger.trace(Logger.FINER, "LocationStep::Location Defs ID found is" + defsID);
		
		record.setLongValue(fieldLocationDefID, defsID);
		recordList.add(record);

		return StepStatus.OK;
	}
	
	/**
	 * Searches repository for an address in a range mapped to a location id.
	 * 
	 * @param adress a long representing the ip to search for
	 * @return the id of the location for the input address
	 * @throws StepException
	 */
	protected long findDefIDByAddress(long adress) throws StepException
	{
	
		// Rows are scanned in the repository's own iteration order, and the first whose range
		// holds the address wins. Where ranges overlap, the earlier row decides, and each record
		// costs one pass over the rows.
		Iterator<ReadOnlyRecord> iterator = null;
		try
		{
			iterator = locationDefsRepository.getAllDataRecords().iterator();
		}
		catch (DataRepositoryException ex)
		{
			throw new StepException(ex);
		}
		
		ReadOnlyRecord roRecord = null;
		while (iterator.hasNext()) 
		{
			roRecord = iterator.next();

			if ( isAdressInRange(roRecord, adress) )
			{
				return (roRecord.getLongValue(dbFieldID));
			}
		}
		return DEFAULT_ID;
	}
	
	/**
	 * is the ip address in range?
	 * @return boolean
	 */
	protected boolean isAdressInRange(ReadOnlyRecord record, long adress)
	{
		// Both bounds are inclusive: with start 10 and end 20, addresses 10 and 20 match and 21
		// does not.
		if ( (adress >= record.getLongValue(dbFieldStartIP)) && (adress <= record.getLongValue(dbFieldEndIP)) )
		{
			return true;
		}
		return false;
	}
}
