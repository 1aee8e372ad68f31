/*
 * Logic for one simple FROM item. It records whether the item was expanded and from which view,
 * its sequence among the FROM items, and the hint tables and column sources resolved against it.
 * It also keeps lookup facts: a table number, whether the item was found through a public synonym,
 * and whether the owners are equal. An original offset and length are kept alongside.
 */
package com.sydalia.oracle.tuner.parser.logic.data;

import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.HintSpecTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceColumnSource;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class LogicDataFromSimple extends LogicData {
    private boolean m_expanded = false;
    /**
     * Being a set, the same hint table added twice is kept once. After setResolvedHintTables,
     * addResolvedHintTable writes into the caller's set.
     */
    private Set<HintSpecTable> m_resolvedHintsTables = new HashSet<HintSpecTable>();
    /**
     * Keeps insertion order and allows duplicates. The final list is handed out directly, so
     * callers can also add through the getter.
     */
    private final LinkedList<InterfaceColumnSource> m_resolvedColumns = new LinkedList<InterfaceColumnSource>();
    /**
     * Sequence, table number and the synonym and owner flags default to 0 or false until set. The
     * expanded view stays null until setOriginalExpandeView.
     */
    private int m_fromSequence;
    private int m_oracleRfTabNo;
    private boolean m_foundByPublicSynonym;
    private boolean m_baseOwnerEqualOwner;
    private boolean m_isExpandByConstSchemaView = false;
    private FromSimpleTable m_originalExpandedView = null;
    private int m_originalOffset = 0;
    private int m_originalLength = 0;

    public boolean isExpanded(){
        return m_expanded;
    }

    public Set<HintSpecTable> getResolvedHintsTables(){
        return m_resolvedHintsTables;
    }

    public LinkedList<InterfaceColumnSource> getResolvedColumns() {
        return m_resolvedColumns;
    }

    public int getFromSequence(){
        return m_fromSequence;
    }

    public FromSimpleTable getOriginalExpandedView(){
        return m_originalExpandedView;
    }

    public int getOriginalOffset() {
        return m_originalOffset;
    }

    public int getOriginalLength() {
        return m_originalLength;
    }

    public void setExpanded(boolean isExpanded) {
        m_expanded = isExpanded;
    }

    public void setFromSequence(int fromSequence){
        this.m_fromSequence = fromSequence;
    }

    public void setOriginalExpandeView(FromSimpleTable view){
        this.m_originalExpandedView = view;
    }

    public void setOriginalOffset(int originalOffset) {
        this.m_originalOffset = originalOffset;
    }

    public void setOriginalLength(int len) {
        this.m_originalLength = len;
    }

    public void addResolvedHintTable(HintSpecTable table){
        m_resolvedHintsTables.add(table);
    }

    public  void setResolvedHintTables(Set<HintSpecTable> resolvedHintTable){
        this.m_resolvedHintsTables = resolvedHintTable;
    }

    public void addResolvedColumn(InterfaceColumnSource column){
        m_resolvedColumns.add(column);
    }

    /**
     * Wraps the name, offset holder and column logic in a FictionalColumn, so values built this
     * way share one list with other column sources.
     */
    public void addResolvedColumn(String name, ParserObject offsetObject, LogicDataColumn columnLogic){
        InterfaceColumnSource fictional = new FictionalColumn(name, offsetObject, columnLogic);
        m_resolvedColumns.add(fictional);
    }

    public int getOracleRfTabNo(){
        return m_oracleRfTabNo;
    }

    public void setOracleRfTabNo(int rfTabNo) {
        this.m_oracleRfTabNo = rfTabNo;
    }

    public boolean isFoundByPublicSynonym(){
        return m_foundByPublicSynonym;
    }

    public void setFoundByPublicSynonym(boolean publicSynonym){
        this.m_foundByPublicSynonym = publicSynonym;
    }

    public boolean isBaseOwnerEqualOwner(){
        return m_baseOwnerEqualOwner;
    }

    public void setBaseOwnerEqualOwner(boolean baseOwnerEqualOwner){
        this.m_baseOwnerEqualOwner = baseOwnerEqualOwner;
    }

    public void setExpandByConstSchemaView(boolean expandByConstSchemaView) {
        m_isExpandByConstSchemaView = expandByConstSchemaView;
    }

    public boolean isExpandByConstSchemaView() {
        return m_isExpandByConstSchemaView;
    }
}
