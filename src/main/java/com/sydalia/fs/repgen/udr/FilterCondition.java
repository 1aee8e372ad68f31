/*
 * Flattens an XML condition tree into a list of tokens and later renders it as query text with
 * caller-supplied field expressions. Each nested group becomes parenthesised tokens, and each
 * expression adds its operand1 id, its operator and its operand2 tagged with an oper2 prefix,
 * while the position of every operand1 token is recorded. getCondition replaces those operand1
 * tokens with the given fields in order and may wrap each operand2 for GMT time columns.
 */
package com.sydalia.fs.repgen.udr;

import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class FilterCondition
{
    private HashMap<Integer, DataObject> filteredObjects = new HashMap<Integer, DataObject> ();
    private ArrayList<DataObject> filteredObjectsList = new ArrayList<DataObject>();
    /**
     * Index in conditionString of each expression's operand1 token, in the same order as
     * filteredObjectsList.
     */
    private ArrayList<Integer> filteredObjectsPos = new ArrayList<Integer>();
    private boolean isContainsCounter = false;
    private ArrayList<String> conditionString = new ArrayList<String>();

    boolean isOnceApplied = false;


    public FilterCondition(Element condition)
    {
        init(condition);
    }

    public FilterCondition(List<Element> conditions)
    {
    	init(conditions);
    }

    private void init(Element cond)
    {
        // Child conditions are emitted as a group before this element's own expression, so an
        // element with both renders as the group followed by the expression.
        List<Element> subConditions = XmlUtility.getChildren(cond, "condition");
        if (subConditions.size() > 0)
        	init(subConditions);
        Element expression = cond.getChild("expression");
        if (expression == null) return; // expression can be null for () operand only.

        String idS = expression.getAttributeValue("operand1");
        Integer id = new Integer(Integer.parseInt(idS));
        DataObject obj = DataObject.getDataObject(id);
        if (obj == null)
         throw new IllegalArgumentException("Object with id " + id + " not found");
        if (obj.isCounter())
          isContainsCounter = true;
        filteredObjects.put(id, obj);
        filteredObjectsList.add(obj);
        filteredObjectsPos.add(new Integer(conditionString.size()));
        conditionString.add(idS);
        conditionString.add(expression.getAttributeValue("operator"));
        	conditionString.add("oper2" + (expression.getAttributeValue("operand2")));
    }

    private void init(List<Element> conditions)
    {
    	// Two children where the first has operator AND give the tokens (, space, first
    	// expression, " AND", space, second expression, ).
    	conditionString.add("(");
        Iterator<Element> it = conditions.iterator();
        while (it.hasNext())
        {
            Element cond = it.next();
            conditionString.add(" ");
            init(cond);
            String op = cond.getAttributeValue("operator");
            if (op != null)
              conditionString.add(" " + op);
        }
        conditionString.add(")");
    }

    /**
     * fields must follow the order of getFilteredObjects; operand1 ids beyond fields.length are
     * emitted as raw ids. isGMTFields, when non-null, is consumed one flag per operand2 and needs
     * an entry for each. Example: tokens 5, =, oper2'x' with fields {T.c} and null flags give "T.c
     * = 'x'".
     */
    public String  getCondition(String [] fields, boolean[] isGMTFields)
    {
        String condition = "";
        int j = 0;
        int k = 0;
        for (int i = 0; i < conditionString.size(); ++i)
        {
          if(j < fields.length && i == (filteredObjectsPos.get(j)).intValue())
            condition += fields[j++];
          else
          {
        		String cond = conditionString.get(i);
        		if (cond.startsWith("oper2"))
        		{
        			boolean isGMT = false;
        			if (isGMTFields != null)
        			{
        				isGMT = isGMTFields[k++];
        			}
        			// Emits both the mssql and oracle dbms_specific forms, each shifting the
        			// operand back by PWGI_GMT_DIFFERENCE hours.
        			if (isGMT)
        			{ // use the ps product function depending on the underlying datasource
        				cond = cond.substring(5);
        				condition += " {pss dbms_specific(mssql, 8, dateadd(hh, PWGI_GMT_DIFFERENCE *(-1)," + cond + "))}" +
        				" {pss dbms_specific(oracle, 8, " + cond + "-PWGI_GMT_DIFFERENCE/24)}";
        			}
        			else if (cond.startsWith("oper2"))
        			{
        				cond = cond.substring(5);
        				condition += " " + cond;
        			}
        		}
        		else condition += " " + cond;
          }
        }
        return condition;
    }

    public boolean containsCounter() { return isContainsCounter; }
    public ArrayList<DataObject> getFilteredObjects() { return filteredObjectsList; }
}
