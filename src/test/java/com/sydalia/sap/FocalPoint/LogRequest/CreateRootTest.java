package com.sydalia.sap.FocalPoint.LogRequest;

import static org.junit.Assert.assertEquals;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;
import org.junit.Test;

import com.sydalia.sap.FocalPoint.DataHandlers.QueryInfo;
import com.sydalia.sap.FocalPoint.DataHandlers.ReqInfo;

public class CreateRootTest {

	private static Element query(String key) {
		return new Element("query").setAttribute("key", key)
				.addContent(new Element("select")).addContent(new Element("source"));
	}

	@Test
	public void eachQueryOfAGroupGetsItsSectionsUnderTheQueryNode() throws Exception {
		Element relation = new Element("relation").setAttribute("op", "union")
				.addContent(query("first")).addContent(query("second"));
		QueryInfo twoItems = new QueryInfo();
		twoItems.parseFromXML(new Element("request").addContent(relation));
		ReqInfo request = new ReqInfo();
		request.addQuery(twoItems);

		CreateRoot tree = new CreateRoot();
		tree.logRequest("request", request);

		DefaultMutableTreeNode requestNode = (DefaultMutableTreeNode) tree.getRoot().getChildAt(0);
		DefaultMutableTreeNode queryNode = (DefaultMutableTreeNode) requestNode.getChildAt(0);
		assertEquals("Query #1", queryNode.toString());
		// Select, From, Where, Having, Group By and Order By, once for each of the two queries
		assertEquals(12, queryNode.getChildCount());
		assertEquals("Select", queryNode.getChildAt(6).toString());
		assertEquals("Order By", queryNode.getChildAt(11).toString());
	}
}
