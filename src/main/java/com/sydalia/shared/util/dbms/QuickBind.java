/*
 * Collects positional bind variables for a SQL statement, each a BindVariable with a 1-based
 * index, a text value and a type tag. Every typed add overload turns its argument into text and
 * passes it to add(Object, String), which hands out the next index. The order of add calls
 * therefore fixes each variable's position. Callers read the result through getVariables, and
 * toString prints it one variable per line.
 */
package com.sydalia.shared.util.dbms;

import com.sydalia.infra.db.DatabaseObjectKeyInteger;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.PsDateFormat;

import java.util.LinkedList;

public class QuickBind
{
	
	/**
	 * Stored in place of the value whenever add receives null, so a null still takes up its index.
	 */
	public final static String NULL_VALUE = "NULL_VALUE";

	public static final String TYPE_STRING = "string";
	public static final String TYPE_INTEGER = "integer";
	public static final String TYPE_LONG = "long";

	private int m_index;
	private LinkedList<BindVariable> m_variables;

	public void add(boolean indication)
	throws PssInternalException
	{
		// The indication is a String, so it goes through add(Object) and is tagged as a string.
		String value = DbField.toIndication(indication);
		add(value);
	}
	
	public void add(DatabaseObjectKeyInteger dbObject)
	throws PssInternalException
	{
		if (dbObject == null)
			add(null, TYPE_INTEGER);
		else
			add(Integer.valueOf(dbObject.getId()), TYPE_INTEGER);
	}
	
	public void addAsInt(Object variable)
	throws PssInternalException
	{
		 add(variable, TYPE_INTEGER);
	}
	
	public void addTimeCurrent()
	throws PssInternalException
	{
		long time = System.currentTimeMillis();
		addTime(time);
	}
		
	public void addTime(long time)
	throws PssInternalException
	{
		// Times are bound as GMT text without milliseconds and tagged as a string.
		String result = PsDateFormat.formatGMTNoMilliseconds(time);
		add(result);
	}
	
	public void add(int variable)
	throws PssInternalException
	{
		add(Integer.toString(variable), TYPE_INTEGER);
	}

	public void add(long variable)
	throws PssInternalException
	{
		add(Long.toString(variable), TYPE_LONG);
	}

	/**
	 * Picks the type tag from the runtime class: String and Code map to string and Integer maps to
	 * integer. Any other class is rejected with an InfraException.
	 */
	public void add(Object variable)
	throws PssInternalException
	{
		String type;
        if (variable instanceof String)
            type = TYPE_STRING;
        else if (variable instanceof Integer)
            type = TYPE_INTEGER;
        else if (variable instanceof Code)
            type = TYPE_STRING;
        else
            throw new InfraException(null, "type " + variable.getClass() + " not supported");
        
		add(variable, type);
	}

	public void add(Object value, String type)
	{
		String useValue = NULL_VALUE;
		if (value != null)
			useValue = value.toString();
		
		// The index is read and then incremented. After add(5) and add("x"), the list holds 1
		// integer "5" and 2 string "x".
		m_variables.add(new BindVariable(m_index++, useValue, type));
	}

	public LinkedList<BindVariable> getVariables()
	{
		// Returns the internal list itself, so changes made through it show up in later reads and
		// in toString.
		return m_variables;
	}
	
	public QuickBind()
	{
		m_variables = new LinkedList<BindVariable>();
		m_index = 1;
	}

	
	public String toString()
	{
		EnhancedList<String> list = new EnhancedList<String>();
		for (BindVariable variable : m_variables)
		{
			// Each line has the form "id type value", for example "2 string x".
			String item = variable.getVarID() + " " + variable.getVarType() + " " + variable.getVarValue();
			list.add(item);
		}
		return list.toNiceString("\n");
	}

}
