package com.sydalia.sap.FocalPoint.DataHandlers;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class HolesFillerFormatterTest {

	private static Element xml(String s) throws Exception {
		return new SAXBuilder().build(new StringReader(s)).getRootElement();
	}

	@Test
	public void holesAreFilledWithTheDuplicatedColumnsOfTheFirstRow() throws Exception {
		QueryFormatters formatters = new QueryFormatters();
		formatters.parseFromXML(xml("<formatters><formatter type=\"holes\" unit-datatype=\"N\" column=\"HOUR\">"
				+ "<duplicates><column key=\"HOST\"/></duplicates></formatter></formatters>"));
		Element rowSet = xml("<rowset>"
				+ "<row><HOUR>2</HOUR><HOST>h1</HOST><CPU>10</CPU></row>"
				+ "<row><HOUR>4</HOUR><HOST>h1</HOST><CPU>30</CPU></row></rowset>");

		HolesFillerFormatter.execute(rowSet, formatters.getHolesFillerData());

		StringBuilder sb = new StringBuilder();
		for (Object o : rowSet.getChildren("row")) {
			Element r = (Element) o;
			sb.append(r.getChildText("HOUR")).append('/').append(r.getChildText("HOST")).append('/')
			  .append(r.getChildText("CPU")).append(' ');
		}
		assertEquals("2/h1/10 3/h1/ 4/h1/30", sb.toString().trim());
	}
}
