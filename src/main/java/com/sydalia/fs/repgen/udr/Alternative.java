package com.sydalia.fs.repgen.udr;

import java.util.ArrayList;

import org.jdom.Element;

public class Alternative
{
	private String select;
	
	private Table table;
	
	private String condition;
	
	private Dependency dependency;

	private ArrayList<String> otherTables = new ArrayList<String>();
	/**
	 * Construct Alternative object described by XML element alt
	 * @param alt - XML element describing Alternative object
	 * @throws IllegalArgumentException if alternative refers to non-existent table
	 */
	public Alternative(Element alt, String techCode)
	{
		select = alt.getAttributeValue(Constants.selectAttr);
		
		String tableStr = alt.getAttributeValue(Constants.tableAttr);
		// An empty table attribute is treated as absent and leaves table null.
		if (tableStr != null && tableStr.length() != 0)
		{
			table = Table.getTable(tableStr, techCode);
			if (table == null)
				throw new IllegalArgumentException("Table with name " + tableStr + " is undefined");
		}
		
		String otherTablesStr = alt.getAttributeValue(Constants.otherTablesAttr);
		if (otherTablesStr != null)
		{
			// The list is split on single whitespace, tab, newline or comma characters, so
			// consecutive delimiters yield empty names in the list.
			String[] otherTablesStrArr = otherTablesStr.split(Constants.listDelimiters);
			for(int i = 0; i < otherTablesStrArr.length; i++)
			{
			        otherTables.add(otherTablesStrArr[i]);
			}
		}
		condition = alt.getTextTrim();
		// Blank element text is stored as null so that callers can test for a missing condition.
		if (condition.length() == 0)
			condition = null;
		
		//retrieve dependency definition (if any)
		String dependRef = alt.getAttributeValue(Constants.dependencyAttr);
		if (dependRef != null)
			dependency = Dependency.getDependency(dependRef);
	}
	
	//Check if this alternative can be chosen in context of the user selection
	public boolean canBeSelected(UserSelection subreport)
	{
		// An alternative without a dependency can always be selected.
		if (dependency == null)
			return true;
		return dependency.isTrue(subreport);
	}

	/** Returns select statement for this alternative **/
	public String getSelectField()
	{
		return select;
	}

	/** Returns table definition for this alternative **/
	public Table getTable()
	{
		return table;
	}

	/** Return WHERE clause condition (excluding "WHERE" keyword) **/
	public String getCondition()
	{
		return condition;
	}

	/** Return list of tables that should be in JOIN (empty list if none) **/
	public ArrayList<String> getOtherTables()
	{
		return otherTables;
	}

	/** Returns description of dependency conditions **/
	public String getDependency()
	{
		// Throws NullPointerException when no dependency was defined.
		return dependency.getConditionsMsg();
	}
}
