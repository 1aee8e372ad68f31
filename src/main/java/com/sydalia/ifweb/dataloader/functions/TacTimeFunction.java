/*
 * Writes to out the long in field in2 minus the long in field in1; for example, in1 1200 and in2
 * 1500 give 300.
 */
package com.sydalia.ifweb.dataloader.functions;

import com.sydalia.api.dataloader.functions.AbstractFunction;
import com.sydalia.api.dataloader.infra.record.Record;

public class TacTimeFunction extends AbstractFunction
{
public String in1;
public String in2;
public String out;

public void doFunc(Record inputRec, Record outputRec)
{
  long secondTime= inputRec.getLongValue(in2);
  long firstTime = inputRec.getLongValue(in1);

  outputRec.setLongValue(out , (secondTime - firstTime));
  }
}
