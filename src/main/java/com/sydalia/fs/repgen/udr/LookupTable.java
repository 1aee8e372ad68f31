/*
 * Extends a table of type 1 with an ordered list of related summary tables read from related child
 * elements, each optionally guarded by a named dependency. getRelatedSummaryAlt picks, in document
 * order, the first related table whose dependency is absent or holds for the selection and that
 * the table registry can resolve.
 */
package com.sydalia.fs.repgen.udr;

import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class LookupTable extends Table
{
    ArrayList<RelatedSummary> relatedSummaries = new ArrayList<RelatedSummary>();

    public LookupTable(boolean userDefined)
    {
        super(userDefined);
        type = 1;
    }

    @Override
    protected void init(Element xmlNode)
    {
        super.init(xmlNode);

        List<Element> children = XmlUtility.getChildren(xmlNode, "related");
        Iterator<Element> it = children.iterator();
        while (it.hasNext())
        {
            Element summary = it.next();
            RelatedSummary s = new RelatedSummary(summary);
            relatedSummaries.add(s);
        }
    }

    public Table getRelatedSummaryAlt(UserSelection subRep)
    {
        Iterator<RelatedSummary> it = relatedSummaries.iterator();
        while (it.hasNext())
        {
            RelatedSummary rs = it.next();
            // We may have more than one alt that comply to the dependency
            // or none of them if all alt have dependencies
            Table rt = rs.relatedTable(subRep);
            // A null here, from a failed dependency or an unknown table name, moves on to the next
            // candidate; null is returned when none remain.
            if (rt != null)
                return rt;
        }
        return null;
    }

    private static class RelatedSummary
    {
        String name;
        Dependency depenency = null;

        RelatedSummary(Element summary)
        {
            name = summary.getAttributeValue("table");
	    String dependRef = summary.getAttributeValue("depend");
	    // An unregistered dependency name leaves this null, making the table always eligible.
	    if (dependRef != null)
		depenency = Dependency.getDependency(dependRef);
        }

        // We may have more than one alt that comply to the dependency
        Table relatedTable(UserSelection us)
        {
	    if (depenency == null || depenency.isTrue(us))
		return Table.getTable(name);
	    else
		return null;
        }
    }
}
