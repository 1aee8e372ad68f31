/*
 * Holds one join to a named target table, built either from an XML join element or from explicit
 * strings, with the raw condition text, extra table names and an optional normalization field
 * guarded by a dependency.
 */
package com.sydalia.fs.repgen.udr;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.jdom.Element;

// A join to another table used in the query generation
public class Join
{
    private String toTableName;
    private Table toTable;
    private ArrayList<String> otherTables = new ArrayList<String>();
    private String  normField; // normalization field
    private Dependency normDepenency = null; // dependency for the normalization field
    private String condition;
    private String tech = null;

    public String getToTableName() { return toTableName; }
    /**
     * Resolves the target table by name and tech on first call and caches it; a null lookup is
     * retried on the next call.
     */
    public Table getToTable()
    {
        if (toTable == null)
            toTable = Table.getTable(toTableName, tech);
        return toTable;
    }
    public ArrayList<String> getOtherTables() { return otherTables; }

    public String getCondition() { return condition; }

    /**
     * Returns the normalization field when it is set and either has no dependency or the
     * dependency holds for the selection; otherwise null.
     */
    public String getNormField(UserSelection subRep)
    {
	if (normField != null && ((normDepenency != null && normDepenency.isTrue(subRep)) || normDepenency == null))
	    return normField;
	else
	    return null;
    }

    public Join(Element join)
    {
        toTableName = join.getAttributeValue("toTable");

        String otherTablesStr = join.getAttributeValue("otherTables");
        if (otherTablesStr != null)
        {
            StringTokenizer st = new StringTokenizer(otherTablesStr, " \t\n,");
            while (st.hasMoreTokens())
                otherTables.add(st.nextToken());
        }

	normField = join.getAttributeValue("normalization_field");
	String dependRef = join.getAttributeValue("depend");
	// An unregistered depend name leaves the dependency null, which makes the field apply
	// unconditionally; the string constructor instead drops the field in that case.
	if (dependRef != null)
	    normDepenency = Dependency.getDependency(dependRef);

        tech = join.getAttributeValue("tech");

        condition = join.getTextTrim();
    }

    private void initOtherTables(String otherTabs)
    {
    	if (otherTabs != null)
    	{
    		StringTokenizer st = new StringTokenizer(otherTabs, " \t\n,");
            while (st.hasMoreTokens())
                otherTables.add(st.nextToken());
    	}
    }

    // A constructor that using for introducing joins different from
    // the ones expressed in the metadata.
    public Join(String to, String cond, String otherTabs, String nField, String nDependRef)
    {
        toTableName = to;
        condition = cond;

        initOtherTables(otherTabs);

        normField = nField;

        if (nDependRef != null)
        {
        	normDepenency = Dependency.getDependency(nDependRef);
        	// You should have null normDependency if no condition defined (if we start from textual representation)
        	if (normDepenency == null)
        		normField = null;
        }

    }
}
