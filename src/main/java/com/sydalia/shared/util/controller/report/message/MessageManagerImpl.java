/*
 * Builds a map from configured message ids to Message objects, one entry for the failure case and
 * an optional one for the success case. getMessage rebuilds the same key from a RuleStatus.
 */
package com.sydalia.shared.util.controller.report.message;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.shared.util.controller.report.RuleStatus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageManagerImpl implements MessageManager
{

	public void init(Conf configuration) throws Exception
	{
		Iterator<Conf> confIterator = configuration.getConf("messages").getConfs("message");
		while (confIterator.hasNext())
		{
			Conf messageConf = confIterator.next();
			String messageId  = messageConf.getString("message-id");
			Conf messageObjConf= messageConf.getConf("failure-message");
			Message message = (Message) InstanceFactory.newInstance(messageObjConf);
			// The key joins the id and the boolean as text, so id "disk" is stored under
			// "diskfalse" here and under "disktrue" for success.
			m_messages.put( messageId + false, message);
			//-- Success
			try
			{				
				messageObjConf= messageConf.getConf("success-message");
				if (messageObjConf != null){
					message = (Message) InstanceFactory.newInstance(messageObjConf);
					m_messages.put( messageId + true, message);					
				}
			}
			catch (Exception e){}
		}
	}

	public Message getMessage(RuleStatus ruleStatus)
	{
		// When no success message was configured, a passing status finds no entry and null is
		// returned.
		return m_messages.get(ruleStatus.getMessageId() + ruleStatus.isPass());
	}

	private Map<String, Message> m_messages = new HashMap<String, Message>();

}
