/*
 * Saves the package's instance id as text and then passes itself to the package's inject as the
 * row converter. convert rewrites the row in place, turning each 'null' cell into a real null and
 * each 'iid@iid' cell into that saved id.
 */
package com.sydalia.insight.agents.collector;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.thin.InterfaceConsumerWorkerNew;
import com.sydalia.shared.util.thin.InterfaceRowConvert;
import com.sydalia.shared.util.thin.InterfaceThinPackageNew;

public class InsightDecoupledConsumer implements InterfaceConsumerWorkerNew, InterfaceRowConvert {
	String	strInstanceId;

	public void handle(InterfaceThinPackageNew data) throws Exception {
		// Must be set before inject, because convert reads this field.
		strInstanceId = Integer.toString(data.getInstanceId());

		data.inject(this);
	}

	public String[] convert(String[] row) throws PssInternalException {
		//Check if row is empty
		if ((row == null) || (row.length == 0))
			throw new PssInternalException("Empty Row Values in Insight Consumer.");

		//Iterate over row values
		for (int i = 0; i < row.length; i++) {
			//Translate 'null' to null
			if ("null".equals(row[i])) {
				row[i] = null;
			}
			else {
				//Translate 'iid@iid' to 'instanceId'
				if ("iid@iid".equals(row[i])) {
					row[i] = strInstanceId;
				}
			}
		}

		// Returns the same array it received, now changed.
		return row;
	}

}
