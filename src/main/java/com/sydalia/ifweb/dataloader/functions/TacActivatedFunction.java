/*
 * Builds one string per record by joining the values of the input fields listed in the instance's
 * TacData activated list, and writes it to the out field. doFunc looks up the TacData for the
 * instance ID in the in field and stores it in tacData, which calcActivateString then reads; the
 * subclasses keep that order. init must run before doFunc to set the separator, the TacData field
 * name and the instance configuration.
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

public class TacActivatedFunction extends AbstractFunction implements WWConfKeys,LoggerContextInterface
{
protected InstanceConf instanceConf;
protected TacData tacData;
protected String separator; // Will contain the configured separator
protected String fieldTacData; // Will contain the configured TAC data field name
public String out;
public String in;

public void init(Conf conf)
    {
    separator = conf.getString("tac-activate-field-separator", ",");
    fieldTacData = conf.getString("tac-data");
    instanceConf=(InstanceConf)InstanceFactory.newInstance(conf.getConf("instance-conf"));

    super.init(conf);
    }

public void doFunc(Record inputRec, Record outputRec)
  {
  String  result;

  tacData = (TacData)instanceConf.getRecord(new Long(inputRec.getLongValue(in))).getObjectValue(fieldTacData);
  result = calcActivateString(inputRec);
  Logger.trace("web.dataloader.tac",Logger.FINER,this.getClass().getName() + "  Activated String: " + result);
  outputRec.setStringValue(out,result );
  }
protected String calcActivateString(Record inputRec)
{
    // The "NULL" literal is returned when there is no TacData, no activated list, or an empty
    // list.
    String fieldValue="NULL";
    List tacList;
    if(tacData == null)
    {
        return fieldValue;
    }
    tacList = tacData.getActivated();
  if(tacList != null)
  {
    Iterator sourceIter = tacList.iterator();
    if(sourceIter.hasNext())
    {
        String keyStr = (String)sourceIter.next( );
        // The first value is stored without a separator, so only the values between fields get
        // one. For example, fields A and B with values 5 and x give "5,x". A null field value
        // becomes "null".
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
