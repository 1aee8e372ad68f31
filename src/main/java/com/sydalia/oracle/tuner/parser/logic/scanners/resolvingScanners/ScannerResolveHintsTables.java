/*
 * Links each exact HintSpecTable node to the first FromSimple in the resolver's root froms list
 * that matches the hint's table. Both sides then record each other. Matching reads the froms list
 * that ScannerCollectFroms appends to, so hints find nothing when that list is empty. A hint with
 * no match is left unlinked and raises no error.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.resolvingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.HierarchialResolver;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataHintTable;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;
import com.sydalia.oracle.tuner.parser.sqlmodel.HintSpecTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.Table;

import java.util.Iterator;

public class ScannerResolveHintsTables implements ScannerInterfaceStart {

    private HierarchialResolver m_resolver;

    public ScannerResolveHintsTables(HierarchialResolver resolver) {
        m_resolver = resolver;
    }

    @Override
    public void handleStartNode(ParserObject node) throws ParserException {
        if (node.getClass() != HintSpecTable.class)
            return;
        HintSpecTable hint = (HintSpecTable) node;
        FromSimple simple = getMatchFrom(hint.getTable());
        if (simple != null)
            addTwoWayLinks(hint, simple);
    }
    
    /**
     * Sets the from on the hint's logic and adds the hint to the from's resolved hints, so either
     * side can reach the other.
     */
    private static void addTwoWayLinks(HintSpecTable hintTable, FromSimple simple) throws ParserException {
        LogicDataHintTable hintTableLogic = (LogicDataHintTable) hintTable.getLogicDataAlways();
        hintTableLogic.setFrom(simple);   
        LogicDataFromSimple simpleLogic = (LogicDataFromSimple) simple.getLogicDataAlways();
        simpleLogic.addResolvedHintTable(hintTable);
    }

    /**
     * Scans the froms in list order and returns the first one whose match accepts the table. If
     * several match, later ones are never linked.
     */
    private FromSimple getMatchFrom(Table table) throws ParserException {
        Iterator iFroms =  m_resolver.getRootSubQueryLogic().getFroms().iterator();
        while( iFroms.hasNext())
        {
            FromSimple simple = (FromSimple) iFroms.next();
            if (simple.match(table))
                return simple;
        }
        
        return null;
    }
}
