/*
 * Flattens a set of hint results into HinTabLine rows. setLinesSource must run before buildLines,
 * which walks each hint, its tables and their indexes, appending one row per combination; getLines
 * then returns the gathered rows. A hint without tables gives one row with null table and index,
 * and a table without indexes gives one row with a null index.
 */
package com.sydalia.oracle.tuner.parser.application.hintab;

import com.sydalia.oracle.tuner.parser.application.ApplicationBuilder;
import com.sydalia.oracle.tuner.parser.logic.result.ResultHint;
import com.sydalia.oracle.tuner.parser.logic.structures.HintTableInfo;
import com.sydalia.oracle.tuner.parser.logic.structures.IndexData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This is creator (build/print) for hintab rows
 */
public class HinTabBuilder implements ApplicationBuilder
{
    /**
     * Rows build up across buildLines calls and nothing clears this list, so a second call appends
     * the same hints again.
     */
    private List<HinTabLine> m_lines = new ArrayList<HinTabLine>();
    private Set m_hints;

    @Override
    public void setLinesSource(final Set linesSource)
    {
        m_hints = linesSource;
    }

    @Override
    public void buildLines()
    {
        Iterator hints = m_hints.iterator();
        while (hints.hasNext())
        {
            ResultHint hint = (ResultHint) hints.next();
            if (hint.hasTables() == false)
            {
                HinTabLine hintLine = new HinTabLine(hint, null, null);
                m_lines.add(hintLine);
            }
            else
            {
                Iterator tables = hint.getHintTablesData().iterator();
                while (tables.hasNext())
                {
                    HintTableInfo table = (HintTableInfo) tables.next();
                    if (table.hasIndexes() == false)
                    {
                        HinTabLine hintLine = new HinTabLine(hint, table, null);
                        m_lines.add(hintLine);
                    }
                    else
                    {
                        Iterator indexes = table.getIndexes().iterator();
                        while (indexes.hasNext())
                        {
                            IndexData index = (IndexData) indexes.next();
                            // Example: a hint with two tables, the first holding three indexes and
                            // the second none, yields four rows.
                            HinTabLine hintLine = new HinTabLine(hint, table, index);
                            m_lines.add(hintLine);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void printLines()
    {
    }

    @Override
    public Collection getLines()
    {
        // Returns the builder's own list, so later buildLines calls show up in it.
        return m_lines;
    }
}
