package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base for elements that hold child objects. The objects Vector is the live list. elements is an
 * array snapshot that only prepareElements refreshes, so it is stale after any add until the next
 * refresh.
 */
public abstract class HTMLContainer extends HTMLObject {
	// instance variables
	/**
	* Internal representation of the HTML elements contained in the
	* HTMLObject.
	*/
	protected HTMLObject[] elements;

	// housekeeping variables
	/**
	* The Vector that stores the elements.
	*/
	protected Vector objects;

	/**
	* Constructor.
	*/
	public HTMLContainer() {
		elements = null;
		objects = new Vector();
	}

	/**
	* Remove all elements from the container.
	*/
	public void removeAllComponents() {
		elements = null;
		objects = new Vector();
	}

	/**
	* Add a text object to the Container.
	*
	* @param	text		(String)
	*/
	public void add(String text) {
		add(HTMLText.getHTMLText(text));
	}

	/**
	 * Accessor of the elements array of HTMLObjects.
	 *
	   * @return	the elements array
	 */
	public HTMLObject[] getElements() {
		// Rebuilt on every call so it includes children added since the last call. Returns null
		// when there are none.
		prepareElements();              // fill the array
		return elements;
	}

	/**
	* Add an array of Text to the Container.
	*
	* @param	texts
	*/
	public void add(String texts[]) {
		add(HTMLText.getHTMLTexts(texts));
	}

	/**
	* Add an individual object to the Container.
	* @param	object
	*/
	public void add(HTMLObject object) {
		// Null children are dropped, so add(String) with null text adds nothing.
		if (object != null) {
			objects.addElement(object);
		}
	}

	/**
	* Add an array of Objects to the Container.
	*
	* @param	elements
	*/
	public void add(HTMLObject elements[]) {
		if (elements != null) {
			for (int i = 0; i < elements.length; i++) {
				add(elements[i]);
			}
		}
	}

	/**
	* This method accepts a SQL statement and returns a populated array.
	*
	* @param	    sql		(String) a SQL statement to use to populate the array
	* @param      dbCon	the sql connection to use
	* @return	a populated array otherwise null
	*/
	protected String[] getData(String sql, Connection dbCon) {

		// Reads only the first column of each row. Returns null both when the query fails and when
		// it returns no rows.
		PreparedStatement stmt = null;
		ResultSet results = null;
		Vector resultVector = null;
		String resultValues[];
		String resultString;
		int i = 0;
		boolean success = true;

		try {
			stmt = dbCon.prepareStatement(sql);
			results = stmt.executeQuery();
			resultVector = new Vector();
			while (results.next()) {
				resultString = results.getString(1);
				resultVector.addElement(resultString);
			}
		}
		catch (Exception e) {
			success = false;
		}
		finally {
			try {
				if (results != null) results.close();
				if (stmt != null) stmt.close();
			}
			catch (Exception e) {
			}
		}

		if ( (!success) || (resultVector.size() == 0) )
			return null;

		resultValues = new String[resultVector.size()];

		// populate the array resultValues from the vector
		i = 0;
		for (Enumeration enumer = resultVector.elements(); enumer.hasMoreElements();) {
			resultValues[i++] = (String) enumer.nextElement();
		}

		return resultValues;
	}

	/**
	 * Attempts to return a value first element in the objects vector.
	 *
	 */
	public String getValue() {
		// Uses the first child's toString. For HTMLText that is the link text or the first word,
		// not the full text.
		if (objects == null || objects.isEmpty()) {
			return null;
		}
		else {
			Object tempObj = objects.firstElement();
			if (tempObj == null) {
				return null;
			}
			else {
				return tempObj.toString();
			}
		}
	}

	/**
	* Convert the Vector, which contains the HTMLObjects to an array.
	*
	*/
	protected void prepareElements() {
	    // An empty container leaves elements null rather than an empty array, so callers must test
	    // canDisplay or null before looping.
	    if (objects != null && objects.size() > 0) {
	        int i = 0;
	        elements = new HTMLObject[objects.size()];
	        for (Enumeration enumer = objects.elements(); enumer.hasMoreElements();) {
	            elements[i++] = (HTMLObject) enumer.nextElement();
	        }
	    } else {
	        elements = null;
	    }
	}

	/**
	* This method must be provided by the subclass
	*/
	public abstract void display(PrintWriter out);
}
