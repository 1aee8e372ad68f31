/*
 * Wraps the inherited time-based bit-vector setter so that records whose field named by
 * fieldSecBit holds -2 are passed over without setting a bit.
 */
package com.sydalia.sap.dataloader.functions;

import com.sydalia.api.dataloader.functions.BitVectorSetByTimeFunction;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class SapBitVectorFunction extends BitVectorSetByTimeFunction
{
  public String fieldSecBit;

  public void init(Conf a_cfg)
  {
    super.init(a_cfg);
  }


  public void doFunc(Record a_inputRec, Record a_outputRec)
  {

    // The long value is narrowed to int before the test, so only its low 32 bits decide whether
    // the record is skipped.
    int iValue = (int) a_inputRec.getLongValue(fieldSecBit);
    
    if(iValue == -2) //Records flagged with -2 get no bit
      return;

    super.doFunc(a_inputRec, a_outputRec);

  }

}
