package com.sydalia.sap.FocalPoint.DataHandlers;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.jdom.Element;
import org.junit.Test;

public class SortFormatterTest {

	@Test
	public void naValuesSortTogetherBeforeTheNumbers() throws Exception {
		Element rowSet = new Element("rowset");
		for (String cpu : new String[] {"3", "N/A", "1", "N/A", "2", "4"})
			rowSet.addContent(new Element("row").addContent(new Element("CPU").setText(cpu)));
		OrderByColumnInfo byCpu = new OrderByColumnInfo();
		byCpu.parseFromXML(new Element("column").setAttribute("key", "CPU"));
		ArrayList<OrderByColumnInfo> orderBy = new ArrayList<OrderByColumnInfo>();
		orderBy.add(byCpu);

		SortFormatter.execute(rowSet, orderBy, new int[] {Constants.NUMERIC});

		StringBuilder sb = new StringBuilder();
		for (Object o : rowSet.getChildren("row"))
			sb.append(((Element) o).getChildText("CPU")).append(' ');
		assertEquals("N/A N/A 1 2 3 4", sb.toString().trim());
	}
}
