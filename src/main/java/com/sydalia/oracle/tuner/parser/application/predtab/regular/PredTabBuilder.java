/*
 * Turns the parse results passed to setLinesSource into a flat list of PredTabTableLine and
 * PredTabColumnLine rows for the regular predicate table. setLinesSource must run first, because
 * it unpacks one Vector into four sets: tables, views, in-line views and WITH representors.
 * buildLines then walks those sets in a fixed order (tables, in-line views, views, WITH) and adds
 * each object's column lines before its own table line. getLines hands back the accumulated list,
 * and printLines does nothing.
 */
package com.sydalia.oracle.tuner.parser.application.predtab.regular;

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

/**
 * Regular Predicates builder.
 */
public final class PredTabBuilder implements ApplicationBuilder {

    /**
     * Output rows in build order; the list is never cleared, so each buildLines call appends to
     * whatever earlier calls left.
     */
    private final List m_lines = new ArrayList(100);
    // Data from sql parse tree 
    private Set m_tables;
    private Set m_views;
    private Set m_inlineViews;
    private Set m_withRepresentors;

    /**
     * CTOR.
     */
    public PredTabBuilder() {
    }

    /* (non-Javadoc)
     * @see com.sydalia.oracle.tuner.parser.application.ApplicationBuilder#setLinesSource(java.util.Set)
     */
    public void setLinesSource(Set source) {
        // Only the first element of the set is read and any further elements are ignored; an empty
        // set leaves all four sources unset.
        Iterator i = source.iterator();
        if (i.hasNext()) {
            setLinesSource((Vector) i.next());
        }
    }

    /**
     * Slots 0 to 3 of the vector must hold the tables, views, in-line views and WITH representors;
     * each cast throws ClassCastException if a slot holds a different set type.
     */
    private void setLinesSource(Vector source) {
        m_tables = (TreeSet) source.get(0);
        m_views = (HashSet) source.get(1);
        m_inlineViews = (HashSet) source.get(2);
        m_withRepresentors = (TreeSet) source.get(3);
    }

    /**
     * Build tables lines & columns lines.
     */
    public void buildLines() {
        // m_tables and m_withRepresentors are used without a null check, unlike views and in-line
        // views, so setLinesSource must already have supplied them.
        Iterator tables = m_tables.iterator();
        while (tables.hasNext()) {
            ResultTable table = (ResultTable) tables.next();
            PredTabTableLine tableLine = new PredTabTableLine(table);
            Iterator columns = table.getColumns().iterator();
            while (columns.hasNext()) {
                ResultColumn column = (ResultColumn) columns.next();
                // The column's own isSourceExpanded flag becomes the view indication that
                // PredTabColumnLine uses when choosing the row type.
                PredTabColumnLine columnLine = new PredTabColumnLine(tableLine, column, column.isSourceExpanded());
                m_lines.add(columnLine);
            }
            // The table line is added after its columns, so each table's group of rows ends with
            // its table line.
            m_lines.add(tableLine);
        }

        // In-Line
        if (m_inlineViews != null) {
            Iterator inlineViews = m_inlineViews.iterator();
            while (inlineViews.hasNext()) {
                ResultInLineView ilView = (ResultInLineView) inlineViews.next();
                // Expanded in-line views, and those not marked for regular predicates, produce no
                // lines at all.
                if (!ilView.isExpand()) {
                    if (ilView.useRegularPred()) {
                        PredTabTableLine ilViewLine = new PredTabTableLine(ilView);
                        Iterator ilViewColumns = ilView.getColumns().iterator();
                        while (ilViewColumns.hasNext()) {
                            ResultColumn column = (ResultColumn) ilViewColumns.next();
                            boolean columnType = column.isComputed();
                            PredTabColumnLine columnLine = null;
                            // View indication is false for computed columns and true for all other
                            // columns of the in-line view.
                            if (columnType) {
                                columnLine = new PredTabColumnLine(ilViewLine, column, false);
                            } else {
                                columnLine = new PredTabColumnLine(ilViewLine, column, true);
                            }
                            // Columns with a start position of 0 or less are dropped. One example
                            // is an expanded column without a view source, whose start position
                            // stays 0.
                            if (columnLine.getStartPosition() > 0) {
                                m_lines.add(columnLine);
                            }
                        }

                        // The in-line view's own line is kept only when it has an alias, while its
                        // qualifying columns are kept either way.
                        if (ilView.hasAlias()) {
                            m_lines.add(ilViewLine);
                        }
                    }
                }
            }
        }
        //View
        if (m_views != null) {
            Iterator views = m_views.iterator();
            while (views.hasNext()) {
                ResultView view = (ResultView) views.next();
                PredTabTableLine viewLine = new PredTabTableLine(view);
                Iterator viewColumns = view.getColumns().iterator();
                while (viewColumns.hasNext()) {
                    ResultColumn column = (ResultColumn) viewColumns.next();
                    // The four-argument constructor marks the view stage and renumbers the column
                    // from the view's select list.
                    PredTabColumnLine columnLine = new PredTabColumnLine(viewLine, column, true, view);
                    m_lines.add(columnLine);
                }
                m_lines.add(viewLine);
            }
        }

        //With
        Iterator withRepresentors = m_withRepresentors.iterator();
        while (withRepresentors.hasNext()) {
            ResultWithRepresentor with = (ResultWithRepresentor) withRepresentors.next();
            PredTabTableLine withLine = new PredTabTableLine(with);

            Iterator columns = with.getColumns().iterator();
            while (columns.hasNext()) {
                ResultColumn column = (ResultColumn) columns.next();
                PredTabColumnLine columnLine = new PredTabColumnLine(withLine, column, column.isSourceExpanded());
                m_lines.add(columnLine);
            }
            m_lines.add(withLine);
        }
    }

    /**
     * @see com.sydalia.oracle.tuner.parser.application.ApplicationBuilder#printLines()
     */
    public void printLines() {
    }

    /**
     * @see com.sydalia.oracle.tuner.parser.application.ApplicationBuilder#getLines()
     */
    public Collection getLines() {
        // Returns the internal list itself, so callers see, and can change, the builder's rows.
        return m_lines;
    }
}
