/*
 * Holds one message text, from the constructor or from "message-text", and pulls out the parameter
 * names written between pairs of percent signs. The names list is filled once the text is set and
 * is returned as is by getParametersNames.
 */
package com.sydalia.shared.util.controller.report.message;

import com.sydalia.api.sharedutil.configuration.Conf;

import java.util.ArrayList;
import java.util.List;

public class MessageImpl implements Message
{ 
	public MessageImpl()
	{
	}
	
	public MessageImpl(String msg)
	{
		m_originalMsg = msg;
		setParametersNames();
	}

	public void init(Conf configuration) throws Exception 
	{
		m_originalMsg = configuration.getString("message-text", null);
		setParametersNames();
	}
	
	private void setParametersNames()
	{
		if (m_originalMsg != null)
		{
			int originalMsgLlength = m_originalMsg.length();
			int openPercent = 0;
			int closePercent = 0;
			int currentLocation = 0;
			// Each pass looks for an opening '%' and its matching closing '%'. For example,
			// "Server %srv% down since %time%" gives ["srv", "time"], and "%%" gives an empty
			// name.
			while (currentLocation != originalMsgLlength)
			{
				openPercent = m_originalMsg.indexOf('%',currentLocation);
				if (openPercent == -1)
				{
					currentLocation = originalMsgLlength;
				}
				else
				{
					closePercent  = m_originalMsg.indexOf('%',openPercent + 1);
					if (closePercent != -1)
					{
						m_parametersNames.add(m_originalMsg.substring(openPercent + 1, closePercent));					
						currentLocation = closePercent + 1;
					}
					else
					{
						// A trailing unmatched '%' is ignored, so "a %x% b %y" gives only ["x"].
						break; // Not closed parameter 
					}
				}
			}
		}
	}
	
	public List<String> getParametersNames()
	{
		return m_parametersNames;
	}
	/* (non-Javadoc)
	 * @see com.sydalia.shared.util.controller.report.message.Message#getText()
	 */
	public String getText()
	{
		return m_originalMsg;
	};
	
	
	// Memebers
	private String m_originalMsg;
	private List<String> m_parametersNames = new ArrayList<String>();


	
	
}
