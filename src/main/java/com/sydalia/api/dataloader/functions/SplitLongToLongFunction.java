/*
 * Multiplies the long field in by the double factor in field splitter and stores the product as a
 * long under out.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class SplitLongToLongFunction  extends AbstractFunction {
	public String in;
	public String out;
	public String splitter;

    public void init(Conf conf)
    {
        super.init(conf);
    }

    @Override
    public void doFunc(Record inputRec, Record outputRec)
    {
		
		// longValue truncates toward zero: 0.5 * 3 gives 1, and -0.5 * 3 gives -1.
		outputRec.setLongValue(out, new Double(inputRec.getDoubleValue(splitter)*inputRec.getLongValue(in)).longValue());
		
    }

}
