/*
 * Hands column-like nodes to the shared HierarchialResolver for name resolution, dispatching by
 * exact class. Plain columns go to resolveColumn, table.* selections to resolveSelectedValue, and
 * ORDER BY items to resolveNumericOrderBy. A plain SELECT * is not dispatched here.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.resolvingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.HierarchialResolver;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceColumn;
import com.sydalia.oracle.tuner.parser.sqlmodel.OrderBy;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueTableAll;

public class ScannerResolverColumns implements ScannerInterfaceStart {

    private HierarchialResolver m_resolver;

    public ScannerResolverColumns(HierarchialResolver resolver) {
        m_resolver = resolver;
    }

    @Override
    public void handleStartNode(ParserObject node) throws ParserException {
        // Exact class checks mean subclasses of Column, SelectedValueTableAll or OrderBy are not
        // resolved by this scanner.
        if (node.getClass() == Column.class) {
            InterfaceColumn column = (InterfaceColumn) node;
            m_resolver.resolveColumn(column);
        } else if (node.getClass() == SelectedValueTableAll.class) {
            SelectedValueTableAll sv = (SelectedValueTableAll) node;
            m_resolver.resolveSelectedValue(sv); 
        } else if (node.getClass() == OrderBy.class) {
            OrderBy ob = (OrderBy) node;
            m_resolver.resolveNumericOrderBy(ob);
        }
    }
}
