package com.sydalia.sap.FocalPoint.DataHandlers;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.junit.Test;

public class FilterFormatterTest {

	private static Element row(int rownum, String value) {
		Element row = new Element("row").setAttribute("rownum", String.valueOf(rownum));
		row.addContent(new Element("CPU").setAttribute("type", "3").setText(value));
		return row;
	}

	@Test
	public void rowsKeptAfterARemovedRowAreNumberedOnFromTheRowsKeptBeforeIt() throws Exception {
		Element rowset = new Element("rowset").addContent(row(1, "5")).addContent(row(2, "1")).addContent(row(3, "7"));
		ConditionInfo cpuAboveTwo = new ConditionInfo();
		cpuAboveTwo.setOperation("gt");
		cpuAboveTwo.setLeftOperand(new OperandInfo());
		cpuAboveTwo.getLeftOperand().setLogName("CPU");
		cpuAboveTwo.setRightOperand(new OperandInfo());
		cpuAboveTwo.getRightOperand().setPhyName("2");
		ArrayList<ConditionInfo> where = new ArrayList<ConditionInfo>();
		where.add(cpuAboveTwo);

		FilterFormatter.execute(rowset, where, new int[] {3});

		List<?> rows = rowset.getChildren("row");
		assertEquals(2, rows.size());
		assertEquals("1", ((Element) rows.get(0)).getAttributeValue("rownum"));
		assertEquals("2", ((Element) rows.get(1)).getAttributeValue("rownum"));
		assertEquals("7", ((Element) rows.get(1)).getChildText("CPU"));
	}
}
