/*
 * Turns one analysed query source into a flat list of expanded predicate-table lines.
 * setLinesSource unpacks four collections by position: tables, views, inline views and WITH
 * representors. buildLines then walks each collection and creates one table line per object. For
 * tables, inline views and WITH representors it first adds a column line for each of that object's
 * columns, then the table line itself. getLines exposes the result. Call them in that order:
 * setLinesSource, then buildLines, then getLines. m_lines is never cleared, so a second buildLines
 * call appends a second copy of every line.
 */
package com.sydalia.oracle.tuner.parser.application.predtab.expanded;

import com.sydalia.oracle.tuner.parser.application.ApplicationBuilder;
import com.sydalia.oracle.tuner.parser.logic.result.ResultColumn;
import com.sydalia.oracle.tuner.parser.logic.result.ResultInLineView;
import com.sydalia.oracle.tuner.parser.logic.result.ResultTable;
import com.sydalia.oracle.tuner.parser.logic.result.ResultView;
import com.sydalia.oracle.tuner.parser.logic.result.ResultWithRepresentor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public final class PredTabExpandedBuilder implements ApplicationBuilder {

    /**
     * Output list in insertion order; getLines hands out this same instance.
     */
    private final List m_lines;
    /**
     * The four source collections are filled only by setLinesSource and stay null until it runs.
     */
    private Set m_tables;
    private Set m_views;
    private Set m_inlineViews;
    private Set m_withRepresentors;

    public PredTabExpandedBuilder() {
        m_lines = new ArrayList(100);
    }

    public void setLinesSource(Set linesSource) {
        // only the first source vector is used
        final Iterator iter = linesSource.iterator();
        if (iter.hasNext()) {
            // The cast selects the private Vector overload below, which unpacks the collections.
            setLinesSource((Vector)iter.next());
        }
    }

    /**
     * Lines come out in this order: tables, inline views, top-level views, WITH representors.
     * Within each object, its column lines precede its table line.
     */
    public void buildLines() {
        //
        // Tables
        //
        for (final Iterator iterTable = m_tables.iterator(); iterTable.hasNext(); ) {
            final ResultTable table = (ResultTable)iterTable.next();

            // The table line is built first because each column line reads table name, owner,
            // numbers and row type from it.
            PredTabExpandedTableLine tableLine = new PredTabExpandedTableLine(table);
            for (final Iterator iterColumn = table.getColumns().iterator(); iterColumn.hasNext(); ) {
                final ResultColumn column = (ResultColumn)iterColumn.next();

                PredTabExpandedColumnLine columnLine =
                    new PredTabExpandedColumnLine(tableLine, column, column.isSourceExpanded());
                m_lines.add(columnLine);
            }

            // Added after its columns, so a table's column lines come just before its table line
            // in the list.
            m_lines.add(tableLine);
        }

        //
        // Inline views
        //
        if (m_inlineViews != null) {
            // Inline views and views are optional: a null collection is skipped. Tables and WITH
            // representors have no null check.
            for (final Iterator iterIlView = m_inlineViews.iterator(); iterIlView.hasNext(); ) {
                final ResultInLineView ilView = (ResultInLineView)iterIlView.next();

                PredTabExpandedTableLine ilViewLine = new PredTabExpandedTableLine(ilView);
                for (final Iterator iterIlViewColumn = ilView.getColumns().iterator(); iterIlViewColumn.hasNext(); ) {
                    final ResultColumn column = (ResultColumn)iterIlViewColumn.next();

                    PredTabExpandedColumnLine columnLine;
                    // The third argument is the inverse of isComputed: computed columns get false,
                    // plain columns get true.
                    boolean columnType = column.isComputed();
                    if (columnType) {
                        columnLine = new PredTabExpandedColumnLine(ilViewLine, column, false);
                    } else {
                        columnLine = new PredTabExpandedColumnLine(ilViewLine, column, true);
                    }

                    // The start position is the column's offset, so inline-view columns with
                    // offset 0 or below produce no line.
                    if (columnLine.getStartPosition() > 0) {
                        m_lines.add(columnLine);
                    }
                }

                // The inline view's own line is added only when it has an alias; its column lines
                // are added either way.
                if (ilView.hasAlias()) {
                    m_lines.add(ilViewLine);
                }
            }
        }


        //
        // Top-Level Views
        //
        if (m_views != null) {
            for (final Iterator iterView = m_views.iterator(); iterView.hasNext(); ) {
                final ResultView view = (ResultView)iterView.next();

                // Only top-level views produce a line, and views never produce column lines.
                if(view.isTop()){
                    PredTabExpandedTableLine viewLine = new PredTabExpandedTableLine(view);
                    m_lines.add(viewLine);
                }
            }
        }

        //
        // WITH
        //
        for (final Iterator iterWith = m_withRepresentors.iterator(); iterWith.hasNext(); ) {
            // WITH representors are handled like tables, with column lines first and then the
            // table line.
            final ResultWithRepresentor with = (ResultWithRepresentor)iterWith.next();

            PredTabExpandedTableLine withLine = new PredTabExpandedTableLine(with);
            for (final Iterator iterColumn = with.getColumns().iterator(); iterColumn.hasNext(); ) {
                final ResultColumn column = (ResultColumn)iterColumn.next();

                PredTabExpandedColumnLine columnLine =
                    new PredTabExpandedColumnLine(withLine, column, column.isSourceExpanded());
                m_lines.add(columnLine);
            }

            m_lines.add(withLine);
        }
    }

    public void printLines() {
    }

    public Collection getLines() {
        return m_lines;
    }

    private void setLinesSource(Vector linesSource) {
        // Positions are fixed: 0 holds a TreeSet of tables, 1 a HashSet of views, 2 a HashSet of
        // inline views and 3 a TreeSet of WITH representors. A different type at any position
        // throws ClassCastException. Tables and WITH representors come out in their sorted-set
        // order; views and inline views come out in hash order.
        m_tables = (TreeSet)linesSource.get(0);
        m_views = (HashSet)linesSource.get(1);
        m_inlineViews = (HashSet)linesSource.get(2);
        m_withRepresentors = (TreeSet)linesSource.get(3);
    }

}
