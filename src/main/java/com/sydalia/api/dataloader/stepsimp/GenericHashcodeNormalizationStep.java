package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.functions.FunctionInterface;
import com.sydalia.api.dataloader.functions.FunctionsManager;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.Iterator;

/** Generic Hashcode Normalization step is a {@link AbstractHashcodeStep} which normalize fields to hashcode
 * using a list of functions {@link FunctionInterface}
 * 
 * Generic Hashcode Normalization step receives the following configuration:
 * {@code
 * <conf>
 * 	 <functions>..</functions>   The functions that being actually executed upon the Record
 *   <find-by-field>..</find-by-field>  The hashcode field in the Repository by which find the Normalise Record
 *   <db-normalized-fields>..<db-normalized-fields./>  The actual hashcode fields that the normalized Record will be populated at
 *   <normalized-fields>..<normalized-fields./>  The normalized fields that the search data relate to
 * </conf>
 * }
 * @see com.sydalia.api.dataloader.functions.FunctionInterface
 * @see com.sydalia.api.dataloader.functions.FunctionsManager
 */
public class GenericHashcodeNormalizationStep extends AbstractHashcodeStep 
{
    //The function manager which act as collection of functions
	FunctionsManager functionsManager;

    /* (non-Javadoc)
     * @see com.sydalia.api.sharedutil.configuration.Configurable#init(com.sydalia.api.sharedutil.configuration.Conf)
     */
    @Override
    public void init(Conf conf) 
    {
        // The base init runs first so that the hashcode fields are set before the functions
        // manager is built.
        super.init(conf);
        Conf functionConf = conf.getConf("functions");
        functionsManager = (FunctionsManager)InstanceFactory.newInstance(functionConf);
    }   
	
	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.stepsimp.AbstractHashcodeStep#fillRecord(com.sydalia.api.dataloader.infra.record.Record, com.sydalia.api.dataloader.infra.record.Record)
	 */
	@Override
	protected Record fillRecord(Record newRecord, Record baseRecord) throws StepException 
	{
		//Iterator over the functions and run them upon the records
		Iterator<FunctionInterface> functionIter = functionsManager.getIterator();
        while (functionIter.hasNext()) 
        {
            FunctionInterface fi = functionIter.next();
            // The base record is the source and the new record is the target, so functions fill
            // the hashcode fields of the normalized record from the incoming one.
            fi.doFunc(baseRecord, newRecord);
        }
		
		// The same new record is returned, filled in place by all functions in the manager's
		// order.
		return newRecord;
	}
}
