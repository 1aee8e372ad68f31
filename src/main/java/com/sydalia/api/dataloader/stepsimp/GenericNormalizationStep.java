package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.functions.FunctionInterface;
import com.sydalia.api.dataloader.functions.FunctionsManager;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.Iterator;

/** Generic Normalization Step is a {@link BasicNormalizationStep} which normalizes fields 
 * using a list of functions {@link FunctionInterface}
 * 
 * Generic Normalization Step receives the following configuration:
 * {@code
 * <conf>
 * 	 <functions>..</functions>   The functions that being actually executed upon the Record
 *   <find-by-field>..</find-by-field>  The field in the Repository by which find the Normalise Record
 *   <normalized-field>..<normalized-field./>  The field that the Record represents and which Normalisation is done upon
 * </conf>
 * }
 * @see com.sydalia.api.dataloader.functions.FunctionInterface
 * @see com.sydalia.api.dataloader.functions.FunctionsManager
 */
public class GenericNormalizationStep extends BasicNormalizationStep 
{
	//The function manager which act as collection of functions
	FunctionsManager functionsManager;

    /* (non-Javadoc)
     * @see com.sydalia.api.sharedutil.configuration.Configurable#init(com.sydalia.api.sharedutil.configuration.Conf)
     */
    @Override
    public void init(Conf conf) 
    {
        // The base init runs first, then the functions manager is built from the "functions" part
        // of the configuration.
        super.init(conf);
        Conf functionConf = conf.getConf("functions");
        functionsManager = (FunctionsManager)InstanceFactory.newInstance(functionConf);
    }   
	
	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.stepsimp.BasicNormalizationStep#fillRecord(com.sydalia.api.dataloader.infra.record.Record, com.sydalia.api.dataloader.infra.record.Record)
	 */
	@Override
	protected Record fillRecord(Record newRecord, Record baseRecord) throws StepException
	{
		Iterator<FunctionInterface> functionIter = functionsManager.getIterator();
        while (functionIter.hasNext())
        {
            FunctionInterface fi = functionIter.next();
            // Each function reads the base record and writes into the new normalized record; a
            // later function can overwrite what an earlier one wrote.
            fi.doFunc(baseRecord, newRecord);
        }

        // The new record is returned after every configured function has run on it.
        return newRecord;
    }
}
