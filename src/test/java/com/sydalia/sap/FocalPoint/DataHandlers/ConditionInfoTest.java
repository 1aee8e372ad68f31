package com.sydalia.sap.FocalPoint.DataHandlers;

import static org.junit.Assert.assertEquals;

import org.jdom.Element;
import org.junit.Test;

public class ConditionInfoTest {

	@Test
	public void aPredicateWithoutAnOperatorKeepsEquals() throws Exception {
		Element predicate = new Element("predicate")
				.addContent(new Element("right").setAttribute("constant", "5"))
				.addContent(new Element("left").setAttribute("key", "CPU"));
		ConditionInfo condition = new ConditionInfo();

		condition.parseFromXML(predicate);

		assertEquals("=", condition.getOperation());
		assertEquals("CPU", condition.getLeftOperand().getLogName());
	}
}
