package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base for named form controls. Display values are the labels users see, and parameter values are
 * what gets submitted. The two arrays are matched by index, so element i of each describes the
 * same choice.
 */
public abstract class HTMLComponent extends HTMLObject {
	// instance variables
	/**
	* Internal representation of the name of this HTMLComponent.
	*/
	protected String name;

	/**
	 * The Css Class to use on the object.
	 */
	protected String cssClass;

	/**
	* Internal representation of the values of the HTMLElements.  These
	* values are not displayed directly; they are used to access information
	* specified by users.  For example, if the component is a pull down menu
	* that displays values in months (i.e., 'January', 'February, 'March',
	* etc.), the values of the displayValues would be 1, 2, 3, etc.  When
	* a user selects to display 'March', the value of the choice box would
	* be 3.
	*/
	protected String[] parameterValues = null;

	/**
	* Internal representation of the value to be displayed in the HTMLElements.
	*/
	protected String[] displayValues = null;

	/**
	* Internal representation of the selected choies.  This variable is used to
	* hold the value of the user selected item in a choice box.
	*/
	protected String selected;

	/**
	* Internal representation of the background color of the data displayed.
	*/
	protected String bgColor;

	/**
	* Internal representation of the foreground color of the data displayed.
	*/
	protected String fgColor;

	// font variables
	/**
	* Internal representation of the font of the data displayed.
	*/
	protected String font;

	/**
	* Internal representation of the font size of the data displayed.
	*/
	protected int fontSize;

	/**
	* Constructor
	*/
	public HTMLComponent() {
		bgColor = fgColor = null;
		parameterValues = displayValues = null;
		selected = font = null;
		fontSize = 0;
		name = null;
	}

	/**
	* Constructor
	*/
	public HTMLComponent(String componentName) {
		this();
		name = componentName;
	}

	/**
	 * Get the current Css Class to use with this object.
	 * @return The CSS Class this object will use.
	 */
	public String getCssClass() {
		return this.cssClass;
	}

	/**
	 * Set the current Css Class to use with this object.
	 * @param cssClass the Css Class this object will use
	 */
	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	/**
	* Set the name of the HTMLComponent.
	*
	* @param	(String) name of HTMLComponent
	*/
	public void setName(String componentName) {
		name = componentName;
	}

	/**
	* Return the name of the HTMLComponent.
	*
	* @return	(String) name of the HTMLComponent
	*/
	public String getName() {
		return name;
	}

	/**
	* Set the foreground color.
	* <br>
	* Examples of valid colors:
	* <ul>
	* <li>#ff0000
	* <li>white
	* <li>black
	* </ul>
	* Note that #ff000 is the hexidecimal notation of an rgb color and that
	* the colors are case sensitive.
	*
	* @param	(String) color of the foreground
	*/
	public void setFgColor(String color) {
		fgColor = color;
	}

	/**
	* Return the foreground color.
	*
	* @return	(String) - color of the foreground
	*/
	public String getFgColor() {
		return fgColor;
	}

	/**
	* Set the Background color.
	* <br>
	* Examples of valid colors:
	* <ul>
	* <li>#ff0000
	* <li>white
	* <li>black
	* </ul>
	* Note that #ff000 is the hexidecimal notation of an rgb color and that
	* the colors are case sensitive.
	*
	* @param	(String) color of the background
	*/
	public void setBgColor(String color) {
		bgColor = color;
	}

	/**
	* Return the background color.
	*
	* @return	(String) - color of the background
	*/
	public String getBgColor() {
		return bgColor;
	}

	/**
	* Set the font.
	* <br>
	* Examples:
	* <ul>
	* <li>Courier</li>
	* <li>Arial</li>
	* <li>Helvetica</li>
	* </ul>
	*
	* @param	(String) font face
	*/
	public void setFont(String face) {
		font = face;
	}

	/**
	* Return the font.
	*
	* @return	(String) - font face
	*/
	public String getFont() {
		return font;
	}

	/**
	* Set the size of the font.
	*
	* Sizes can be set between 1 and 7 or +/-1 to 6 (i.e., +1, -2, +6).
	*
	* @param	(int) size of the font, 0 for none
	*/
	public void setFontSize(int size) {
		fontSize = size;
	}

	/**
	* Return the size of the font.
	*
	* @return	(int) - size of the font
	*/
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * Set the selected value of the component.
	 *
	 * @param	value the selected value
	 */
	public void setSelected(String value) {
		selected = value;
	}

	/**
	 * Return the selected value of the component.
	 *
	 * @return	the selected value
	 */
	public String getSelected() {
		return selected;
	}

	/**
	 * Check to see if we need to specify font, color, etc options.
	 *
	 * @return	boolean
	 */
	protected boolean fontOptionsDefined() {
		// Any one of these being set means a wrapping font tag is needed. A font size of 0 stands
		// for no size. The background colour counts too, so setting it alone also triggers the
		// tag.
		if ( font != null )
			return true;
		if ( fontSize != 0 )
			return true;
		if ( fgColor != null )
			return true;
		if ( bgColor != null )
			return true;
		return false;
	}

	/**
	 * Check to see if the component can be displayed.
	 *
	 * @return	boolean
	 */
	protected boolean canDisplay() {
		// A component renders only when it has a name and at least one display value. Extra
		// parameter values are allowed and ignored. Fewer parameter values than display values is
		// refused, so subclasses may index parameterValues by any display index.
		if ( name == null )
			return false;
		if ( (displayValues == null) || (parameterValues == null) )
			return false;
		// do we have more values than names?
		if ( parameterValues.length < displayValues.length )
			return false;
		if ( displayValues.length == 0 )
			return false;
		return true;
	}

	/**
	 * This method accepts a SQL statement and returns a populated array.
	 *
	 * @param	     sql		a SQL statement to use to populate the array
	 * @param     dbCon	the sql connection to use
	 * @return	a populated array otherwise null
	 */
	protected String[] getData(String sql, Connection dbCon) {

		// Runs the query and collects column 1 of each row, in row order. A failed query and an
		// empty result both return null, so callers cannot tell them apart. Exceptions are
		// swallowed.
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
			// The result set is closed before its statement. Close failures are ignored so they do
			// not change the result.
			try {
				if (results != null) results.close();
				if (stmt != null) stmt.close();
			}
			catch (Exception e) {
			}
		}

		// resultVector is still null when prepareStatement or executeQuery throws. The success
		// test comes first and short-circuits before size() is read.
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
	* Set the values associated with the HTMLElements using an array.
	*
	* @param	(String[]) data
	*/
	public void setParameterValues(String[] data) {
		parameterValues = data;
	}

	/**
	* Set the values associated with the HTMLElements using an value.
	*
	* @param	(String) data
	*/
	public void setParameterValue(String data) {
		// Wraps a single value as a one-element array, so a lone value still passes the length
		// checks in canDisplay.
		String tempValues[] = new String[1];
		tempValues[0] = data;
		setParameterValues(tempValues);
	}

	/**
	* Set the values associated with the HTMLElements using the results of a
 	* SQL query.
	* @param	sql		the SQL
	* @param	dbCon		the sql connection
	*/
	public void setParameterValues(String sql, Connection dbCon) {
		// A failed or empty query leaves parameterValues null, which makes canDisplay false.
		parameterValues = getData(sql, dbCon);
	}

	/**
	* Get the values associated with the HTMLElements.
	* @return	(String[]) data, may be null
	*/
	public String[] getParameterValues() {
		return parameterValues;
	}

	/**
	* Set the values to be displayed using an array.
	* @param	(String[]) data
	*/
	public void setDisplayValues(String[] data) {
		displayValues = data;
	}

	/**
	* Set the values to be displayed using a value.
	*
	* @param	(String) data
	*/
	public void setDisplayValue(String data) {
		String tempValues[] = new String[1];
		tempValues[0] = data;
		setDisplayValues(tempValues);
	}

	/**
	* Set the values to be displayed using the results of a SQL query.
	*
	* @param	sql		the SQL
	* @param	dbCon		the sql connection
	*/
	public void setDisplayValues(String sql, Connection dbCon) {
		displayValues = getData(sql, dbCon);
	}

	/**
	* Return the values to be displayed.
	*
	* @return	(String[]) data
	*/
	public String[] getDisplayValues() {
		return displayValues;
	}

	// convenience methods
	// add with one argument
	/**
	* Convenience method to add data.
	*
	* @param	(String[]) data to be added
	*/
	public void add(String[] data) {
		// Labels and values are the same array, so each option submits its own label.
		setDisplayValues(data);
		setParameterValues(data);
	}

	/**
	* Convenience method to add data.
	*
	* @param	(String[]) data to be added
	*/
	public void add(String[] data, String selected) {
		setDisplayValues(data);
		setParameterValues(data);
		setSelected(selected);
	}

	/**
	* Convenience method to add data using a SQL statement.
	*
	* @param	sql
	* @param	dbCon
	*/
	public void add(String sql, Connection dbCon) {
		// One query feeds both sides, and the parameter values become the very same array. The
		// order matters: the display values must be loaded before they are copied across.
		setDisplayValues(sql, dbCon);
		setParameterValues(getDisplayValues());
	}

	/**
	* Convenience method to add data using a SQL statement.
	*
	* @param	sql
	* @param	dbCon
	*/
	public void add(String sql, Connection dbCon, String selected) {
		setDisplayValues(sql, dbCon);
		setParameterValues(getDisplayValues());
		setSelected(selected);
	}

	// add with two arguments
	/**
	* Convenience method to add data using 2 arrays.
	*
	* @param	(String[]) displayData to be added
	* @param	(String[]) parameterData to be added
	*/
	public void add(String[] displayData, String[] parameterData) {
		setDisplayValues(displayData);
		setParameterValues(parameterData);
	}

	/**
	* Convenience method to add data using 2 arrays.
	*
	* @param	(String[]) displayData to be added
	* @param	(String[]) parameterData to be added
	*/
	public void add(String[] displayData, String[] parameterData, String selected) {
		setDisplayValues(displayData);
		setParameterValues(parameterData);
		setSelected(selected);
	}

	/**
	* Convenience method to add data using SQL.
	*
	* @param	displaySql sql to use to generate data for displayValues
	* @param	parameterSql sql to use to generate data for parameterValues
	* @param	dbCon a connection
	*/
	public void add(String displaySql, String parameterSql, Connection dbCon) {
		// These are two independent queries. If the parameter query returns fewer rows than the
		// display query, canDisplay refuses to render.
		setDisplayValues(displaySql, dbCon);
		setParameterValues(parameterSql, dbCon);
	}

	/**
	* Convenience method to add data using SQL.
	*
	* @param	displaySql sql to use to generate data for displayValues
	* @param	parameterSql sql to use to generate data for parameterValues
	* @param	dbCon a connection
	*/
	public void add(String displaySql, String parameterSql, Connection dbCon, String selected) {
		setDisplayValues(displaySql, dbCon);
		setParameterValues(parameterSql, dbCon);
		setSelected(selected);
	}

	/**
	* Convenience method to add data using SQL or an array.
	*
	* @param	displaySql sql to use to generate data for displayValues
	* @param	parameterData to be used for parameterValues
	* @param	dbCon a connection
	*/
	public void add(String displaySql, String[] parameterData, Connection dbCon) {
		setDisplayValues(displaySql, dbCon);
		setParameterValues(parameterData);
	}

	/**
	* Convenience method to add data using SQL or an array.
	*
	* @param	displaySql sql to use to generate data for displayValues
	* @param	parameterData to be used for parameterValues
	* @param	dbCon a connection
	*/
	public void add(String displaySql, String[] parameterData, Connection dbCon, String selected) {
		setDisplayValues(displaySql, dbCon);
		setParameterValues(parameterData);
		setSelected(selected);
	}

	/**
	* Convenience method to add data using SQL or an array.
	*
	* @param	displayData to be used for displayValues
	* @param	parameterSql sql to use to generate data for parameterValues
	* @param	dbCon a connection
	*/
	public void add(String[] displayData, String parameterSql, Connection dbCon) {
		setDisplayValues(displayData);
		setParameterValues(parameterSql, dbCon);
	}

	/**
	* Convenience method to add data using SQL or an array.
	*
	* @param	displayData to be used for displayValues
	* @param	parameterSql sql to use to generate data for parameterValues
	* @param	dbCon a connection
	*/
	public void add(String[] displayData, String parameterSql, Connection dbCon, String selected) {
		setDisplayValues(displayData);
		setParameterValues(parameterSql, dbCon);
		setSelected(selected);
	}

	/**
	 * Convenience method to add a range of numbers.
	 *
	 * @param	startNum		int
	 * @param	endNum		int
	 */
	public void add(int startNum, int endNum) {
		String[] options;
		// Both ends are inclusive: add(3, 5) gives {"3", "4", "5"}. An endNum equal to startNum -
		// 1 gives an empty array, which canDisplay rejects. Anything lower makes the size
		// negative, and the array creation throws NegativeArraySizeException.
		int numOptions = endNum - startNum + 1;

		options = new String[numOptions];
		for (int i = startNum; i <= endNum; i++) {
			options[i-startNum] = String.valueOf(i);
		}
		add(options);
	}

	/**
	 * Convenience method to add a range of numbers.
	 *
	 * @param	startNum		int
	 * @param	endNum		int
	 */
	public void add(int startNum, int endNum, int selected) {
		String[] options;
		int numOptions = endNum - startNum + 1;

		options = new String[numOptions];
		for (int i = startNum; i <= endNum; i++) {
			options[i-startNum] = String.valueOf(i);
		}
		add(options);
		// The number is converted to the same text form as the options so the string comparison
		// against values can match.
		setSelected(String.valueOf(selected));
	}

	/**
	 * Display the component.
	 *
	 * @param	    out IO stream
	 */
	public abstract void display(PrintWriter out);
}
