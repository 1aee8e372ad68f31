package com.sydalia.portal.uiObjects.renderers;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.jdom.Element;
import org.junit.Test;

public class RawXmlHandlerTest {

	@Test
	public void getRowsListReturnsTheRowsOfTheRowset() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("strData", "<rowsets><rowset><row><A>1</A></row><row><A>2</A></row></rowset></rowsets>");

		List rows = RawXmlHandler.getRowsList(params);

		assertEquals(2, rows.size());
		assertEquals("2", ((Element) rows.get(1)).getChildText("A"));
	}
}
