/*
 * Walks a parsed statement's syntax tree through handleStartNode and turns each node of exact
 * class FromSimpleTable, each node of exact class Column and each Hint node into a ComparedItem
 * keyed by the node's offset. All items go into one set that getParseItems returns. The
 * constructor flag picks expanded-view key classes for table and column items, while hint items
 * always get a hint key. Column data is reduced to comparable text: operators are normalized,
 * clause names shortened, and only columns with exactly one source are kept. Nothing here clears
 * the set, so items accumulate over every node scanned.
 */
package com.sydalia.oracle.tuner.tests.RegressionTest.ParserImage;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataHintTable;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.From;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.Hint;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.Table;
import com.sydalia.oracle.tuner.tests.RegressionTest.Compared.ComparedItem;
import com.sydalia.oracle.tuner.tests.RegressionTest.Compared.ComparedKey;
import com.sydalia.oracle.tuner.tests.RegressionTest.Compared.ComparedKeyColumn;
import com.sydalia.oracle.tuner.tests.RegressionTest.Compared.ComparedKeyExpandedColumn;
import com.sydalia.oracle.tuner.tests.RegressionTest.Compared.ComparedKeyExpandedTable;
import com.sydalia.oracle.tuner.tests.RegressionTest.Compared.ComparedKeyHint;
import com.sydalia.oracle.tuner.tests.RegressionTest.Compared.ComparedKeyTable;

import java.util.HashSet;
import java.util.List;

/**
 * Scan syntax tree and collect parser items.
 * Used to create parser model of one statement
 *
 */
public class ScannerCollectItems implements ScannerInterfaceStart {
    /**
     * Filled by handleStartNode and handed out as is by getParseItems, so callers see the live set
     * rather than a snapshot.
     */
    private HashSet m_newParserItems;

    /**
     * When true, table and column items get the expanded key classes instead of the plain ones.
     */
    private boolean m_isViews;

    public ScannerCollectItems(boolean isViews) {
        m_newParserItems = new HashSet();
        m_isViews = isViews;
    }

    public HashSet getParseItems() {
        return m_newParserItems;
    }

    @Override
    public void handleStartNode(ParserObject node) throws ParserException {
        // Tables and columns are matched by exact class, so their subclasses are skipped, while
        // hints use instanceof and accept any Hint subclass.
        Class type = node.getClass();

        if (type.equals(FromSimpleTable.class)) {
            getTableInformation((InterfaceTable) node);
        } else if (type.equals(Column.class)) {
            getColumnInformation((Column) node);
        } else if (node instanceof Hint) {
            getHintInformation((Hint) node);
        }
    }

    private void getTableInformation(InterfaceTable tableHolder)
            throws ParserException {
        Table table = tableHolder.getTable();
        LogicData logic = tableHolder.getLogicData();

        // The item holds table name, schema name and logic sequence, in that order, keyed by the
        // table's offset.
        ComparedItem item = createTableItem(table.getOffset(), table
                .getTableName(), table.getUsedSchemaName(), logic.getSequence());
        m_newParserItems.add(item);
    }
    
    private void getHintInformation(Hint hint) throws ParserException{
        LogicData logic = hint.getLogicData();
        // Stays empty unless the hint's logic data is a table hint, in which case the name comes
        // from the hinted From entry.
        String table = "";
        
        if (logic instanceof LogicDataHintTable){
            From f = ((LogicDataHintTable)logic).getFrom();
            table = ((FromSimpleTable)f).getTable().getTableName();    
        }
        
        ComparedItem item = createHintItem(hint.getOffset(), hint.getName(), table);
        m_newParserItems.add(item);
    }

    private void getColumnInformation(Column column) throws ParserException {

        // Assumes every Column reaching here carries LogicDataColumn logic data; otherwise the
        // cast throws.
        LogicDataColumn logic = (LogicDataColumn) column.getLogicData();

        List<FromSimple> sources = logic.getSources();
        if (sources == null) {
            return;
        }

        // only columns with a single source table are collected
        if (sources.size() != 1) {
            return; 
        }
        
        FromSimple source = sources.get(0);
        // Remains null when the single source is not exactly FromSimpleTable, which later yields
        // the placeholder table name and sequence 0.
        FromSimpleTable table=null;

        if (source.getClass() == FromSimpleTable.class) {
            table = (FromSimpleTable) source;
        }
        
        // Column column_name clause function_name columnNumberInOrderByClause operator otherSideStr areColumnsJoinPredicateSameColumnsJoinPredicate areColumnsJoinPredicateOtherSameColumnsJoinPredicate

        String functionName = logic.getFunctionName();
        if (functionName == null) {
            functionName = new String("");
        }

        String operator = new String("");
        String op1 = new String("^=");
        String op2 = new String("<>");

        // The operator is normalized so equivalent spellings compare equal: "^=" and "<>" both
        // become "!=". A leading "not " (four characters) is stripped, so "not in" becomes "in".
        // Without a predicate the operator stays empty.
        if (logic.getPredicate() != null) {
            if (logic.getPredicate().getOperator() != null){
                operator = logic.getPredicate().getOperator().getName();
                if (operator.equals(op1) || operator.equals(op2))
                    operator = new String("!=");
            }
            if( operator.startsWith("not"))
                operator = operator.substring(4);
        }

        String otherPredicateType= new String("");
        // Reduces the class name to its simple form, e.g. "class ...sqlmodel.Column" gives
        // "Column".
        if (logic.getPredicateOtherSide() != null)
            otherPredicateType = getObjName(logic.getPredicateOtherSide().getClass().toString());

        String in = new String("in");
        // For an "in" predicate where this column is the first join argument, the other side is
        // recorded as "column" regardless of its real class.
        if (operator.equals(in) && logic.isPredicateFirstJoinArgument())
            otherPredicateType = new String ("column");

        String tableName = new String ("Missing in dictionary!! ");
        int sequence = 0;
        
        if (table != null){
            tableName = table.getTable().getTableName();    
            sequence = table.getLogicData().getSequence();
        }
        
        // The clause's text after its last dot is used, and "Having" is folded into "Where" so
        // both clauses produce the same item.
        String clauseName = getObjName(logic.getClause().toString());
        String having = new String ("Having");
        if (clauseName.compareTo(having) == 0)
            clauseName = new String("Where");

        // Group-by/order-by order and column sequence are always passed as 0. Only the table name
        // and sequence vary with the resolved source.
        ComparedItem item = createColumnItem(column.getOffset(),
                ((LogicDataColumn) column.getLogicData()).getColumnRealName(),
                clauseName, logic.isOrderByAsc(), functionName, 0, operator,
                otherPredicateType, logic.isPredicateFirstJoinArgument(),
                logic.isJoinColumn(), logic.getJoinSequence(), 0,tableName, sequence);

        m_newParserItems.add(item);
    }

    private static String getObjName(String className) {
        // With no dot, lastIndexOf returns -1, so the whole string is returned unchanged.
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /**
     * Values are appended positionally: name, schema, then table order.
     */
    private ComparedItem createTableItem(int key, String Name,
            String schemaName, int tableOrder) {
        ComparedItem item = new ComparedItem();
        ComparedKey key1;
        
        if (m_isViews)
            key1 = new ComparedKeyExpandedTable();
        else
            key1 = new ComparedKeyTable();
        
        key1.setKey(key);
        item.setKey(key1);
        
        item.addValue(Name);
        item.addValue(schemaName);
        item.addValue(tableOrder);
        
        return item;
    }

    /**
     * Thirteen values are appended in parameter order, name first and table number last, so their
     * positions define the column item's layout.
     */
    private ComparedItem createColumnItem(int key, String Name,
            String sourceClause, boolean isOrderByAsc, String functionName,
            int groupByOrderByOrder, String logicExp,
            String otherPredicateType, boolean isFirstExp, boolean isJoinExp,
            int joinSequence, int colSequence,
            String tableName, int tabNum) {
        ComparedItem item = new ComparedItem();
        ComparedKey key1;
        
        if (m_isViews)
            key1 = new ComparedKeyExpandedColumn();
        else
            key1 = new ComparedKeyColumn();
        
        key1.setKey(key);
        item.setKey(key1);
        
        item.addValue(Name);
        item.addValue(sourceClause);
        item.addValue(isOrderByAsc);
        item.addValue(functionName);
        item.addValue(groupByOrderByOrder);
        item.addValue(logicExp);
        item.addValue(otherPredicateType);
        item.addValue(isFirstExp);
        item.addValue(isJoinExp);
        item.addValue(joinSequence);
        item.addValue(colSequence);
        item.addValue(tableName);
        item.addValue(tabNum);
        
        return item;
    }


    /**
     * Static because hint items ignore the views flag and always use ComparedKeyHint, holding hint
     * name then table name.
     */
    private static ComparedItem createHintItem(int key, String Name,
            String tableName) {
        ComparedItem item = new ComparedItem();
        ComparedKey key1;
        
        key1 = new ComparedKeyHint();
        
        key1.setKey(key);
        item.setKey(key1);
        
        item.addValue(Name);
        item.addValue(tableName);
        
        return item;
    }
}
