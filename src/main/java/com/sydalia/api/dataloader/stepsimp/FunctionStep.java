package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.functions.FunctionInterface;
import com.sydalia.api.dataloader.functions.FunctionsManager;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.Collection;
import java.util.Iterator;

/** Function Step is a step which includes a function manager and this function manager
 * will be running a list of defined function
 * 
 * Function Step receives the following configuration:
 * {@code
 * <conf>
 * <functions>..</functions>  The functions that being actually executed upon the Record
 * </conf>
 * }
 * @see com.sydalia.api.dataloader.functions.FunctionInterface
 * @see com.sydalia.api.dataloader.functions.FunctionsManager
 */
public class FunctionStep extends AbstractStep
{
	//The function manager which act as collection of functions
    protected FunctionsManager functionManager;

    /* (non-Javadoc)
     * @see com.sydalia.api.sharedutil.configuration.Configurable#init(com.sydalia.api.sharedutil.configuration.Conf)
     */
    @Override
    public void init(Conf conf) 
    {
        super.init(conf);
        Conf functionConf = conf.getConf("functions");
        // Each step gets its own functions manager, built from the "functions" part of the
        // configuration.
        functionManager = (FunctionsManager)InstanceFactory.newInstance(functionConf);
    }   
    
    /* (non-Javadoc)
     * @see com.sydalia.api.dataloader.steps.AbstractStep#doStep(com.sydalia.api.dataloader.infra.record.Record, java.util.Collection)
     */
    @Override
    public StepStatus doStep(Record record, Collection<Record> recordCol) throws StepException 
    {
       // Both helpers return the record itself by default, so functions read and write one record;
       // subclasses override them to split input and output.
       runFunction(getInputRecord(record), getOutputRecord(record));
       // The record is passed on only after every function has run on it.
       recordCol.add(record);
       return StepStatus.OK;
       
    }

    /** 
     * The method runs the functions the Record
     * 
     * @param inputRec
     * @param outputRec
     */
    public void runFunction(Record inputRec, Record outputRec) 
    {
        // Functions run in the manager's iteration order; when input and output are the same
        // record, later functions see earlier writes.
        Iterator<FunctionInterface> functionIter = functionManager.getIterator();
        while (functionIter.hasNext()) 
        {
            FunctionInterface fi = functionIter.next();
            fi.doFunc(inputRec, outputRec);
        }
    }
    
    /**
     * The method make the input record
     * @param record
     * @return
     */
    protected Record getInputRecord(Record record)
    {
        return record;
    }
    
    /**
     * The method make the output record
     * @param record
     * @return
     */
    protected Record getOutputRecord(Record record)
    {
        return record;
    }
}
