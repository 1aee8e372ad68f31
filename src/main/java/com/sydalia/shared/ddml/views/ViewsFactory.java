/*
 * Builds a view from a JDOM element by matching its "type" attribute, ignoring case, to one View
 * class. A missing type gives a plain View; an unknown type is logged and yields null.
 */
package com.sydalia.shared.ddml.views;

import com.sydalia.shared.ddml.DdmlLogger;

public class ViewsFactory {

    public static com.sydalia.shared.ddml.views.View createView(
            org.jdom.Element iv) {

        com.sydalia.shared.ddml.views.View returnView = null;

        // get the type of the view.
        String vtype = iv.getAttributeValue("type");

        // The null test comes first, so an element with no type attribute never reaches
        // equalsIgnoreCase.
        if (vtype == null || vtype.equalsIgnoreCase("INTERNAL")) {
            returnView = new View(iv);
        } else if (vtype.equalsIgnoreCase("STATISTICS")) {
            returnView = new StatisticsView(iv);
        } else if (vtype.equalsIgnoreCase("FREE")) {
            returnView = new FreeView(iv);
        } else if (vtype.equalsIgnoreCase("MATERIALIZED"))
            returnView = new MaterializedView(iv);
        else if (vtype.equalsIgnoreCase("INDEXED_VIEW"))
            returnView = new IndexedView(iv);
        else {
            DdmlLogger
                    .println("Error: Encountered invalid view type: "
                            + vtype
                            + ". Expected: STATISTICS, INTERNAL, MATERIALIZED, INDEXED_VIEW or FREE.");
            // Callers receive null rather than an exception and must check for it.
            return null;
        }

        return returnView;
    }
}
