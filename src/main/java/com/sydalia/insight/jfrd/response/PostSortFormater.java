package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.request.OrderByClause;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class PostSortFormater extends BasicResponseFormater {
	public void format() throws InsightException {
		//Sort all the rows according to the postSortByClause
		List rows = new ArrayList();
		// Rows are detached from the response while collected, so they can be sorted and re-added
		// without belonging to two parents.
		Iterator it = context.pwResponse.getChildren("row").iterator();
		while (it.hasNext()) {
			Element rowElm = (Element) it.next();
			it.remove();
			rows.add(rowElm);
		}
		Collections.sort(rows, new Comparator() {
				public int compare(Object o1, Object o2) throws ClassCastException {
					Element rowElm1 = (Element)o1;
					Element rowElm2 = (Element)o2;
					// Each sort key is tried in order, and a later key is consulted only when the
					// earlier ones tie.
					Iterator it = context.guiQuery.getQuery().getPostOrderClause().iterator();
					while (it.hasNext()) {
						OrderByClause obc = (OrderByClause) it.next();
						//extract the order clause parameters
						String colName = obc.getColumn();
						boolean isNumericOrder = obc.isNumericOrder();
						// Any mode other than "ASC" sorts descending.
						int isAscending = ((obc.getMod().equals("ASC"))?1:-1);
						String val1 = rowElm1.getChildText(colName);
						String val2 = rowElm2.getChildText(colName);
						if ((val1 == null) && (val2 == null))
							return 0;
						if (("".equals(val1)) && ("".equals(val2)))
							return 0;
						// A missing or empty value sorts before real values in ascending order and
						// after them in descending order.
						if ((val1 == null) || val1.equals("")) {
							return isAscending * -1;
						}
						else if ((val2 == null) || val2.equals("")) {
							return isAscending;
						}
						//In case the two rows have diffrent values, the order of the return values is the only thing that counts
						if (isNumericOrder) {
							// Numeric keys must parse as doubles, or sorting throws
							// NumberFormatException.
							double dval1 = Double.parseDouble(val1);
							double dval2 = Double.parseDouble(val2);
							if (dval1 != dval2) {
								return (((dval1 - dval2) > 0) ? isAscending : (isAscending * -1));
							}
						}
						else {
							if (!val1.equals(val2)) {
								// Text keys compare by String.compareTo, so case and digits order
								// lexically, e.g. "10" before "9".
								return (val1.compareTo(val2) * isAscending);
							}
						}
					}
					return 0;
				}
		});
		//Herr we need to make sure we are return the "ALL" line at the first place (if there is one)
		context.pwResponse.removeChildren("row");
		Iterator rowIter = rows.iterator();
		Element allInstances = null;
		// Only the first row whose TREE_NODE_INSTANCE_NAME is exactly "All" is moved to the top,
		// and the rest keep their sorted order.
		while (rowIter.hasNext()) {
			Element rowElm =(Element) rowIter.next();
			allInstances = rowElm.getChild("TREE_NODE_INSTANCE_NAME");
			if (allInstances == null) continue;
			String textVal = allInstances.getText();
			if ("All".equals(textVal)) {
				rowIter.remove();
				rows.add(0, rowElm);
				break;
			}
		}
		//Load the extracted rows to the JDOM pw response
		context.pwResponse.addContent(rows);
	}
}
