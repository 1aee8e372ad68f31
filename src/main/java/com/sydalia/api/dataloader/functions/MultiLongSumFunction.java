/*
 * Sums the long values of every source field named in the inherited linkedList and stores the
 * total under out.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;

import java.util.Iterator;

public class MultiLongSumFunction extends DynamicAbstractFunction {

	public String out;

	@Override
	public void doFunc(Record inputRec, Record outputRec) {
		Iterator<String> sources = linkedList.iterator();
		long result = 0L;
		while (sources.hasNext()) {
			String srcFieldName = sources.next();
			result += inputRec.getLongValue(srcFieldName);
		}
		// The total is written into the input record, not outputRec. An empty list gives 0.
		inputRec.setLongValue(out, result);
	}

}
