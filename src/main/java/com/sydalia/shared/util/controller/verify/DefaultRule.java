/*
 * A rule fails when its condition holds. When the condition holds, the configured operations run
 * in order and the condition is checked again. Pass or fail is remembered per TaskParameters, so
 * the status can report whether the result changed since the last call with equal parameters.
 */
package com.sydalia.shared.util.controller.verify;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.conditions.Condition;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DefaultRule implements Rule {

	public void init(Conf configuration) throws Exception {
		m_condition = (Condition) InstanceFactory.newInstance(configuration
				.getConf("condition"));
		// The message id may be null. It is copied onto every status so a MessageManager can look
		// up the text.
		m_messageId = configuration.getString("message-id", null);
		Conf operationsConf = null;
		try {
			operationsConf = configuration.getConf("operations");
		} catch (ConfigurationException e) {
			operationsConf = null;
		}
		if (operationsConf != null) {
			m_operations = new ArrayList<Operation>();
			Iterator<Conf> confIterator = operationsConf.getConfs("operation");
			Conf operationConf = null;
			Operation operationObj = null;
			while (confIterator.hasNext()) {
				operationConf = confIterator.next();
				operationObj = (Operation) InstanceFactory
						.newInstance(operationConf);
				m_operations.add(operationObj);
			}
		}
	}

	public RuleStatus doRule(boolean useCachedResults,
			TaskParameters taskParameters) throws PssInternalException {
		boolean isCondApply;
		RuleStatus status = new RuleStatus();

		isCondApply = m_condition.evaluate(useCachedResults, status,
				taskParameters);
		// After the operations run, the condition is evaluated again with caching off, so the
		// check sees the effect of the operations instead of the earlier result.
		if (isCondApply && m_operations != null && m_operations.size() > 0) {
			// Condition returned true for the first time and therefore we must
			// operate.
			Iterator<Operation> iter = m_operations.iterator();
			while (iter.hasNext()) {
				Operation operation = iter.next();
				operation.operate(status, taskParameters);
			}

			// Re-check result.
			isCondApply = m_condition.evaluate(false, status, taskParameters);
		}

		// A condition that holds means failure. For example, if it held, an operation fixed it,
		// and the re-check returns false, the result is pass.
		boolean result = !isCondApply;
		Boolean previousResult = m_lastStatus.get(taskParameters);
		// With no earlier result the rule counts as having passed, so a first pass reports no
		// change and a first failure reports a change.
		if (previousResult == null) {
			previousResult = true;
		}
		status.setPass(result);
		status.setChanged(result != previousResult);
		m_lastStatus.put(taskParameters, result);

		status.setMessageId(m_messageId);
		return status;
	}

	private String m_messageId;
	private List<Operation> m_operations;
	private Condition m_condition;
	// HashMap is used for maintaining the status of each server independently.
	private HashMap<TaskParameters, Boolean> m_lastStatus = new HashMap<TaskParameters, Boolean>();

}
