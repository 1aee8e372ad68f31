/*
 * Combines child conditions with a logical AND. init builds one child from each "condition" entry
 * under the "and" section, keeping configuration order. evaluate asks the children in that order,
 * passing each one the same cache flag, status and task parameters.
 */
package com.sydalia.shared.util.controller.verify.conditions;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AndCondition implements com.sydalia.shared.util.controller.verify.conditions.Condition
{
	private List<com.sydalia.shared.util.controller.verify.conditions.Condition> m_conditions = new ArrayList<com.sydalia.shared.util.controller.verify.conditions.Condition>();
	
	public void init(Conf configuration) throws Exception
	{
		Iterator<Conf> confIterator = configuration.getConf("and").getConfs("condition");
		Conf conditionConf = null;
		com.sydalia.shared.util.controller.verify.conditions.Condition conditionObj = null;
		
		while(confIterator.hasNext())
		{
			conditionConf = confIterator.next();
			
			// InstanceFactory builds the child from its own configuration entry; if that entry
			// produces something that is not a Condition, the cast throws and init fails.
			conditionObj = (com.sydalia.shared.util.controller.verify.conditions.Condition)InstanceFactory.newInstance(conditionConf);
			
			m_conditions.add(conditionObj);
		}
		
	}

	public boolean evaluate(boolean useCachedResults,RuleStatus status, TaskParameters taskParameters) throws PssInternalException
	{
		Iterator<com.sydalia.shared.util.controller.verify.conditions.Condition> iter = m_conditions.iterator();
		com.sydalia.shared.util.controller.verify.conditions.Condition cond;
		
		// Stops at the first child that returns false, so later children are not evaluated and add
		// nothing to the status. With no children the loop is skipped and the result is true.
		while(iter.hasNext())
		{
			cond = iter.next();
			if(!cond.evaluate(useCachedResults,status, taskParameters))
			{
				return false;
			}
		}
		return true;
		
	}

}
