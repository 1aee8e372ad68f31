/*
 * Parses a <view-definition> element the same way as View, but with lighter checks: the name is
 * not matched against the name pattern, and a missing view-columns attribute is accepted without
 * an error.
 */
package com.sydalia.shared.ddml.views;

import com.sydalia.shared.ddml.DdmlLogger;

import java.util.StringTokenizer;

import org.jdom.Element;

public class FreeView extends View {
    public FreeView(Element inputView) {
        super(inputView);
    }
    protected void validate(Element view) {
        if (!view.getName().equalsIgnoreCase(View.viewS)) {
            DdmlLogger.println("Error: Encountered invalid tag: <" + view.getName() +
                    ">. Expected: <" + View.viewS + "> tag.");
            valid = false;
        }
        // Must be set before setName runs, because setName skips the pattern check only when this
        // flag is on. The base constructor cleared it just before calling validate.
        limitedValidation = true;
        super.validateEntity(view);
        setName(view.getAttributeValue(View.nameS));
        setViewColumns(view.getAttributeValue(View.viewColumnsS));
        setAsQuery(view.getAttributeValue(View.asQueryS));
        setCheckOption(view.getAttributeValue(View.checkOptionS));
        setVersion(view.getAttributeValue("version"), view.getAttributeValue("version-greater"),
                view.getAttributeValue("version-less"), view.getAttributeValue("version-greater-equal"));
    }

    protected void setViewColumns(String inputViewColumns) {
        // Null leaves columns empty and columnsStringInFile null, so the generated CREATE VIEW has
        // no column list.
        if (inputViewColumns != null) {
            columnsStringInFile = inputViewColumns;
            StringTokenizer st = new StringTokenizer(inputViewColumns);
            while (st.hasMoreTokens()) {
                String columnName = st.nextToken();
                columns.add(columnName);
            }
        }
    }
}
