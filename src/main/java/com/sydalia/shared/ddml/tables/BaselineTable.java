/*
 * Builds the baseline form of a table definition from a JDOM table element, then generates its
 * DDL. The constructor works in a fixed order: it drops OTHER-typed columns, adds three key
 * columns, drops the first DATE column, rebuilds the indexes and then builds up to seven internal
 * views from the final column list. Views and indexes come from factories, and any invalid one
 * clears the inherited valid flag. The DDL methods emit the parent table statements first and then
 * each view's statements. Index names are checked against a static map that all instances share
 * until resetDupIndexNamesMap replaces it.
 */
package com.sydalia.shared.ddml.tables;

import com.sydalia.shared.ddml.DatabaseEntity;
import com.sydalia.shared.ddml.DdmlFileReader;
import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.columns.Column;
import com.sydalia.shared.ddml.columns.ColumnsFactory;
import com.sydalia.shared.ddml.columns.StatisticableColumn;
import com.sydalia.shared.ddml.indexes.Index;
import com.sydalia.shared.ddml.indexes.IndicesFactory;
import com.sydalia.shared.ddml.views.View;
import com.sydalia.shared.ddml.views.ViewsFactory;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Element;

public class BaselineTable extends Table
{
	/**
	 * Pattern that setName installs before the parent validates the name. For example,
	 * "PW_AB12_SALES_B" matches: a four-character group from the first class, a 2 to 20 character
	 * group that also allows underscores, and the "_B" suffix.
	 */
	public static final String baselineTableNameRegExpS= "^(PW)_([A-Z|0-9]{4})_([A-Z|0-9|_]{2,20})_B$";
	/**
	 * Cleared only for ENVIRONMENT tables. It decides whether generateIndexes puts the
	 * _PWII_INSTANCE_ID column first in each index column list.
	 */
	protected boolean useInstanceId = true;

	/**
	 * Filled by the constructor and read by the DDL, drop, upgrade and getSameView methods, so
	 * those must not run on a half-built instance.
	 */
	private ArrayList<View> views = null;
	/**
	 * Static and shared by every BaselineTable. It maps a base index name to how many times that
	 * name has collided, and it keeps its entries until resetDupIndexNamesMap replaces it.
	 */
	public static Map<String,Integer> dupIndexNames = new HashMap<String,Integer>();
	
	public BaselineTable(Element inputTable, String originalTableName)
	{
		super(inputTable);
		
		// The "type" attribute is required: JDOM returns null for a missing attribute, and calling
		// equals on it would throw.
		if (inputTable.getAttributeValue("type").equals("ENVIRONMENT")) 
		{
			this.useInstanceId = false; // env.
		}
		
		// A "baseline" child element must exist, since getChild returns null when it is absent.
		setOracleStorageClause(inputTable.getChild("baseline").getAttributeValue("oracle-storage-clause"));
		setOracleAdditionalClause(inputTable.getChild("baseline").getAttributeValue("oracle-additional-clause"));
		
		//Remove the OTHER columns...
		removeOtherColumns();

		// The key columns are added after removeOtherColumns because addColumnElement tags them as
		// OTHER, so running the removal afterwards would strip them again. A failure is only
		// logged, and construction goes on without the missing columns.
		try {
			//we need to add the columns ###BaseName###_PWBL_BASELINE_ID, ###BaseName###_DAY and ###BaseName###_DAY_TYPE
			addColumnElement(m_shortcut+"_PWBL_BASELINE_ID","INTEGER","9","FALSE");
			addColumnElement(m_shortcut+"_DAY","INTEGER","9","FALSE");
			addColumnElement(m_shortcut+"_DAY_TYPE","VARCHAR","1","FALSE");
		} catch (PssInternalException e) {
			DdmlLogger.println("Exception:"+e.toString());
			e.printStackTrace();
		} 
		
		//we need to remove the timestamp column
		removeTimestampColumn();

		//Remove the indexes created of the 'identifier' columns because we don't need them here.
		
		
		m_indices.clear();
		// Runs after every column change so the indexes match the final column list. The clear
		// just before it discards whatever indexes the parent built.
		generateIndexes();
		
		//add views statements
		views = new ArrayList<View>();
		// Each view name is the table name plus one letter, shortened by fixViewName. Each view
		// copies m_columns as it stands at this point.
		addHourlyView(fixViewName(m_name + "H"));
		addHourlyGroupView(fixViewName(m_name + "G"));		
		addDaylyView(fixViewName(m_name + "D"));
		addWeeklyView(fixViewName(m_name + "W"));
		addMonthlyView(fixViewName(m_name + "M"));
		addQuarterlyView(fixViewName(m_name + "Q"));
		// The timeslice view is added only when the name passed in ends in T or S.
		if(originalTableName.endsWith("T") || originalTableName.endsWith("S")) {
			addTimesliceView(fixViewName(m_name + "T"));
		}
	}
	
	// Also accepts the "filterable" attribute
	@Override
	protected List<String> getValidAttributesNames() {
		// Adds "filterable" directly to the list the parent returns, rather than to a copy.
		List<String> addValidAttribute = super.getValidAttributesNames(); 
		addValidAttribute.add("filterable");
		return addValidAttribute;
	}

	
	
	/**
	 * Removes only the first column whose statistic type is DATE, then stops. The cast requires
	 * every column to be a StatisticableColumn, or a ClassCastException is thrown.
	 */
	protected void removeTimestampColumn() {
		for(int i=0; i<m_columns.size(); i++)
		{
			StatisticableColumn c = (StatisticableColumn)m_columns.get(i);
			if(c.getType().equals("DATE"))
			{
				m_columns.remove(i);
				break;
			}
		}
	}
	
	protected void removeOtherColumns() {
		//Remove the OTHER columns...
		for(int i=0; i<m_columns.size(); i++)
		{
			StatisticableColumn c = (StatisticableColumn)m_columns.get(i);
			if(c.getType().equals("OTHER")) {
				m_columns.remove(i);
				// Steps back because remove shifts the next column into slot i. For example, with
				// OTHER columns at 3 and 4, the second one moves to 3 and is checked again.
				i--;
			}
		}
	}
	
	
	/**
	 *
	 * This method is called to remove all default values
	 */
	protected void removeDefaultValues() {
		// Clears the default of every column except those whose data type is TIMESTAMP.
		for (int i = 0; i < this.m_columns.size(); i++) {
			Column c = this.m_columns.get(i);
			if (!c.getDataType().equals("TIMESTAMP")) {
				c.setDefault(null);
			}
		}
	}
	
	
	// if additional view is needed
	protected void addTimesliceView(String name) {
		Element view = new Element("view-definition");
		view.setAttribute("name",name);
		
		StringBuilder view_header = new StringBuilder();
		
		for(int i=0; i<m_columns.size(); i++) 
		{
			StatisticableColumn c = (StatisticableColumn)m_columns.get(i);
			view_header.append(c.getName()).append(" ");
		}
		
		// The view column list is space-separated and follows m_columns order, so it lines up
		// one-to-one with the select items built below.
		view.setAttribute("view-columns",view_header.toString());
		
		StringBuilder select_header = new StringBuilder("SELECT ");
		for(int i=0; i<m_columns.size(); i++)
		{
			if (i>0)
	        {
	        	select_header.append(",\n");
	        }
			
			StatisticableColumn c = (StatisticableColumn)m_columns.get(i);
			String type = c.getType();
			String colName = c.getName();
			// Each SUM column except the minutes-count column itself is divided by that count,
			// cast to float, over 15. With shortcut AB and column X this gives "X/ ({pss
			// cast(float,AB_MINUTES_COUNT_SUM )}/15)". Every other column passes through
			// unchanged.
			if (type.equals("SUM") && !colName.equals(m_shortcut + "_MINUTES_COUNT_SUM")) { 
				select_header.append(colName).append("/").
				append(" ({pss cast(float,").append(m_shortcut).append("_MINUTES_COUNT_SUM )}/15)"); 
			}
			else
				select_header.append(colName).append(" ");
		}
		
		select_header.append(" FROM ").append(m_name).append(" ");
		view.setAttribute("as-query",select_header.toString());
		view.setAttribute("type","INTERNAL");
		
		addView(view);
	}
	
	protected void addHourlyView(String name)
	{
		Element view = new Element("view-definition");
		view.setAttribute("name",name);
		
		StringBuilder view_header = new StringBuilder();
		
		for(int i=0; i<m_columns.size(); i++) 
		{
			StatisticableColumn c = (StatisticableColumn)m_columns.get(i);
			view_header.append(c.getName()).append(" ");
		}
		
		view.setAttribute("view-columns",view_header.toString());
		
		StringBuilder select_header = new StringBuilder("SELECT ");
		for(int i = 0; i < m_columns.size(); i++)
		{
			if (i>0)
	        {
	        	select_header.append(",\n");
	        }
			
			StatisticableColumn c = (StatisticableColumn)m_columns.get(i);
			String type = c.getType();
			String colName = c.getName();
			// Same scaling as the timeslice view, but the divisor is 60 instead of 15.
			if (type.equals("SUM") && !colName.equals(m_shortcut + "_MINUTES_COUNT_SUM")) { 
				select_header.append(colName).append("/").
				append(" ({pss cast(float,").append(m_shortcut).append("_MINUTES_COUNT_SUM)} /60)"); 
			}
			else
				select_header.append(colName).append(" ");
		}
		
		select_header.append(" FROM ").append(m_name).append(" ");
		view.setAttribute("as-query",select_header.toString());
		view.setAttribute("type","INTERNAL");
			
		addView(view);
	}

	protected void addHourlyGroupView(String name) {
		Element view = new Element("view-definition");
		view.setAttribute("name",name);
		
		StringBuilder view_header = new StringBuilder();
		
		for(int i=0; i<m_columns.size(); i++) 
		{
			StatisticableColumn c = (StatisticableColumn)m_columns.get(i);
			view_header.append(c.getName()).append(" ");
		}
		
		view.setAttribute("view-columns",view_header.toString());
		
		StringBuilder select_header = new StringBuilder("SELECT ");
		for(int i=0; i<m_columns.size(); i++)
		{
			if (i>0)
	        {
	        	select_header.append(",\n");
	        }
			
			StatisticableColumn c = (StatisticableColumn)m_columns.get(i);
			String type = c.getType();
			String colName = c.getName();
			// Same scaling again, with a divisor of 240.
			if (type.equals("SUM") && !colName.equals(m_shortcut + "_MINUTES_COUNT_SUM")) { 
				select_header.append(colName).append("/").
				append(" ({pss cast(float,").append(m_shortcut).append("_MINUTES_COUNT_SUM)} /240)"); 
			}
			else
				select_header.append(colName).append(" ");
		}
		
		select_header.append(" FROM ").append(m_name).append(" ");
		view.setAttribute("as-query",select_header.toString());
		view.setAttribute("type","INTERNAL");
		
		addView(view);
	}
	
	protected void addDaylyView(String name)
	{
		Element view = new Element("view-definition");
		view.setAttribute("name",name);
		
		StringBuilder view_header = new StringBuilder();
		StringBuilder select_header = new StringBuilder("SELECT ");
		
		// Every column is copied unchanged, with no scaling or grouping.
		for(int i=0; i<m_columns.size(); i++)
		{
			if (i>0)
	        {
	        	select_header.append(",\n");
	        }
			
			StatisticableColumn c = (StatisticableColumn)m_columns.get(i);
			view_header.append(c.getName()).append(" ");
			
			select_header.append(c.getName()).append(" ");
		}
		
		view.setAttribute("view-columns",view_header.toString());
		select_header.append(" FROM ").append(m_name).append(" ");
		view.setAttribute("as-query",select_header.toString());
		view.setAttribute("type","INTERNAL");
		
		addView(view);
	}

	protected void addWeeklyView(String name)
	{
		Element view = new Element("view-definition");
		view.setAttribute("name",name);
		
		StringBuilder view_header = new StringBuilder();
		StringBuilder select_header = new StringBuilder("SELECT ");
		String group_header = " GROUP BY ";
		boolean group_added = false;
		
		for(int i=0; i<m_columns.size(); i++) 
		{
			StatisticableColumn c = (StatisticableColumn)m_columns.get(i);
			view_header.append(c.getName()).append(" ");
			
			if (i>0)
	        {
	        	select_header.append(",\n");
	        }
			
			String type = c.getType();
			String colName = c.getName();
			
			// The statistic type picks the aggregate. SUM becomes SUM, AVG, CONTINUED and
			// NOT_ENDED become AVG, MIN and MAX keep their own names, and any other type is
			// selected as-is and added to GROUP BY. For example, identifier ID and SUM column V
			// give "SELECT ID ,\nSUM(V)  FROM T  GROUP BY ID ".
			if (type.equals("SUM") && !colName.equals(m_shortcut + "_MINUTES_COUNT_SUM")) {
				select_header.append("SUM(").append(colName).append(") ");
			}
			else if (type.equals("AVG") || type.equals("CONTINUED") || type.equals("NOT_ENDED")) {
				select_header.append("AVG(").append(colName).append(") ");
			}
			else if (type.equals("MIN")) {
				select_header.append("MIN(").append(colName).append(") ");
			}
			else if (type.equals("MAX")) {
				select_header.append("MAX(").append(colName).append(") ");
			}
			else {
				select_header.append(colName).append(" ");
				
				if (group_added) {
					// Commas go between GROUP BY entries only, so the first entry has no comma in
					// front of it.
					group_header = group_header + ",";
				}
				
				group_header = group_header + colName + " ";
				
				group_added = true;
			}		
		}
		
		view.setAttribute("view-columns",view_header.toString());
		
		for (int i = 0; i < m_columns.size(); i++) {
		}
			
		select_header.append(" FROM ").append(m_name).append(" ").append(group_header);
		
		view.setAttribute("as-query",select_header.toString());
		view.setAttribute("type","INTERNAL");
		
		addView(view);
	}
	
	protected void addMonthlyView(String name)
	{
		Element view = new Element("view-definition");
		view.setAttribute("name",name);
		
		StringBuilder view_header = new StringBuilder();
		StringBuilder select_header = new StringBuilder().append("SELECT ");
		StringBuilder group_header = new StringBuilder().append(" GROUP BY ");
		StringBuilder where_clause = new StringBuilder().append(" WHERE ");
		
		boolean group_added = false;
		
		for(int i = 0; i < m_columns.size(); i++)
		{
			StatisticableColumn c = (StatisticableColumn)m_columns.get(i);
			view_header.append(c.getName()).append(" ");
			
			if (i > 0)
	        {
	        	select_header.append(",\n");
	        }
			
			String type = c.getType();
			String colName = c.getName();
			
			if (type.equals("SUM") && !colName.equals(m_shortcut + "_MINUTES_COUNT_SUM")) {
				// Each SUM value is weighted by PWMO_NUMBER from the joined PW_PWMO_MONTHS rows.
				select_header.append("SUM(").append(colName).append("*PWMO_NUMBER) ");
			}
			else if (type.equals("AVG") || type.equals("CONTINUED") || type.equals("NOT_ENDED")) {
				// AVG-like values become a sum weighted by both PWMO_NUMBER and the minutes count
				// divided by 60, not an AVG.
				select_header.append("SUM(").append(colName).append("*PWMO_NUMBER*").append(m_shortcut).append("_MINUTES_COUNT_SUM/60) ");
				
			}
			else if (type.equals("MIN")) {
				select_header.append("MIN(").append(colName).append(") ");
			}
			else if (type.equals("MAX")) {
				select_header.append("MAX(").append(colName).append(") ");
			}
			else {
				select_header.append(colName).append(" ");
				
				if (group_added) {
					group_header.append(",");				
				}
				
				group_header.append(colName).append(" ");
				
				group_added = true;
			}
		}
		
		// The join matches each row's _DAY value to PWMO_WEEKDAY.
		where_clause.append(m_shortcut).append("_DAY = PWMO_WEEKDAY ");
		// _TIMESTAMP is appended after the loop so it matches the date expression that is added
		// last to SELECT. The same expression is also added to GROUP BY so the query can group on
		// it.
		view_header.append(m_shortcut).append("_TIMESTAMP ");
		// The date text is year, month and "-01", for example year 2020 and month 7 give
		// "2020-7-01" before conversion.
		select_header.append(", {pss to_date({pss concat({pss to_char(PWMO_YEAR)},'-', {pss to_char(PWMO_MONTH)} ,'-01')},'YYYY-MM-DD HH24:MI:SS')} ");
		group_header.append(", {pss to_date({pss concat({pss to_char(PWMO_YEAR)},'-', {pss to_char(PWMO_MONTH)} ,'-01')},'YYYY-MM-DD HH24:MI:SS')} ");
		view.setAttribute("view-columns",view_header.toString());
		select_header.append(" FROM ").append(m_name).append(",PW_PWMO_MONTHS ").append(where_clause).append(group_header);
		view.setAttribute("as-query",select_header.toString());
		view.setAttribute("type","INTERNAL");
		
		addView(view);
	}
	
	protected void addQuarterlyView(String name)
	{
		Element view = new Element("view-definition");
		view.setAttribute("name",name);
		
		StringBuilder view_header = new StringBuilder();
		StringBuilder select_header = new StringBuilder().append("SELECT ");
		StringBuilder group_header = new StringBuilder().append(" GROUP BY ");
		String where_clause = " WHERE ";
		
		boolean group_added = false;
		
		for(int i = 0; i < m_columns.size(); i++)
		{
			StatisticableColumn c = (StatisticableColumn)m_columns.get(i);
			view_header.append(c.getName()).append(" ");
			
			if (i > 0)
	        {
	        	select_header.append(",\n");
	        }
			
			String type = c.getType();
			String colName = c.getName();
			
			if (type.equals("SUM") && !colName.equals(m_shortcut + "_MINUTES_COUNT_SUM")) {
				select_header.append("SUM(").append(colName).append("*PWMO_NUMBER) ");
			}
			else if (type.equals("AVG") || type.equals("CONTINUED") || type.equals("NOT_ENDED")) {
				select_header.append("SUM(").append(colName).append("*PWMO_NUMBER*").append(m_shortcut).append("_MINUTES_COUNT_SUM/60").append(") ");
			}
			else if (type.equals("MIN")) {
				select_header.append("MIN(").append(colName).append(") ");
			}
			else if (type.equals("MAX")) {
				select_header.append("MAX(").append(colName).append(") ");
			}
			else {
				select_header.append(colName).append(" ");
				
				if (group_added) {
					group_header.append(",");
				}
				
				group_header.append(colName).append(" ");
				
				group_added = true;
			}
		}
	
		where_clause = where_clause + m_shortcut + "_DAY = PWMO_WEEKDAY ";
		view_header.append(m_shortcut).append("_TIMESTAMP ");
		// The month part is the quarter number, trunc((PWMO_MONTH-1)/3)+1. For example, month 8
		// gives trunc(7/3)=2, so 3, and month 12 gives trunc(11/3)=3, so 4.
		select_header.append(", {pss to_date({pss concat({pss to_char(PWMO_YEAR)},'-', {pss to_char({pss trunc((PWMO_MONTH-1)/3,0)}+1)} ,'-01')},'YYYY-MM-DD HH24:MI:SS')} ");
		group_header.append(", {pss to_date({pss concat({pss to_char(PWMO_YEAR)},'-', {pss to_char({pss trunc((PWMO_MONTH-1)/3,0)}+1)} ,'-01')},'YYYY-MM-DD HH24:MI:SS')} ");
		view.setAttribute("view-columns",view_header.toString());
		// Same join and grouping as the monthly view, with only the date expression changed.
		select_header.append(" FROM ").append(m_name).append(",PW_PWMO_MONTHS ").append(where_clause).append(group_header);
		view.setAttribute("as-query",select_header.toString());
		view.setAttribute("type","INTERNAL");
		
		addView(view);
	}
	
	protected void addView(Element view)
	{
		View v = ViewsFactory.createView(view);
		
		// A null or invalid view marks the whole table invalid. An invalid view is still stored if
		// it passes the type check below.
		if (v == null || !v.isValid()) 
		{
			this.valid = false;
		}
		if(v != null && v.validateDmbsSpesificViewType())
		{
			views.add(v);
		}
	}
	
	protected String fixViewName(String name)
	{
		// Names longer than 30 characters lose exactly one character, the one at index 28. For
		// example, a 31-character name becomes 30 characters.
		if (name.length() > 30) {
			String prefix = name.substring(0, 28); 
			String postfix = name.substring(29); 
			
			return prefix + postfix;
		}
		return name;
	}
	
	
	
	
	protected void generateIndexes() {
		String indexName = "";
		String colsIndex = ""; 
		int i;
		
		// create an index on each identifier column.
		for (i = 0; i < m_columns.size(); i++) {
			int indexDataLength = 0;
			
			Column cTemp = m_columns.get(i);
			if (cTemp.getDataLength() != null) {
				// 11 plus the column's data length is an estimate used only for the mssql size
				// check. For example, a data length of 889 gives 900, so no index is created for
				// that column.
				indexDataLength = 11 + cTemp.getDataLength().intValue();
			}
			StatisticableColumn c = (StatisticableColumn)cTemp;			
			String type = c.getType();
			String num = ""+i;
			String name = c.getName();
			
			// Columns ending in PWHG_ID or INSTANCE_ID are already part of every composite key, so
			// they get no per-column index.
			if (name.endsWith("PWHG_ID")) { // skip this one
				continue;
			}

			/* "PWHG_ID" and "INSTANCE_ID" columns don't get an individual index */
			if (name.endsWith("INSTANCE_ID")) { // skip this one
				continue;
			}
			
			// Pads the column position to two digits, for example 3 becomes "03". Positions of 100
			// or more stay three digits.
			while (num.length() < 2)
			{
				num = "0" + num;
			}
			
			if (type.equals("IDENTIFIER")) { // identifier column
				// IDENTIFIER columns become nullable even when the mssql size check below skips
				// their index.
				c.setNullable(true);
			}
				
			/*
			 * relevant only for 'mssql' we have limitation of 900 bytes for index size 
			 */
			if (DdmlFileReader.dbms.equals("mssql") && indexDataLength >= 900) {
				DdmlLogger.println("Info: The index is not created on " + m_name + "(" + name+")" + " because its size exceeded 900 bytes.");
			}
			else {					
				if (type.equals("IDENTIFIER")) {
					// Each identifier index is the instance id (when used), the identifier,
					// PWHG_ID, DAY and DAY_TYPE, all ascending.
					colsIndex = m_shortcut + "_PWII_INSTANCE_ID ASC " + name + " ASC " + m_shortcut + "_PWHG_ID ASC " +
					            m_shortcut + "_DAY ASC " +  m_shortcut + "_DAY_TYPE ASC ";
				
					if (!this.useInstanceId) {
						colsIndex = name + " ASC " + m_shortcut + "_PWHG_ID ASC " +
				        m_shortcut + "_DAY ASC " +  m_shortcut + "_DAY_TYPE ASC ";
					}
					
					// The base name is "IS_" plus up to 25 characters of the column name plus the
					// two-digit position.
					indexName = "IS_" + name.substring(0, Math.min(25, name.length())) + num;					
					if (dupIndexNames.containsKey(indexName)) {
						// Once a base name has collided more than 15 times, the whole loop stops,
						// so no later column gets an identifier index.
						if (dupIndexNames.get(indexName) > 15) {
							break;
						}
						
						String _index = indexName;							
						// The alternative name uses 24 name characters plus the first hex digit of
						// the collision count, for example a count of 10 adds "a". If this name is
						// already in the map, the loop stops without adding an index.
						indexName = "IS_" + name.substring(0, Math.min(24, name.length())) + num + Integer.toHexString(dupIndexNames.get(_index)).substring(0, 1);
						if (dupIndexNames.containsKey(indexName)) {
							indexName = _index;
							break;
						}
						dupIndexNames.put(_index, dupIndexNames.get(_index) + 1);
					}
					else {
						// The first use of a base name records a count of 0, so the next collision
						// produces the suffix "0".
						dupIndexNames.put(indexName, 0);
					}
											
					addIndex(indexName, colsIndex);
				}
			}
		}
						
		/**
		 * Create an index on all key columns.
		 * This is done even if no identifier column index is created.
		 */
		colsIndex = m_shortcut + "_PWII_INSTANCE_ID ASC " + m_shortcut + "_PWHG_ID ASC " + m_shortcut + "_DAY ASC " + m_shortcut + "_DAY_TYPE ASC ";
		
		if (!this.useInstanceId) {
			colsIndex = m_shortcut + "_PWHG_ID ASC " + m_shortcut + "_DAY ASC " + m_shortcut + "_DAY_TYPE ASC ";
		}
		
        // i is the column count after a full pass, or the position where the loop stopped. For
        // example, 7 columns give "IS_AB_INSTANCE7_B". This key index is always added.
        addIndex("IS_" + m_shortcut + "_INSTANCE" + i + "_B", colsIndex); // add real index on key
	}	
	
	protected void addIndex(String indName, String columnOrder)
	{
		Element index = new Element("index-definition");
		
		index.setAttribute("name",indName);
		index.setAttribute("unique","FALSE");
		index.setAttribute("primary","FALSE");
		index.setAttribute("columns-order",columnOrder);
		
		// When the table has no tablespace, the index falls back to "pw".
		if (tablespace != null) {
			index.setAttribute("tablespace",tablespace);
		}
		else 
		{
			index.setAttribute("tablespace","pw");
		}
		Index ind = IndicesFactory.createIndex(index,this);
		
		// The index is stored even when invalid; an invalid one marks the table invalid.
		m_indices.add(ind);
		
		if (!ind.isValid()) 
		{
			this.valid = false;
		}
	}
	
	/**
	 * Builds a column-definition element tagged OTHER and lets ColumnsFactory create it. A null
	 * result is skipped without changing validity.
	 */
	protected void addColumnElement(String colName, String dataType, String dataLength, String isNull)
		throws PssInternalException
	{
		Element colElement = new Element("column-definition");

		colElement.setAttribute("name",colName);
		colElement.setAttribute("data-type",dataType);
		colElement.setAttribute("data-length", dataLength);
		colElement.setAttribute("null",isNull);
		colElement.setAttribute("type","OTHER");
		
		Column col = ColumnsFactory.createColumn(colElement,this);
		if (col != null)  
		{
			m_columns.add(col);
		
			if (!col.isValid()) 
			{
				this.valid = false;
			}
		}
	}
	
	@Override
	protected void setName(String inputName)
	{
		// The baseline pattern must be installed before calling super, so the parent checks the
		// name against it.
		tableNameRegExpS = baselineTableNameRegExpS;
		super.setName(inputName);		
	}
		
	@Override
	public String getTableType()
	{
		return "BASELINE";
	}
		
	@Override
	public String getPartitioning(String dbms, String version , boolean usePartition) {
		// Baseline tables never emit a partitioning clause, whatever arguments are passed.
		return "";
	}
	
	public Properties getColumnsType()
	{
		Properties cols = new Properties();
		for ( int colCounter=0 ; colCounter<m_columns.size() ; colCounter++)
		{
			// Maps each column name to its statistic type. If two columns share a name, the later
			// one overwrites the earlier.
			cols.setProperty(m_columns.get(colCounter).getName(), ((StatisticableColumn)m_columns.get(colCounter)).getType());
		}
		return cols;
	}
	
	
	// Create Baseline-Table and views
	@Override
	public String getDDL(String dbms, String version , boolean usePartition, String delimiter, String indentation, boolean inScript, String tableName, boolean externalTable, String installationType) {
		StringBuilder createTablesStrBuf = new StringBuilder();
		createTablesStrBuf.append(super.getDDL(dbms, version, usePartition, delimiter, indentation, inScript, tableName, externalTable, installationType));
		
		
		// Each non-null view's DDL is placed after the table DDL, with a delimiter in front of it.
		for(int i=0; i<views.size(); i++)
		{
			if (views.get(i) != null) 
			{
				createTablesStrBuf.append(delimiter);
				createTablesStrBuf.append(views.get(i).getDBMSSpecificDDL(dbms, version, usePartition, delimiter, indentation, inScript, installationType));
			}
		}
		
		return createTablesStrBuf.toString();
	}
	
	// Drop Baseline-Table and Views
	@Override
	public String getDropDDL(String dbms, String version, String delimiter, String indentation, boolean inScript, String installationType)
	{
        StringBuilder sqlText = new StringBuilder();
        
        sqlText.append(super.getDropDDL(dbms, version, delimiter, indentation, inScript, installationType));
        
		// Views are dropped after the table, each preceded by a delimiter.
		for(int i=0; i<views.size(); i++) 
		{
			if (views.get(i) != null) 
			{
				sqlText.append(delimiter);
				sqlText.append(views.get(i).getDBMSSpecificDropDDL(dbms, version, delimiter, indentation, inScript, installationType));
			}
		}
	        
	        return sqlText.toString();
	}
	
	@Override
	protected String getTableTypeElementName() {
		return "baseline-fg-name";
	}
	
	@Override
	public String getUpgradeDDL(String dbms, String version, boolean usePartition, String delimiter, String indentation, boolean inScript, String installationType , 
		boolean externalTable , Table oldTable , ArrayList<Index> indices ) throws PssInternalException
	{
		StringBuilder sqlText = new StringBuilder();
		// The upgrade order matters: first drop all of the table's indexes, then upgrade the
		// table, then the views, then recreate the indexes.
		sqlText.append(getDropBaselineIndexesString(dbms));
		DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
		sqlText.append(super.getUpgradeDDL(dbms, version, usePartition, delimiter, indentation, inScript, installationType, externalTable,oldTable,indices));
		for(int i=0; i<views.size(); i++) 
		{
			if ((views.get(i)) != null) 
			{
				View currentView = views.get(i); 
				View oldView=null;
				// A view is matched against an old one only when the old table is also a baseline
				// table; otherwise oldView stays null.
				if(oldTable instanceof BaselineTable) { 
					oldView = ((BaselineTable)oldTable).getSameView(currentView);
				}
				sqlText.append(currentView.getDBMSSpecificUpgradeDDL(dbms, version, usePartition, delimiter, indentation, inScript, installationType, oldView));
				
			}
		}
		// Extract Indices for current baseline table
		ArrayList<Index> baselineTableIndexesVec = getTableIndexes();
		int size=indices.size();
		for(int i=0;i<size;i++) {
			// Adds any passed-in index whose mother table name matches this table, ignoring case.
			if(indices.get(i).getMotherTableName().equalsIgnoreCase(this.m_name)) {
				baselineTableIndexesVec.add(indices.get(i));
			}
		}
		
		// Recreate full set of indices for current baseline table
		for (Index inx : baselineTableIndexesVec)
		{
			// Every index is recreated, including this table's own, because the statement added at
			// the start dropped them.
			sqlText.append(inx.getDBMSSpecificDDL(dbms, version, delimiter, indentation, inScript, null, externalTable, installationType , this.getTablespaceSize() , true));
			
		}
		
		return sqlText.toString();
		
	}

	public View getSameView(View likeView) {
		for (View view : views) {
            // Matches on the same name and the same dbms. A view with a null dbms matches any
            // dbms. isSameDBEntityVersion is checked on this table, not on the view.
            if (view.getName().equals(likeView.getName()) &&
                    ((view.getDbms() != null &&  view.getDbms().equals(likeView.getDbms())) || (view.getDbms() == null)) &&
                    isSameDBEntityVersion(likeView)) {
                return view;
            }
        }
		return null;
	}
	

    public String getDropBaselineIndexesString(String dbms) {
    	String str = "";
    	
    	// For mssql, a cursor runs a DROP INDEX for each index on a table matching m_name whose
    	// name contains "IS_<shortcut>_". In LIKE patterns an underscore matches any single
    	// character.
    	if (dbms.equalsIgnoreCase("mssql")) {
	    	str  = "begin tran\n";
	    	str += "declare @l_SQL VarChar(1000)\n";
	    	str += "declare objects_cs cursor for\n";
	    	str += "select distinct 'DROP INDEX ' + t.name + '.' + i.name as alter_statement\n";
	    	str += "from sys.tables t, sys.indexes i\n";
	    	str += "where t.name like '" + m_name + "'\n";
	    	str += "and i.name like '%IS_" + m_shortcut + "_%'\n";
	    	str += "and t.object_id = i.object_id\n\n";
	    	str += "open objects_cs\n";
	    	str += "fetch objects_cs into @l_SQL\n";
	    	str += "while (@@FETCH_STATUS = 0) begin\n";
	    	str += "exec (@l_SQL)\n";
	    	str += "fetch objects_cs into @l_SQL\n";
	    	str += "end\n";
	    	str += "close objects_cs\n";
	    	str += "deallocate objects_cs\n";
	    	str += "commit\n";
    	}
    	else {
    		// For any other dbms, the PL/SQL block drops every index that user_indexes lists for
    		// m_name, whatever its prefix.
    		str  = "BEGIN \n";
    		str += "FOR ind IN \n";
    		str += "(SELECT index_name FROM user_indexes WHERE table_name = '" + m_name + "')\n";
    		str += "LOOP \n";
    		str += " execute immediate 'DROP INDEX ' || ind.index_name; \n";
    		str += "END LOOP; \n";
    		str += "END;";
    	}
    	
    	return str;
    }


	/**
	 * Because the map is static, index names collected for earlier tables affect later ones until
	 * this is called.
	 */
	public static void resetDupIndexNamesMap() {
		// clears the index names collected so far
		BaselineTable.dupIndexNames = new HashMap<String,Integer>();
	}
}
