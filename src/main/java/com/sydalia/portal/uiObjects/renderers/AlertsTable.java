/*
 * The superclass constructor adds the summary column and stores the rows in hmParams before Table
 * is built from the same map, so the rendered table includes that column. toString returns the
 * table's output.
 */
package com.sydalia.portal.uiObjects.renderers;

import java.util.HashMap;

public class AlertsTable extends AlertsSummarizer
{
    private Table _tableRenderer;
    public AlertsTable(HashMap<String, Object> hmParams) throws Exception
    {
        super(hmParams);

        _tableRenderer = new Table( hmParams );
    }

    public String toString()
    {
        return _tableRenderer.toString();
    }

}
