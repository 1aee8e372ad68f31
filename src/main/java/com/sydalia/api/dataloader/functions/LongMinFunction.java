/*
 * Keeps in output field out the smallest long value seen so far in input field in.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class LongMinFunction extends AbstractFunction {
	public String in;
	public String out;

    public void init(Conf conf)
    {
        super.init(conf);
    }

    @Override
    public void doFunc(Record inputRec, Record outputRec)
    {
        // Zero in out counts as unset and is always replaced. Inputs 5, 3, 7 leave 3, but an input
        // of 0 is overwritten by the next input.
        if ((inputRec.getLongValue(in) < outputRec.getLongValue(out))||(outputRec.getLongValue(out)==0)) {
            outputRec.setLongValue(out, inputRec.getLongValue(in));
        }
        
    }

}
