/*
 * Loads the instance's TacData and builds the activator string through the inherited
 * calcActivateString, including its optional prefix and suffix trimming. The result is
 * Base64-encoded with CollectorUtils before it is stored in out.
 */
package com.sydalia.ifweb.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.insight.shared.stc.CollectorUtils;
import com.sydalia.ifweb.dataloader.utilities.TacData;

/**
 * Same activator string as the parent, hashed to its TAC Base64 text unless it is the "NULL" marker.
 */
public class Hash64TacActivatorFunction extends TacActivatorFunction
{
public void init(Conf conf)
{
    super.init(conf);
}
public void doFunc(Record inputRec, Record outputRec)
{
  // This lookup, keyed by the in field's long value, must come before calcActivateString, which
  // reads tacData and falls back to "NULL" when it is null.
  tacData = (TacData)instanceConf.getRecord(new Long(inputRec.getLongValue(in))).getObjectValue(fieldTacData);

  String result = calcActivateString(inputRec);
  Logger.trace("web.dataloader.tac",Logger.FINER,this.getClass().getName() + "  Activator String: " + result);
  if(!result.equals("NULL"))
  {
           result = CollectorUtils.convertToBase64(result);
  }
  Logger.trace("web.dataloader.tac",Logger.FINER,this.getClass().getName() + "  Activator Hash: " + result);
  outputRec.setStringValue(out,result );
  }
}
