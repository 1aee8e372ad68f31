/*
 * Builds one string per record by joining, with the configured separator, the values of the input
 * fields listed in the instance's TacData activator list, and writes it to out. When the instance
 * configuration's TAC_TRIM_EXECUTE value is exactly "yes", the TAC_TRIM_PREFIX and TAC_TRIM_SUFFIX
 * lists are read, and trimTacField strips a prefix and a suffix from the fields named in
 * fieldsName2Trim. calcActivateString hands these lists to trimTacField through the prefixIter and
 * suffixIter fields, so each field needs fresh iterators before the call. init must run before
 * doFunc.
 */
package com.sydalia.ifweb.dataloader.functions;

import com.sydalia.api.dataloader.functions.AbstractFunction;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.utilities.InstanceConf;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.loggerimp.LoggerContextInterface;
import com.sydalia.ifweb.dataloader.utilities.TacData;
import com.sydalia.ifweb.infra.WWConfKeys;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TacActivatorFunction extends AbstractFunction implements WWConfKeys, LoggerContextInterface
{
protected InstanceConf instanceConf;
protected TacData tacData;
protected String  separator; // Will contain the configured separator
protected String  fieldTacData; // Will contain the configured TAC data field name
protected Iterator prefixIter = null;
protected Iterator suffixIter = null;
public String out;
public String in;
/**
 * Only fields with these names are trimmed; all other activator fields are joined as read.
 */
private String [] fieldsName2Trim = {"TacSCURL","TacPageURL"};

public void init(Conf conf)
{
    separator = conf.getString("tac-activate-field-separator", ",");
    fieldTacData = conf.getString("tac-data");
    instanceConf=(InstanceConf)InstanceFactory.newInstance(conf.getConf("instance-conf"));

    super.init(conf);
    }

public void doFunc(Record inputRec, Record outputRec)
{
  tacData = (TacData)instanceConf.getRecord(new Long(inputRec.getLongValue(in))).getObjectValue(fieldTacData);

  String result = calcActivateString(inputRec);
  Logger.trace("web.dataloader.tac",Logger.FINER,this.getClass().getName()+ "  Activator String: " + result);
  outputRec.setStringValue(out, result);
  }

protected String calcActivateString(Record inputRec)
{
    // Returned unchanged when there is no TacData, no activator list, or an empty list.
    String fieldValue="NULL";
    List tacList;
    if(tacData == null)
    {
        return fieldValue;
    }
    tacList = tacData.getActivator();
    if(tacList != null)
    {
        Iterator sourceIter = tacList.iterator();

        /////////////// Beginning Trim TacActivator ////////////////////////

        long instanceId = inputRec.getLongValue(in);
        ReadOnlyRecord rec = instanceConf.getRecord(new Long(instanceId));
        // The uppercased keys are TAC_TRIM_EXECUTE, TAC_TRIM_PREFIX and TAC_TRIM_SUFFIX. The
        // comparison with "yes" below is case-sensitive.
        String execute = rec.getStringValue("tac_trim_execute".toUpperCase());

        List prefixList = null;
        List suffixList = null;
        if(execute.equals("yes"))
        {
            prefixList = (java.util.List)rec.getObjectValue("tac_trim_prefix".toUpperCase());
            suffixList = (java.util.List)rec.getObjectValue("tac_trim_suffix".toUpperCase());
        }
        ///////////////////// End Trim /////////////////////////////////////////


        boolean isFirst = true;
        while(sourceIter.hasNext())
        {
            String keyStr = (String)sourceIter.next( );
            String currStr = String.valueOf(inputRec.getFieldValue(keyStr));

            if(execute.equals("yes"))
            {
               // each trimmed field scans the full prefix and suffix lists
               prefixIter = prefixList.iterator();
               suffixIter = suffixList.iterator();
               currStr = trimTacField(keyStr,currStr);
            }

            // isFirst keeps the separator off the first value, so values a and b give "a,b" rather
            // than ",a,b".
            if(isFirst)
            {
                fieldValue = currStr;
                isFirst = false;
            }
            else
            {
                fieldValue +=separator+currStr;
            }

            Logger.trace("web.dataloader.tac",Logger.FINEST,this.getClass().getName() + "  field: "+ keyStr + ", "  + "fieldValue: "+ fieldValue);
        }
  }
  return fieldValue;
}

/**
 * Trim the valStr by the trim prefixes and suffixes list
 * @param ketStr is the field name
 * @param valStr is the field value
 * @return valStr after the trim process
 */
private String trimTacField(String ketStr,String valStr)
{
    // Filtering specific fields...
    String currObj = null;
    if(! Arrays.asList(fieldsName2Trim).contains(ketStr))
    {
        return valStr;
    }

    if(prefixIter != null)
    {
        // Prefixes are tried in list order, and the first one cut off ends the scan, so at most
        // one prefix is removed.
        while(prefixIter.hasNext())
        {
            currObj = (String)(prefixIter.next());
            if(valStr.startsWith(currObj))
            {
                if(currObj !="")
                {
                   valStr = valStr.substring(currObj.length());
                   break;
                }
            }
        }
    }

    if(suffixIter != null)
    {
        while(suffixIter.hasNext())
        {
            currObj = (String)(suffixIter.next());
            if(valStr.endsWith(currObj) )
            {
                // Empty suffixes are skipped, and the scan moves on to the next one.
                if(! currObj.equals(""))
                {
                    valStr = valStr.substring(0,valStr.length()-currObj.length());
                    break;
                }
            }
        }
    }
    return valStr;
}
}
