package com.sydalia.sap.FocalPoint.LogRequest;

import static org.junit.Assert.assertEquals;

import javax.swing.JTable;

import org.jdom.Element;
import org.junit.Test;

import com.sydalia.sap.FocalPoint.DataHandlers.QueryInfo;
import com.sydalia.sap.FocalPoint.DataHandlers.ReqInfo;

public class CreateTableTest {

	@Test
	public void aCellShowsItsText() {
		Element rowset = new Element("rowset").addContent(
				new Element("row").setAttribute("rownum", "1").addContent(new Element("CPU").setText("5")));
		QueryInfo query = new QueryInfo();
		query.setResultSet(rowset);
		ReqInfo request = new ReqInfo();
		request.addQuery(query);

		CreateTable tables = new CreateTable();
		tables.logTable("request", request);
		JTable table = tables.getTable()[0];

		// a topic line and a blank line, then the header row and the data row
		assertEquals("CPU", table.getValueAt(2, 1));
		assertEquals("5", table.getValueAt(3, 1));
	}
}
