/*
 * Parses the string IP address in field in to a long through IPUtil.getIpInLong and stores it
 * under out.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.utilities.IPUtil;

public class StrIPTolongIPFunction extends AbstractFunction {
	public String in;
	public String out;
	
	@Override
	public void doFunc(Record inputRec, Record outputRec) {
		outputRec.setLongValue(out, IPUtil.getIpInLong(inputRec.getStringValue(in)));
	}
}
