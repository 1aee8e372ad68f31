/*
 * Keeps in output field out the largest long value seen so far in input field in.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class LongMaxFunction extends AbstractFunction {
    public String in;
	public String out;

    public void init(Conf conf)
    {
        super.init(conf);
    }

    @Override
    public void doFunc(Record inputRec, Record outputRec)
    {
        // A zero in out is treated as unset and is replaced by the next input even when that input
        // is smaller, e.g. -5.
        if ((inputRec.getLongValue(in) > outputRec.getLongValue(out)) || (outputRec.getLongValue(out)== 0)) {
            outputRec.setLongValue(out, inputRec.getLongValue(in));
        }
        
    }

}
