/*
 * Overwrites a field's value with the constant given in any "value(...)" classification from its
 * dictionary definition.
 */
package com.sydalia.insight.loading.steps;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.loading.fwr2.InputRecordData;
import com.sydalia.insight.loading.fwr2.RecordFieldData;

import java.util.Iterator;

public class FillConstantFields extends BaseRecordStep
{
	public void processOneRecord(InputRecordData record) throws InsightException
	{
		Iterator it;
		RecordFieldData field;
		String[] classifications;

		it = record.getAllFields().iterator();
		while (it.hasNext()) 
		{
			field = (RecordFieldData)it.next();
			classifications = field.getDictDef().getClassifications();
			for (int i = 0; i < classifications.length; i++)
			{
				if (classifications[i].startsWith("value("))
				{
					// Cuts at the last ')', so "value(f(x))" gives "f(x)". If there are several
					// such classifications, the last one wins.
					String value = classifications[i].substring("value(".length(), classifications[i].lastIndexOf(')'));
					field.setFieldValue(value);
				}
			}
		}
	}
}
