/*
 * Builds one text line of view limits from the top-level views of a parsed statement.
 * setLinesSource hands over the set of ResultView objects and resets the output list. buildLines
 * writes one "E1,offset,length." entry per top view, and getLines returns that line. The calls
 * must come in that order, because m_line only exists after buildLines.
 */
package com.sydalia.oracle.tuner.parser.application.viewlimits;

import com.sydalia.oracle.tuner.parser.application.ApplicationBuilder;
import com.sydalia.oracle.tuner.parser.logic.result.ResultView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ViewLimitsBuilder implements ApplicationBuilder {
    private Set m_views;
    private StringBuffer m_line;

    private static final String VIEW_NAME = "E1"; 
    private static final String VIEW_SEPERATOR = ".";
    private static final String VIEW_DELIMITER = ",";

    private List m_lines;

    public void setLinesSource(Set linesSource) {
        m_views = linesSource;
        m_lines = new ArrayList(1);
    }

    public void buildLines() {

        m_line = new StringBuffer(100);

        LinkedList topViews = new LinkedList();
        
        Iterator views = m_views.iterator();
        while (views.hasNext()) {
        	ResultView view = (ResultView) views.next();
        	// Prepending reverses the set's iteration order, so the last top view seen is written
        	// first.
        	if (view.isTop()) {
        		topViews.addFirst(view);
        	}
        }

        views = topViews.iterator();
        while (views.hasNext()) {
        	ResultView view = (ResultView) views.next();
            addLimit(view.getOffset(), view.getLength());
        }
    }
    
    /**
     * Entries are simply concatenated, so offsets 0/20 then 30/4 give "E1,0,20.E1,30,4." with the
     * trailing dot as the only separator.
     */
    private void addLimit(int startPosition, int viewLength) {
        m_line.append(VIEW_NAME);
        m_line.append(VIEW_DELIMITER);
        m_line.append(startPosition);
        m_line.append(VIEW_DELIMITER);
        m_line.append(viewLength);
        m_line.append(VIEW_SEPERATOR);
    }

    public void printLines() {
        //NoOp
    }

    /**
     * Reuses the same list on every call, clearing it first so it always holds exactly one string.
     */
    public Collection getLines() {
        m_lines.clear();
        m_lines.add(m_line.toString());
        return m_lines;
    }
}
