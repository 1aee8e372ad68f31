/*
 * Parses named dependency expressions from XML into a static registry and evaluates them against a
 * user selection. Each expression is a chain of conditions such as a{1,2} | no{3}, where a
 * function token (a, o, na or no) applies to a brace list of data object ids and & or | links each
 * condition to the result before it. addDependencies has to run before Join or LookupTable resolve
 * a name, since they look it up at construction. isTrue evaluates the chain strictly left to right
 * without precedence, and getConditionsMsg renders the same chain as English text with
 * dictionary-translated object names.
 */
package com.sydalia.fs.repgen.udr;

import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.SimpleDictionary;
import com.sydalia.fs.util.ReportLangUtil;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

public class Dependency
{
    /**
     * Keyed by the name attribute; a later dependency with the same name replaces the earlier one.
     */
    static private HashMap<String, Dependency> allDependencies = new HashMap<String, Dependency>();

    static public Dependency getDependency(String name)
    {
	return allDependencies.get(name);
    }

    static public void addDependencies(Element root)
    {
        List<Element> children = XmlUtility.getChildren(root, "dependency");
        Iterator<Element> it = children.iterator();
        while (it.hasNext())
        {
            Element depend = it.next();
            String name = depend.getAttributeValue("name");
            allDependencies.put(name, new Dependency(depend));
        }
    }

    private ArrayList<Condition> conditions = new ArrayList<Condition>();

    public Dependency(Element e)
    {
        parseDependency(e.getText());
    }

    /**
     * Starts from false and folds each condition in order: | ORs it in, & ANDs it in, and an & met
     * while the result is false is skipped since it cannot change it. The first condition carries
     * | from the parser, so it sets the start value. Example: o{1} & a{2} | no{3} yields (o1 and
     * a2) or no3. An empty expression yields false.
     */
    public boolean isTrue(UserSelection subRep)
    {
	boolean rc = false;
	for (int i = 0; i < conditions.size(); ++i)
	{
	    Condition c = conditions.get(i);
	    if (c.operator == '&' && !rc)
		continue;
	    if (c.operator == '&')
		rc = rc && c.isTrue(subRep);
	    else // '|'
		rc = rc || c.isTrue(subRep);
	}
	return rc;
    }

    private void parseDependency(String dependency)
    {
	if (dependency == null || dependency.length() == 0)
	    return;

	// States: 0 expects a function or {, 1 expects an id, 2 expects a comma or }, 3 expects & or
	// |; only state 3 is a valid end. Trace for a{1,2} | no{3}: a, {, 1, comma, 2, } reach state
	// 3, | resets to 0, then no, {, 3, } end in 3.
	int state = 0;
	int id;
	String func = null;
	Condition c = null;
	char op = '|';
	// Delimiters come back as tokens, so each whitespace character arrives alone and is dropped
	// below; ! is a delimiter that no state accepts.
	StringTokenizer st = new StringTokenizer(dependency," \t\n!{},&|", true);
	while (st.hasMoreTokens())
	{
	    String token = st.nextToken();
	    if (" \t\n".indexOf(token) != -1)
		continue;

	    switch (state)
	    {
	    case 0:
		if (token.equals("{"))
		{
		    c = new Condition(func, op);
		    conditions.add(c);
		    state = 1;
		}
		else if (token.equals("a") || token.equals("o") ||
			 token.equals("na") || token.equals("no"))
		{
		    if (func != null)
			throw new IllegalStateException(dependency);
		    func = token;
		}
		else
		    throw new IllegalStateException(dependency);
		break;
	    case 1:
		// A non-numeric token here, such as } in a{}, throws NumberFormatException rather than
		// IllegalStateException.
		id = Integer.parseInt(token);
		c.objects.add(new Integer(id));
		state = 2;
		break;
	    case 2:
		if (token.equals(","))
		    state = 1;
		else if (token.equals("}"))
		    state = 3;
		else
		    throw new IllegalStateException(dependency);
		break;
	    case 3:
		if (token.equals("&") || token.equals("|"))
		{
		    // The operator is stored on the next condition, linking it to the result of everything
		    // before it.
		    op = token.charAt(0);
		    state = 0;
		    c = null;
		    func = null;
		}
		else
		    throw new IllegalStateException(dependency);
		break;
	    }
	}

	if (state != 3)
	    throw new IllegalStateException(dependency);
    }



    private static class Condition
    {
	String m_func;
	ArrayList<Integer> objects;
	char operator;

        Condition(String func, char op)
        {
            m_func = func;
            operator = op;
            objects = new ArrayList<Integer>();
        }

        /**
         * o is true if any id is selected, a if all are, na if none is, and no if at least one is
         * missing; the loop returns as soon as one id decides the answer.
         */
        boolean isTrue(UserSelection us)
        {
            for(int i = 0; i < objects.size(); i++)
            {
                Integer id = objects.get(i);
                boolean contain = us.containsObject(id);
                if((contain) && m_func.equals("o"))
                    return true;
                else if ((contain) && m_func.equals("na"))
                    return false;
                else if((!contain) && m_func.equals("no"))
                    return true;
                else if ((!contain) && m_func.equals("a"))
                    return false;
            }
            if(m_func.equals("o") || m_func.equals("no"))
                return false;
            else
        	return true;
    	    // If m_func is "a" or "na" we exit before if the result is false.
    	    // I.e. only in case of true we may leave the loop
        }
    }

    private static final String ONE_ID_STR_CAPS = "One of the identifiers {";
    private static final String ONE_ID_STR = "one of the identifiers {";
    private static final String ONE_SELCT_STR = "} was selected";
    private static final String ONE_NOT_SELCT_STR = "} was not selected";
    private static final String ALL_ID_STR_CAPS = "All the identifiers {";
    private static final String ALL_ID_STR = "all the identifiers {";
    private static final String ALL_SELCT_STR = "} were selected";
    private static final String ALL_NOT_SELCT_STR = "} were not selected";


    /**
     * Builds text such as "One of the identifiers {X} was selected, AND all the identifiers {Y}
     * were not selected." with only the first condition capitalised; with no conditions the result
     * is just a period.
     */
    public String getConditionsMsg()
    {
    	StringBuffer condMsg = new StringBuffer("");
    	String msgStart = "";
        String msgEnd = "";
        Condition curCond = null;

    	if (conditions.size() > 0)
    	{
    		curCond = conditions.get(0);
	        if (curCond.m_func.equals ("o"))
		{
	        	msgStart = ONE_ID_STR_CAPS;
	        	msgEnd = ONE_SELCT_STR;
		}
		else if (curCond.m_func.equals ("no"))
		{
			msgStart = ONE_ID_STR_CAPS;
			msgEnd = ONE_NOT_SELCT_STR;
		}
		else if (curCond.m_func.equals ("a"))
		{
			msgStart = ALL_ID_STR_CAPS;
			msgEnd = ALL_SELCT_STR;
		}
		else if (curCond.m_func.equals ("na"))
		{
			msgStart = ALL_ID_STR_CAPS;
			msgEnd = ALL_NOT_SELCT_STR;
		}

    		condMsg.append(msgStart);
    		condMsg.append(getObjectList(curCond));
    		condMsg.append(msgEnd);
    	}
    	for (int i = 1; i < conditions.size(); ++i)
    	{
    		curCond = conditions.get(i);
    		if (curCond.operator == '&')
    			condMsg.append(", AND ");
    		else if (curCond.operator == '|')
    			condMsg.append(", OR ");
    		if (curCond.m_func.equals ("o"))
		{
	        	msgStart = ONE_ID_STR;
	        	msgEnd = ONE_SELCT_STR;
		}
		else if (curCond.m_func.equals ("no"))
		{
			msgStart = ONE_ID_STR;
			msgEnd = ONE_NOT_SELCT_STR;
		}
		else if (curCond.m_func.equals ("a"))
		{
			msgStart = ALL_ID_STR;
			msgEnd = ALL_SELCT_STR;
		}
		else if (curCond.m_func.equals ("na"))
		{
			msgStart = ALL_ID_STR;
			msgEnd = ALL_NOT_SELCT_STR;
		}

    		condMsg.append(msgStart);
    		condMsg.append(getObjectList(curCond));
    		condMsg.append(msgEnd);
    	}
    	condMsg.append(".");
        return condMsg.toString();
    }

    private String getObjectList(Condition cond)
    {
    	StringBuffer sb = new StringBuffer("");
    	// The dictionary is loaded from udrTxtResource.xml in the report language on every call,
    	// and each id is resolved through the DataObject registry, so those objects must already
    	// be initialised.
    	DictionaryManager udrDictionaryMgr = new DictionaryManager();
    	SimpleDictionary dict = new SimpleDictionary();
        dict.setDict(ReportLangUtil.getReportLanguage(), "udrTxtResource.xml", true, udrDictionaryMgr);
    	sb = new StringBuffer("");
    	for (int j=0; j < cond.objects.size(); j++)
    	{
    		if (j > 0)
    			sb.append(", ");
    		sb.append(dict.get((DataObject.getDataObject(cond.objects.get(j))).getName()));
    	}
    	return sb.toString();
    }
}
