/*
 * Holds the ordered items of a FROM clause and formats them. Scanning queues indent-out, newline
 * and indent-in actions under this object's USN, then scans each item one level deeper with a
 * comma and newline between items. Items are addressed by position: addFromEntry returns it, and
 * replaceItem reuses it.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatActionContainer;

public class Froms extends ParserObject implements InterfaceReplaceItem {

    private ModelList m_from = new ModelList();


    public ModelList getFromsItems() {
        return m_from;
    }
    public int addFromEntry(From from) {
        m_from.add(from);
        // Returns the new entry's position, e.g. 0 for the first item, for later use with
        // getTableOrViewByIndex or replaceItem.
        return m_from.size() - 1;
    }

    @Override
    public FromSimpleTable  getTableOrViewByIndex(int itemId) {
        // The cast throws ClassCastException when the item at that index is not a FromSimpleTable,
        // e.g. a FromSubQuery.
        return (FromSimpleTable) m_from.get(itemId);
    }
    @Override
    public void             replaceItem(int itemId, FromSimple from) {
        m_from.set(itemId, from);
    }

    @Override
    public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException {

        scan.addFormat(getUSN(), FormatActionContainer.getFormatIndentOut());
        scan.addFormat(getUSN(), FormatActionContainer.getFormatNL());
        scan.addFormat(getUSN(), FormatActionContainer.getFormatIndentIn());

        // add nl after comma in order to tune format
        m_from.addSeparators(FormatActionContainer.getFormatNLAfterComma(), scan);

        // insert a comma between each pair's entities
        m_from.performScan(indent + 1, ',' + StringManipulation.getNewLine(indent + 1), scan);


    }
}
