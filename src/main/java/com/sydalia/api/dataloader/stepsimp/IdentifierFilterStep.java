package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.functions.MapFunctionManager;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.utilities.InstanceConf;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.Collection;
import java.util.Iterator;

/**
 * Runs each function of the map function manager upon the record, unless the
 * instance configuration record of the record's instance holds a value other
 * than "F" for that function name.

<p/>
<b>IdentifierFilterStep Configuration</b><br>
<table  width="100%">
    <tr>
        <td>map-function-manager</td>
        <td>A configuration part for initialize MapFunctionManager. 
        This map should hold all actions that can be performed.
        Each action should be a function name and a function type (read,write,etc...) 
        and a function that implements "FunctionInterface"</td>
    </tr>


</table>

<br> <b>IdentifierFilterStep Example</b>
<pre>
  &lt;!-- Configuration of the IdentifierFilterStep --&gt;   
  &lt;conf name="identifier-filter-step" type="com.sydalia.api.dataloader.stepsimp.IdentifierFilterStep"&gt;
    &lt;map-function-manager
        name="read-only-map-manager"
        type="com.sydalia.api.dataloader.functions.MapFunctionManager"&gt;

      &lt;map-function type="read" func="com.sydalia.api.dataloader.stepsimp.DoIdentifierReadFunc" /&gt;

      &lt;map-function type="write" func="com.sydalia.api.dataloader.stepsimp.DoIdentifierWriteFunc" /&gt;

    &lt;/map-function-manager&gt;

    &lt;instance-conf name="em-file-action-rec" repository="em-file-action-repository" field-find="instance-id" field-action="action"
        description="proactive" /&gt;
  &lt;/conf&gt;
</pre>
 */
public class IdentifierFilterStep extends AbstractStep
{

    // The generic instance configuration that we need to populate.
    protected InstanceConf instanceConf;
    
    public String fieldInstanceID = null;
    protected MapFunctionManager mfm;

    @Override
    public void init(Conf conf)
    {

        super.init(conf);

        instanceConf = (InstanceConf) InstanceFactory.newInstance(conf.getConf("instance-conf"));
        mfm = (MapFunctionManager)InstanceFactory.newInstance(conf.getConf("map-function-manager"));        
    }
    
    /* (non-Javadoc)
     * @see com.sydalia.api.dataloader.steps.AbstractStep#doStep(com.sydalia.api.dataloader.infra.record.Record, java.util.Collection)
     */
    @Override
    public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException 
    {
        // The instance id is read from the field named by fieldInstanceID and selects the instance
        // configuration record.
        ReadOnlyRecord confRec = instanceConf.getRecord (new Long(record.getLongValue(fieldInstanceID)));
        Iterator<String> funcIter = mfm.getFunctionNameIter();
        while(funcIter.hasNext())
        {
            String funcName = funcIter.next();
            String resultStr = confRec.getStringValue(funcName);
            // A missing value or "F" runs the function; any other value skips it for this
            // instance.
            if(resultStr == null || resultStr.equals("F"))
            {
                // The function reads and writes the same record.
                mfm.getFunction(funcName).doFunc(record, record);
            }
        }
        
        // The record is always forwarded, whether or not any function ran.
        recordList.add(record);
        return StepStatus.OK;
     
    }

}
