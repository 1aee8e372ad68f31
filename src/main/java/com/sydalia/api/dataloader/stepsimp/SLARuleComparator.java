/*
 * Orders rule records by the numeric rule-type field, ascending, and within one type by the rule
 * string field, descending. Both field names are read in init, which must run before compare.
 */
package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;

import java.util.Comparator;

/* 
<?xml version="1.0" encoding="ISO-8859-1" ?>
<conf>
<sla-rule-comparator name="sla-rule-comparator" type="com.sydalia.api.dataloader.stepsimp.SLARuleComparator">
            <rule-type-field>rule-type</rule-type-field>
            <sla-rule-field>indexing-string</sla-rule-field>
</sla-rule-comparator>
</conf>
 */
public class SLARuleComparator  implements Comparator<Object>, Configurable 
{
	protected String ruleType;
	protected String slaRule;

	@Override
	public void init(Conf configuration) throws Exception 
	{
		ruleType = configuration.getString("rule-type-field");
		slaRule  = configuration.getString("sla-rule-field");
	}

	@Override
	public int compare(Object o1, Object o2) 
	{
		ReadOnlyRecord r1 = (ReadOnlyRecord)o1;
		ReadOnlyRecord r2 = (ReadOnlyRecord)o2;
		// For example, types 1 and 2 give a negative result, so type 1 sorts first. With equal
		// types, the strings "b" and "a" put "b" first.
		if(r1.getLongValue(ruleType) != r2.getLongValue(ruleType)) 
		{
			return (int)(r1.getLongValue(ruleType) - r2.getLongValue(ruleType));
		}
		else 
		{
		    // should be in the reverse ascending order of the second field.
			return (-r1.getStringValue(slaRule).compareTo(r2.getStringValue(slaRule)));
		}
	}
}
