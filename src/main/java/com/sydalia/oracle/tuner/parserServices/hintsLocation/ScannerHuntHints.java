/*
 * Walks a parsed statement and records, for each query block it meets, where a hint can be placed
 * and which from sequences that block's tables carry. Each hierarchical unit takes the next number
 * from a counter starting at 1 and gets an entry under that number. A Hints node that follows a
 * unit then moves that entry's position to the hint's own offset. A flag, raised from the start to
 * the end of a WITH subquery, decides which entry a hint updates. HintsLocator registers one
 * instance as both start and end scanner after a ScannerSetFromsSequence pass, then reads the
 * table through getHintsLocation.
 */
package com.sydalia.oracle.tuner.parserServices.hintsLocation;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceEnd;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.From;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromComplex;
import com.sydalia.oracle.tuner.parser.sqlmodel.Hints;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceHierarchialUnit;
import com.sydalia.oracle.tuner.parser.sqlmodel.ModelList;
import com.sydalia.oracle.tuner.parser.sqlmodel.SetsOperations;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQueryWith;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public final class ScannerHuntHints implements ScannerInterfaceStart, ScannerInterfaceEnd {

    private final Hashtable m_hintsLocations;
    private int m_sequence;
    /**
     * Sequence of the latest unit recorded outside any WITH subquery, which is the entry a hint
     * found outside WITH updates. It stays null until such a unit appears.
     */
    private Integer m_sequenceWithoutWith;
    private boolean m_inWithPart;
    /**
     * Raised by each unit and lowered by the first Hints node after it, so only one hint per unit
     * is taken, even if other nodes come between them.
     */
    private boolean m_acceptHints;

    public ScannerHuntHints() {
        this.m_hintsLocations = new Hashtable();
        this.m_sequence = 0;
        this.m_inWithPart = false;
    }

    @Override
    public void handleStartNode(final ParserObject node) throws ParserException {

        // Only nodes of exactly the SetsOperations class are dropped, and this happens before the
        // checks below, so such a node never opens an entry or takes a hint.
        if (node.getClass().equals(SetsOperations.class)) {
            return;
        }

        if (node.getClass() == SubQueryWith.class) {
            this.m_inWithPart = true;

        } else if (node instanceof InterfaceHierarchialUnit) {
            handleNode((InterfaceHierarchialUnit) node);
            this.m_acceptHints = true;
        } else if (this.m_acceptHints && node.getClass().equals(Hints.class)) {
            handleNode((Hints) node);
            this.m_acceptHints = false;
        }
    }

    @Override
    public void handleEndNode(final ParserObject node) throws ParserException {
        if (node.getClass() == SubQueryWith.class) {
            this.m_inWithPart = false;

        }

    }

    private Integer getNextSequence() {
        this.m_sequence++;
        return getSequence();
    }

    private Integer getSequence() {
        return new Integer(this.m_sequence);
    }

    private void addHintLocationToResults(final InterfaceHierarchialUnit hUnit) {
        // The default position is just past the unit's first keyword: offset 10 with a 6-character
        // keyword gives 16. A later hint replaces this value.
        final int position = hUnit.getFormatInfo().getOffset() + hUnit.getFirstKeywordLength();

        final HashSet tabNos = new HashSet();
        final ModelList froms = hUnit.getFroms().getFromsItems();
        if (froms != null) {
            final Iterator it = froms.iterator();
            while (it.hasNext()) {
                From from = (From) it.next();
                // For a complex from, only its first table or view (index 0) is recorded. The cast
                // below expects logic data of type LogicDataFromSimple.
                if (from.getClass() == FromComplex.class) {
                    from = ((FromComplex) from).getTableOrViewByIndex(0);
                }

                final LogicDataFromSimple logic = (LogicDataFromSimple) from.getLogicData();

                tabNos.add(new Integer(logic.getFromSequence()));
            }
        }

        final HintLocationData hintData = new HintLocationData(position, tabNos);
        // The counter also advances for units inside WITH, so numbers run over all units in visit
        // order. A WITH unit visited first gets 1, and the next unit gets 2.
        final Integer secuence = getNextSequence();
        if (!this.m_inWithPart) {
            this.m_sequenceWithoutWith = secuence;
        }

        this.m_hintsLocations.put(secuence, hintData);

    }

    private void addHintLocationToResults(final Hints hint) {
        final int position = hint.getFormatInfo().getOffset();

        Integer sequence;
        // Inside WITH, the hint goes to the latest unit. Outside WITH, it goes to the last unit
        // recorded outside WITH, which skips any WITH units numbered since then.
        if (this.m_inWithPart) {
            sequence = getSequence();
        } else {
            sequence = this.m_sequenceWithoutWith;
        }

        final HintLocationData hintData = (HintLocationData) this.m_hintsLocations.get(sequence);
        hintData.updatePosition(position);

    }

    private void handleNode(final InterfaceHierarchialUnit node) {
        addHintLocationToResults(node);

    }

    private void handleNode(final Hints node) {
        addHintLocationToResults(node);


    }

    /**
     * Returns the live table, not a copy. Its keys are Integer sequences starting at 1, and its
     * values are HintLocationData.
     */
    public Hashtable getHintsLocation() {
        return this.m_hintsLocations;
    }
}
