/*
 * Runs a new HierarchialResolver on each hierarchical unit the traversal visits and records the
 * first such unit. For SubQuery nodes the resolver also receives the subquery's WITH subqueries.
 * Other units pass null. The shared DictionaryHolder is handed to every resolver.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.resolvingScanners;

import com.sydalia.oracle.tuner.explain.entities.DictionaryHolder;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.HierarchialResolver;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceHierarchialUnit;
import com.sydalia.oracle.tuner.parser.sqlmodel.ModelList;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery;

public class ScannerHierarchialResolver implements ScannerInterfaceStart {

    private InterfaceHierarchialUnit m_first = null;
    private DictionaryHolder         m_dictionary;

    public ScannerHierarchialResolver(DictionaryHolder dictionary) {
        m_dictionary = dictionary;
    }

    @Override
    public void handleStartNode(ParserObject node) throws ParserException {
        if (node instanceof InterfaceHierarchialUnit) {
            InterfaceHierarchialUnit blockUnit = (InterfaceHierarchialUnit) node;
            // Only the first unit visited is kept, and later units never replace it.
            // getFirstBaseUnit returns null if no unit was visited.
            if (m_first == null)
                m_first = blockUnit;
            ModelList withSubQueries = null;
            if (blockUnit instanceof SubQuery)
                withSubQueries = ((SubQuery) blockUnit).getWithSubQueries();
            // Each unit gets its own resolver, and resolve runs immediately during the visit,
            // before the traversal descends further.
            HierarchialResolver resolver = new HierarchialResolver(blockUnit, m_dictionary, withSubQueries);
            resolver.resolve();
        }
    }

    public InterfaceHierarchialUnit getFirstBaseUnit() {
        return m_first;
    }
}
