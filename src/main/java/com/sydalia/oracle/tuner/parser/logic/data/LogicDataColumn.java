/*
 * Records what analysis learns about one column reference. This covers its real name, alias and
 * exported name, the clause object it appears in, and the FROM items it may come from. It also
 * covers its part in a function, predicate, boolean logic, join or ORDER BY, plus dictionary
 * location, type, instance and flags for expansion, inner correlation, numeric ORDER BY and
 * indexability. Most members are plain fields; the logic sits in getClause, getFunctionName,
 * setFunction, the source adders and isPredicateFirstJoinArgument.
 */
package com.sydalia.oracle.tuner.parser.logic.data;

import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.sqlmodel.Expression;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBoolean;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanLogic;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionFunction;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;

import java.util.ArrayList;
import java.util.List;

public class LogicDataColumn extends LogicData {
    private String m_columnRealName = null;
    private String m_columnAlias = null;
    private ParserObject m_clause;
    private List<FromSimple> m_sources;
    private ExpressionFunction m_function = null;
    private ExpressionBoolean m_predicate = null;
    private Expression m_predicateOtherSide = null;
    private ExpressionBooleanLogic m_booleanLogic = null;
    private boolean m_predicateFirstArgument = false;
    private boolean m_isJoinColumn = false;
    /**
     * Join sequence, ORDER BY direction, dictionary location, instance, type and the indexable
     * flag default to 0 or false until set.
     */
    private int m_joinSequence;
    private boolean m_orderByIsAsc;
    private int m_dictionaryLocation;
    private int m_instance;           //for bind var
    private String m_columnExportedName = null;
    private int m_columnType;
    private int m_originalOffset = 0;
    private boolean m_expanded = false;
    private boolean m_innerCorrelation = false;
    private boolean m_disqualifiedForIndexable;
    private boolean m_isNumericOrderBy = false;

    public String getColumnRealName(){
        return m_columnRealName;
    }

    public String getAlias(){
        return m_columnAlias;
    }

    /**
     * Returns the runtime class of the clause object, so callers tell clause kinds apart by class.
     * setClause must run first, or this throws NullPointerException.
     */
    public Class getClause(){
        return m_clause.getClass();
    }

    public ParserObject getClauseObject(){
        return m_clause;
    }

    public List<FromSimple> getSources(){
        return m_sources;
    }

    /**
     * Returns null while no function is recorded, otherwise that function's name.
     */
    public String getFunctionName(){
        if(m_function == null){
            return null;
        }
        return m_function.getName();
    }

    public ExpressionBoolean getPredicate(){
        return m_predicate;
    }

    public Expression getPredicateOtherSide() {
        return m_predicateOtherSide;
    }

    public boolean isOrderByAsc(){
        return m_orderByIsAsc;
    }

    public int getOriginalOffset() {
        return m_originalOffset;
    }

    public int getJoinSequence() {
        return m_joinSequence;
    }

    public boolean getInnerCorrelation() {
        return m_innerCorrelation;
    }

    public int getDictionaryLocation() {
        return m_dictionaryLocation;
    }

    public String getColumnExportedName() {
        return m_columnExportedName;
    }

    public void setColumnExportedName(String name) {
        this.m_columnExportedName = name;
    }

    public void setColumnRealName(String name) {
        this.m_columnRealName = name;
    }

    public void setColumnAlias(String alias) {
        this.m_columnAlias = alias;
    }

    public void setOriginalOffset(int originalOffset) {
        this.m_originalOffset = originalOffset;
    }

    public void setJoinSequence(int joinSequence) {
        m_joinSequence = joinSequence;
    }

    public void setJoinColumn(boolean isJoinColumn) {
        m_isJoinColumn = isJoinColumn;
    }

    public boolean isJoinColumn(){
        return m_isJoinColumn;
    }

    public void setBooleanLogic(ExpressionBooleanLogic booleanLogic){
        m_booleanLogic = booleanLogic;
    }

    public ExpressionBooleanLogic getBooleanLogic(){
        return m_booleanLogic;
    }

    public void setPredicateFirstArgument(boolean predicateFirstArgument){
        m_predicateFirstArgument = predicateFirstArgument;
    }

    /**
     * True only when the column is both the first predicate argument and a join column; either
     * flag alone gives false.
     */
    public boolean isPredicateFirstJoinArgument() {
        return (m_predicateFirstArgument == true && m_isJoinColumn == true);
    }

    public boolean isPredicateFirstArgument() {
        return m_predicateFirstArgument;
    }

    public void setExpanded(boolean isExpanded) {
        this.m_expanded = isExpanded;
    }

    public boolean isExpandedColumn() {
        return m_expanded;
    }

    public void setPredicate(ExpressionBoolean predicate) {
        this.m_predicate = predicate;
    }

    public void setPredicateOtherSide(Expression other) {
        this.m_predicateOtherSide = other;
    }

    public void setOrderByAsc(boolean asc){
        m_orderByIsAsc = asc;
    }

    public void setClause(ParserObject clause){
        m_clause = clause;
    }

    /**
     * Creates the list on the first add, so getSources returns null until a source is added or
     * set. Duplicates are kept.
     */
    public void addSource(FromSimple from){
        if(m_sources == null){
            m_sources = new ArrayList<FromSimple>();
        }
        m_sources.add(from);
    }

    /**
     * A null argument changes nothing and leaves a null list null. Otherwise the entries are
     * appended in order.
     */
    public void addAllSources(List<FromSimple> froms){
        if(froms != null){
            if(m_sources == null){
                m_sources = new ArrayList<FromSimple>();
            }
            m_sources.addAll(froms);
        }
    }

    /**
     * Stores the caller's list itself rather than a copy, so later calls to addSource or
     * addAllSources append to that same list.
     */
    public void setSources(List<FromSimple> froms){
        m_sources = froms;
    }

    /**
     * Keeps the first non-null function and ignores later calls while one is set. Passing null
     * leaves the slot open for the next call.
     */
    public void setFunction(ExpressionFunction function){
        if(m_function == null){
            m_function = function;
        }
    }

    public void setInnerCorrelation(boolean correlated) {
        this.m_innerCorrelation = correlated;
    }

    public void setDictionaryLocation(int dictionaryLocation){
        this.m_dictionaryLocation = dictionaryLocation;
    }

    public int getInstance() {
        return m_instance;
    }

    public void setInstance(int instance){
        this.m_instance = instance;
    }

    public boolean isDisqualifiedForIndexable() {
        return m_disqualifiedForIndexable;
    }

    public void setDisqualifiedForIndexable(boolean forIndexable) {
        this.m_disqualifiedForIndexable = forIndexable;
    }

    public int getColumnType(){
        return m_columnType;
    }

    public void setColumnType(int type){
        m_columnType = type;
    }

    public boolean isNumericOrderBy() {
        return this.m_isNumericOrderBy;
    }

    public void setNumericOrderBy(boolean numericOrderBy) {
        this.m_isNumericOrderBy = numericOrderBy;
    }
}
