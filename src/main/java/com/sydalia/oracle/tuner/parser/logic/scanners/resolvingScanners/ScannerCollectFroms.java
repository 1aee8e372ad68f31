/*
 * Collects every FromSimple node the traversal visits into the froms list of the resolver's root
 * subquery logic. Entries are appended in visit order. The instanceof test accepts subclasses too,
 * unlike the exact class checks in the other scanners.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.resolvingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.HierarchialResolver;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataBaseUnit;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;

public class ScannerCollectFroms implements ScannerInterfaceStart {

    private HierarchialResolver m_resolver;

    public ScannerCollectFroms(HierarchialResolver resolver) {
        m_resolver = resolver;
    }

    @Override
    public void handleStartNode(ParserObject node) throws ParserException {
        if (!(node instanceof FromSimple))
            return;

        FromSimple simple = (FromSimple) node;
        LogicDataBaseUnit mySubQueryLogic = m_resolver.getRootSubQueryLogic();
        // Appending keeps source order, which later first-match searches over this list depend on.
        mySubQueryLogic.getFroms().addLast(simple);
    }
}
