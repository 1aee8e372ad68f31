/*
 * Converts the long IP address in field in to its string form through IPUtil.getIpInString and
 * stores it in the output field out.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.utilities.IPUtil;

public class LongIPToStrIPFunction extends AbstractFunction {
	public String in;
	public String out;
	
	@Override
	public void doFunc(Record inputRec, Record outputRec) {
		outputRec.setStringValue(out, IPUtil.getIpInString(inputRec.getLongValue(in)));
	}
}
