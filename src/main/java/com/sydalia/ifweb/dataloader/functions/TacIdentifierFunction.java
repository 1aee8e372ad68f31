/*
 * Builds one string per record by joining the values of the input fields listed in the instance's
 * TacData additionals list, and writes it to out. doFunc first looks up the TacData for the
 * instance ID in the in field and stores it in tacData, which calcIdentifierString then reads.
 * init must run first to set the separator, the TacData field name and the instance configuration.
 */
package com.sydalia.ifweb.dataloader.functions;

import com.sydalia.api.dataloader.functions.AbstractFunction;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.utilities.InstanceConf;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.loggerimp.LoggerContextInterface;
import com.sydalia.ifweb.dataloader.utilities.TacData;
import com.sydalia.ifweb.infra.WWConfKeys;

import java.util.Iterator;
import java.util.List;

public class TacIdentifierFunction extends AbstractFunction implements WWConfKeys, LoggerContextInterface
{
protected InstanceConf instanceConf;
protected TacData tacData;
protected String separator; // Will contain the configured separator
protected String fieldTacData; // Will contain the configured TAC data field name
public String out;
public String in;

public void init(Conf conf)
    {
    // The separator defaults to "^" and is read from its own key, so it can differ from the
    // activator separator.
    separator = conf.getString("tac-identifier-list-field-separator", "^");
    fieldTacData = conf.getString("tac-data");
    instanceConf=(InstanceConf)InstanceFactory.newInstance(conf.getConf("instance-conf"));

    super.init(conf);
    }

public void doFunc(Record inputRec, Record outputRec)
{
  tacData = (TacData)instanceConf.getRecord(new Long(inputRec.getLongValue(in))).getObjectValue(fieldTacData);
  String strBeforeHash = calcIdentifierString(inputRec);
  Logger.trace("web.dataloader.tac",Logger.FINER,this.getClass().getName() + "  Identifiers String: " + strBeforeHash);
  outputRec.setStringValue(out, strBeforeHash );
  }


protected String calcIdentifierString(Record inputRec)
{
// Returned when there is no TacData, no additionals list, or an empty list.
String fieldValue="NULL";
List tacList;
if(tacData == null)
{
 return fieldValue;
}
tacList = tacData.getAdditionals();
if(tacList != null)
{
    Iterator sourceIter = tacList.iterator();
    if(sourceIter.hasNext())
    {
        String keyStr = (String)sourceIter.next( );
        // The first value has no leading separator. For example, fields A, B and C with values 1,
        // 2 and 3 give "1^2^3" with the default separator.
        fieldValue =String.valueOf(inputRec.getFieldValue(keyStr));
        Logger.trace("web.dataloader.tac",Logger.FINEST,this.getClass().getName() + "  field: "+ keyStr + ", "  + "fieldValue: "+ fieldValue);
    }
    while(sourceIter.hasNext())
    {
        String keyStr = (String)sourceIter.next( );
        fieldValue +=separator+String.valueOf(inputRec.getFieldValue(keyStr));
        Logger.trace("web.dataloader.tac",Logger.FINEST,this.getClass().getName() + "  field: "+ keyStr + ", "  + "fieldValue: "+ fieldValue);
    }
  }
  return fieldValue;
}
}
