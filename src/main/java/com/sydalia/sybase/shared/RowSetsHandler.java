package com.sydalia.sybase.shared;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This Class is handeling the returned rowset of i3 request.
 * 
 */
public class RowSetsHandler {
	private Document rowSets = null;

	public RowSetsHandler(Document xml){
		this.rowSets = xml;
	}
	public List getRowSets(){		
		return rowSets.getRootElement().getChildren("rowset");
	}
	/**
	 * The rowset index counts only "rowset" children of the root. An index out of range throws
	 * IndexOutOfBoundsException.
	 */
	public List getRows(int rowSetNum){
		List rows = null;

		Element rowSet = (Element)(getRowSets().get(rowSetNum));	    
		rows = rowSet.getChildren("row");
		// An empty rowset is accepted only when it carries an error element with code "0", in
		// which case an empty list is returned.
		if (rows.size() == 0){ //no rows - check for error
			List err = rowSet.getChildren("error");
			// If the error list is empty, get(0) throws IndexOutOfBoundsException before the null
			// branch below can be reached.
			Element error = (Element) err.get(0);
			// A missing "code" child makes getChildText return null, and the equals call then
			// throws NullPointerException.
			if ((error != null) && (error.getChildText("code").equals("0"))){//no rows , no error 
				rows = new ArrayList();
			}else if (error == null){ //no error element exists
				throw new IndepthSybaseException("Could not find error element");
			}else //error is returned
				throw new IndepthSybaseException("Returned error code is "+error.getChildText("code") + " with desc : "+ error.getChildText("description"));
		}

		return rows;
	}
	public Element getRow(int rowSetNum,int rowNum){
		return (Element)getRows(rowSetNum).get(rowNum);
	}
}
