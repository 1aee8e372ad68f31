package com.sydalia.alerts.settings.proxy;

import static org.junit.Assert.assertEquals;

import com.sydalia.infra.message.entities.JaxbGetMetricActionsDetails;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

/**
 * The actions message that configure-actions sends to a proxy's alerts focal point, built as the
 * operator builds it.
 */
public class ProxyMessageFactoryTest
{
	private static JaxbGetMetricActionsDetails program(String actionType, String alertStatus, String text)
	{
		JaxbGetMetricActionsDetails action = new JaxbGetMetricActionsDetails();
		action.setACTIONTYPE(actionType);
		action.setALERTSTATUS(alertStatus);
		action.setLASTING("1");
		action.setTEXT(text);
		return action;
	}

	@Test
	public void eachProgramRowTellsWhereItRuns() throws Exception
	{
		// a program on the focal point as the first action, and one on the sampling point as the second
		List<JaxbGetMetricActionsDetails> actions = new ArrayList<JaxbGetMetricActionsDetails>();
		actions.add(program("PF_PROGRAM", "2", "focal.sh"));
		actions.add(program("PP_PROGRAM", "3", "point.sh"));
		Document message = ProxyMessageFactory.getProxyRequestDocument(ProxyMessageFactory.createActionsProxyMessage("30001", "OS", actions));

		Element tab = message.getRootElement().getChild("request").getChild("tab");
		assertEquals("%PROGRAM%", tab.getChildText("action-type"));
		StringBuilder rows = new StringBuilder();
		for (Object row : tab.getChild("table").getChild("rows").getChildren())
		{
			rows.append(((Element) row).getChildText("TEXT")).append(' ').append(((Element) row).getChildText("ACTION_TYPE")).append(';');
		}
		assertEquals("focal.sh 1;point.sh 2;", rows.toString());
	}
}
