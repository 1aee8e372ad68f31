package com.sydalia.oracle.tuner.parser.logic.result;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataBaseUnit;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataExpression;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSubQuery;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.Delete;
import com.sydalia.oracle.tuner.parser.sqlmodel.Expression;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBindVariable;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBoolean;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanIn;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBooleanLogic;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionConstant;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionFunction;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionQuantifiedBoolean;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.GroupBy;
import com.sydalia.oracle.tuner.parser.sqlmodel.Insert;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceHierarchialUnit;
import com.sydalia.oracle.tuner.parser.sqlmodel.ModelList;
import com.sydalia.oracle.tuner.parser.sqlmodel.OrderBy;
import com.sydalia.oracle.tuner.parser.sqlmodel.Select;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValue;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValues;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.Table;
import com.sydalia.oracle.tuner.parser.sqlmodel.UpdateSet;
import com.sydalia.oracle.tuner.parser.sqlmodel.Where;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Result row for one column reference of a parsed statement; clause, predicate and join flags are
 * all read from the column's logic data.
 */
public final class ResultColumn extends ResultLocation{
    
    private final LogicDataColumn m_logic;
    private final boolean m_isFictional;
    private final boolean m_computed;
    private final ParserObject m_column; //reference to root parser object to calculate length as wanted
    private boolean m_isCreateFromView; //create from view_name . or from table_name.
    /**
     * Shared by every instance and filled lazily by the first constructor; names are stored upper
     * case and looked up after upper-casing with the English locale.
     */
    private static Set<String> m_aggregateFunctions = new HashSet<String>();//Sub array containing all aggregated functions
    

    public ResultColumn(LogicDataColumn logic, ParserObject offset, String name, boolean isFictional, boolean isComputed){
        super(logic, offset, name);
        m_logic = logic;
        this.m_isFictional = isFictional;
        this.m_computed = isComputed;
        m_column = offset;
        m_isCreateFromView = false;
        
        // Only an empty set triggers the fill, so later instances reuse the table that the first
        // one built.
        if (m_aggregateFunctions.isEmpty()){ //Make array of all aggregated functions
            createAggFuncTable();
        }
    }
    
    /**
     * Initiate the m_aggregateFunctions data-member: 
     * This data-member contains a subarray of all the aggregated functions handled by the parser.
     */
    public static void createAggFuncTable(){
        m_aggregateFunctions.add("AVG");
        m_aggregateFunctions.add("CORR");
        m_aggregateFunctions.add("COUNT");
       
        m_aggregateFunctions.add("COVAR_POP");
        m_aggregateFunctions.add("COVAR_SAMP");
       
        m_aggregateFunctions.add("GLB");
       
        m_aggregateFunctions.add("GROUPING"); 
        m_aggregateFunctions.add("LUB");
       
        m_aggregateFunctions.add("MAX");
        m_aggregateFunctions.add("MIN");
       
        m_aggregateFunctions.add("REGR_SLOPE");
        m_aggregateFunctions.add("REGR_INTERCEPT");
        m_aggregateFunctions.add("REGR_COUNT");
        m_aggregateFunctions.add("REGR_R2");
        m_aggregateFunctions.add("REGR_AVGX");
        m_aggregateFunctions.add("REGR_AVGY");
        m_aggregateFunctions.add("REGR_SXX");
        m_aggregateFunctions.add("REGR_SYY");
        m_aggregateFunctions.add("REGR_SXY");
       
        m_aggregateFunctions.add("STDDEV");
        m_aggregateFunctions.add("STDDEV_POP");
        m_aggregateFunctions.add("STDDEV_SAMP");
       
        m_aggregateFunctions.add("VAR_POP");
        m_aggregateFunctions.add("VARIANCE");
       
        m_aggregateFunctions.add("SUM");
        m_aggregateFunctions.add("VAR_SAMP");
    }
    
    /**
     * return column name
     * 
     * @return column name 
     */
    public String getColumnRealName(){
        return m_logic.getColumnRealName();
    }
    
    /**
     * 
     * @return true if result column is computed
     *                (contained in a function).
     */
    public boolean isComputed(){
        return m_computed;
    }
    
    private String getColumnAlias(){
        return m_logic.getAlias();
    }
    
    /**
     * @param isExpand true for the expanded full name length, false for the simple full name length
     * @return the length of the column's text
     */
    private int getLength(boolean isExpand){
        // A numeric ORDER BY item such as "ORDER BY 2" has no column text, so its length is taken
        // from the name, e.g. "2" gives 1.
        if(m_logic != null && m_logic.isNumericOrderBy()){
            return getName().length();
        }
        
        // An exact class match is used, so a subclass of Column falls to the SelectedValue cast
        // below.
        if(m_column.getClass() == Column.class){
            if(isExpand){
                return ((Column)m_column).getFullNameLengthExpand();
            }else{
                return ((Column)m_column).getFullNameLength();
            }
        }else{
            return ((SelectedValue)m_column).getSelectedLength();
        }
    }

    @Override
    public int getLength() {
        return getLength(false);
    }
    
    public int getLengthExpand(){        
        return getLength(true);
    }
    
    /**
     * 
     * @return Table, the prefix table of the result column.
     */
    public Table getPrefixTable(){
        // Only a plain Column carries a prefix table; selected values and null offsets yield null.
        if(m_column == null || m_column.getClass() != Column.class){
            return null;
        }
        return ((Column)m_column).getPrefixTable();
    }
    
    /**
     * Returns the sequence of appearing number in the 
     * sql statement.
     */
    public int getSequenceNumberInSQL() {
        if(m_column == null || m_column.getClass() != Column.class){
            return m_logic.getInstance();        
        }
        // For a plain Column the instance number comes from the referenced object's own logic data
        // rather than from this column's logic data.
        return ((LogicDataColumn)(m_column.getLogicData())).getInstance();        
    }
    
    /**
     * Returns the dictionary location of the column in its table.
     */
    public int getSequenceNumberInTable() {
        return m_logic.getDictionaryLocation();
    }
    
    /**
     * Return the view of this FromSimpleTable.
     * @return FromSimpleTable, the view of this FromSimpleTable or null if not from a view
     */
    public FromSimpleTable getViewSource(){
        List<FromSimple> sources = m_logic.getSources();
        if(sources == null){
            return null;
        }
        // A column resolved to several sources, or to none, cannot be traced to a single view.
        if(sources.size() != 1){
            return null;
        }
        LogicDataFromSimple sourceLogic = (LogicDataFromSimple) sources.get(0).getLogicData();
        return sourceLogic.getOriginalExpandedView();
    }
    
    /**
     * Returns the index of the column appearing
     * in the sql statement.
     */
    public int getOriginalPosition() {
        return m_logic.getOriginalOffset();
    }
        
    /**
     * Returns the operator code of the predicate:
     * 0 = None/Other,
     * 1 = Equal,
     * 2 = Greater,
     * 3 = Less,
     * 4 = Not Equal,
     * 5 = Greater or Equal,
     * 6 = Less or Equal,
     * 7 = Between,
     * 8 = Like,
     * 9 = In,
     * 10 = Is
     */
    public int getOperator() {
        // Callers rely on 0 meaning "no predicate"; getIndexability treats it as not indexable.
        if(m_logic.getPredicate() == null)
            return 0;
        String operator = ( m_logic.getPredicate().getOperator() ).getName();
        if(operator.equalsIgnoreCase("=")){
            return 1;
        }else if(operator.equalsIgnoreCase(">")){
            // With the column on the right, "5 > col" reads as "col < 5", so Greater is reported
            // as Less. The same swap is applied to the other three ordered operators.
            if(shouldInverseOperator()){
                return 3;
            }else{
                return 2;
            }
        }else if(operator.equalsIgnoreCase("<")){
            if(shouldInverseOperator()){
                return 2;
            }else{
                return 3;
            }
        }else if(operator.equalsIgnoreCase("!=") || operator.equalsIgnoreCase("=!") || operator.equalsIgnoreCase("^=") || operator.equalsIgnoreCase("<>")){
            return 4;
        }else if(operator.equalsIgnoreCase(">=") || operator.equalsIgnoreCase("=>")){
            if(shouldInverseOperator()){
                return 6;
            }else{
                return 5;
            }
        }else if(operator.equalsIgnoreCase("<=") || operator.equalsIgnoreCase("=<")){
            if(shouldInverseOperator()){
                return 5;
            }else{
                return 6;
            }
        }else if(operator.equalsIgnoreCase("between") || operator.equalsIgnoreCase("not between")){
            return 7;
        }else if(operator.equalsIgnoreCase("like") || operator.equalsIgnoreCase("not like")){
            return 8;
        }else if(operator.equalsIgnoreCase("in") || operator.equalsIgnoreCase("not in")){
            return 9;
        }else if(operator.equalsIgnoreCase("is") || operator.equalsIgnoreCase("is not")){
            return 10;
        }else
            return 0;
    }
    
    /**
     * @return true if we should inverse the ordinary operator (<, >, <=, >=),
     *         i.e. when the column is not the first argument of the predicate.
     */
    private boolean shouldInverseOperator() {
        if(!m_logic.isPredicateFirstArgument()){
            return true;
        }
        return false;
    }
    
    /**
     * Returns if more of another side then: column, Expression, Sub Query etc.
     * 1 = Column,
     * 2 = Expression,
     * 3 = Bind Variable,
     * 4 = Function,
     * 5 = Sub Query,
     * 6 = Other(Operator)
     */
    public int getOtherPredicatType() {
        // No other side, as with IS NULL, is reported as 6.
        if(m_logic.getPredicateOtherSide() == null){
            return 6;
        }

        Class predicateType = m_logic.getPredicate().getClass();
        // For IN, a column that is the first join argument stands with the value list, so it
        // reports 1 whatever the list holds.
        if (predicateType.equals(ExpressionBooleanIn.class) && m_logic.isPredicateFirstJoinArgument())
        {
            return 1; // indicates list accompanying where column is defined
        }
        Class otherType = m_logic.getPredicateOtherSide().getClass();
        if (otherType.equals(Column.class)){
                return 1;
        }else if (otherType.equals(ExpressionConstant.class)){
            return 2;
        }else if (otherType.equals(ExpressionBindVariable.class)){
            return 3;
        }else if (otherType.equals(ExpressionFunction.class)){
            return 4;
        }else if (otherType.equals(SubQuery.class)){
            return 5;
        }else{
            return 6;
        }
    }
        
    /**
     * join side of the column: L (left), R (right) or N (no join)
     *
     */    
    public String getJoinSide() {
        // The join side is taken from the join sequence alone, so it can be L or R even when
        // isJoinColumn is false and getJoinSequence returns 0.
        if(m_logic.getJoinSequence() > 0){
            if(m_logic.isPredicateFirstJoinArgument()){
                return "L";
            }else{
                return "R";
            }
        }else{
            return "N";
        }
    }
        
    /**
     * join sequence of the column (0 means no join)
     *
     */    
    public int getJoinSequence() {
        if(m_logic.isJoinColumn()){
            return m_logic.getJoinSequence();
        }else{
            return 0;
        }
    }
        
    /**
     * true iff the column is in the select list
     *
     */    
    public boolean inSelect() {
        Class clause = m_logic.getClause();
        // Columns of SELECT lists, subqueries, and INSERT or DELETE statements all count as
        // selected.
        return clause.equals(SelectedValues.class) || clause.equals(SubQuery.class)
                || clause.equals(Select.class) || clause.equals(Insert.class) 
                || clause.equals(Delete.class); 
    }
        
    /**
     * Returns true iff the column is in the where clause
     *
     */    
    public boolean inWhere() {
        return m_logic.getClause().equals(Where.class);
    }
        
    /**
     * returns true iff the column is in the where clause and is a join column
     *
     */    
    public boolean inJoin() {
        if(m_logic.getClause().equals(Where.class)){
            return m_logic.isJoinColumn();
        }else{
            return false;
        }
    }
        
    /**
     * returns true iff the column is in the update statement
     *
     */    
    public boolean inUpdate() {
        return m_logic.getClause().equals(UpdateSet.class);
    }
        
    /**
     * returns true iff the column in the
     * distinct statement of the select
     *
     */    
    public boolean inDistinct() {
        if(m_logic.getClause().equals(SelectedValues.class)){
            SelectedValues values = ((SelectedValues)m_logic.getClauseObject()); 
            return values.isDistinct();
        }else{
            return false;
        }
    }
    
    /**
     * returns true iff this column is in the order by clause
     *
     */    
    public boolean inOrderBy() {
        return m_logic.getClause().equals(OrderBy.class);
    }
    
    /**
     * returns true iff this column is in the group by clause
     *
     */    
    public boolean inGroupBy() {
        return m_logic.getClause().equals(GroupBy.class);
    }
    
    /**
     * Returns true if this column is aggreagtaed
     *
     */    
    public boolean isAggregate() {
        String functionName = getFunction();
        if(functionName != null) 
            return isAggregatedFunction(functionName);
        else
            return false;
    }
    
    /**
     * return name of function that computation involves this column
     *
     */    
    public String getFunction() {
        return m_logic.getFunctionName();
    }
    
    /**
     * true if the column is correlated 
     *  to an inner column
     *
     */    
    public boolean getInnerCorrelation() {
        return m_logic.getInnerCorrelation();
    }
    
    /**
     * X: not indexable
     * Y: indexable for all queries
     * T: indexable for create table option on subquery  
     */    
    public String getIndexability() {
        ExpressionBoolean predicate = m_logic.getPredicate();
        if(predicate == null){
            return "X"; //not indexable
        }
        // column should have dictionary location
        if (m_logic.getDictionaryLocation() < 1) {
            return "X"; //not indexable
        }

        if (m_logic.isDisqualifiedForIndexable()) {
            return "X"; //not indexable
        }
              
        // The operator is checked first because the checks after it assume a predicate with a
        // known, non-negated operator.
        switch(getOperator()){
            case 4: //NOT EQUAL
            case 0: //NULL
                return "X"; //not indexable
                    
            default:                
                // column should be standalone within predicate
                if(!isStandaloneColumn()){
                    return "X"; //not indexable
                }   
                
                // A LIKE can use an index only when the pattern has no wildcards; for example
                // 'ABC' passes, while 'AB%' and 'A_C' fail.
                if(getOperator() == 8){
                    if(!hasValidOtherSideConstant()){
                        return "X"; //not indexable
                    }
                }
                
                if(!hasValidOtherSideExpression()){
                    return "X"; // not indexable
                }
                
                // "T" is returned when the column has no single source, or when another side of
                // the predicate uses the same source, e.g. t.a = t.b.
                if(!hasValidOtherSideSource()){
                    return "T"; // indexable
                }
            
                return "Y"; // indexable
        }
    }
        
    
    /**
     * Returns the location sequence of the column.
     */
    @Override
    public int getLocation() {
        return m_logic.getLocation().getLocationSequence();
    }
    
    /**
     * Return true if the location is table or
     * from clause sub query with an original
     * from clause table or view (i.e.: view_name1, view_name2 ...)
     * else return false (i.e.: sub_query)
     * 
     * @return boolean
     */
    public boolean isContainerView() {
        InterfaceHierarchialUnit locationHolder = m_logic.getLocation();
        // A location with no enclosing FROM subquery is a plain table, never a view.
        FromSubQuery sqFather = locationHolder.getFather();
        if( sqFather == null){            
            return false;
        }
        LogicData logic = sqFather.getLogicData(); 
        if(logic.getClass() == LogicDataSubQuery.class){
            return ((LogicDataBaseUnit)logic).isRepresentMainView();                                        
        }else{
            return false;
        }
    }
    
    /**
     * Returns the corresponding table name's location of the column.
     * If the column has a reference (in the from clause) then this method
     * will return corresponding table name's location of the column.
     * Otherwise return column's location.
     */
    public int getSourceLocation(){ 
        List<FromSimple> sources = m_logic.getSources();
        // With zero or many sources, the column's own location is used as the fallback.
        if(sources == null || sources.size() != 1){
            return m_logic.getLocation().getLocationSequence();
        
        }
        return sources.get(0).getLogicData().getLocation().getLocationSequence();
    }
    
    /**
     * return true if the location of the column
     * was determined by * expansion.
     */
    public boolean isSourceExpanded() {
        List<FromSimple> sources = m_logic.getSources();
        // With no source list, the column's own expansion flag decides; otherwise any expanded
        // source is enough.
        if(sources == null){
            return m_logic.isExpandedColumn();
        }
        
        for (FromSimple source : sources) {
            LogicDataFromSimple logic = (LogicDataFromSimple) source.getLogicData();
            if(logic.isExpanded()){
                return true;
            }
        }
        return false;
    }
    
    /**
     * return the position of this column in the order by clause
     *
     */
    public int getOrderBySequence(){
        // 0 means the column is not in ORDER BY; positions come from the clause object's logic
        // data.
        int ret = 0;
        if(inOrderBy()){
            ret = m_logic.getClauseObject().getLogicData().getPosition();
        }
        return ret;
    }
    
    /**
     * return the direction of an order by clause member. 
     *  (asc or desc)
     *
     */    
    public String getOrderByDirection() {
        // The result is "D" whenever the ascending flag is false, including for columns outside
        // ORDER BY.
        if(m_logic.isOrderByAsc()){
            return "A";
        }else{
            return "D";
        }
    }
    
    /**
     * return the position of this column in the group by clause
     *
     */    
    public int getGroupBySequence() {
        int ret = 0;
        if(inGroupBy()){
            ret = m_logic.getClauseObject().getLogicData().getPosition();
        }
        return ret;
    }
        
    /**
     * Returns the type of boolean logic
     * 1 = And
     * 2 = Or
     * 3 = Not
     */
    public int getBooleanLogic() {
        ExpressionBooleanLogic booleanLogic = m_logic.getBooleanLogic();
        // 0 means the predicate is not under AND, OR or NOT.
        if (booleanLogic == null)
            return 0;

        String boolOperator = ( booleanLogic.getOperator() ).getName();
        if(boolOperator.equalsIgnoreCase("and")){
            return 1;
        }else if(boolOperator.equalsIgnoreCase("or")){
            return 2;
        }else if(boolOperator.equalsIgnoreCase("not")){
            return 3;
        }else
            return 0;
    }
    
    /**
     * return true if this column created from
     *  * expansion.
     */    
    public boolean isStarExpanded() {
        return m_isFictional;
    }
    
    /**
     * return true if this column is an expanded column.
     */    
    public boolean isExpand() {
        return m_logic.isExpandedColumn();
    }
    
    /**
     * return true if this column is the first join argument of the predicate.
     */  
    private boolean isFirst() {
        return m_logic.isPredicateFirstJoinArgument();
    }
    
    private String getQuantify(){
        ExpressionBoolean predicate = m_logic.getPredicate();
        if(predicate == null){
            return null;
        }
        if(!predicate.getClass().equals(ExpressionQuantifiedBoolean.class)){
            return null;
        }
        ExpressionQuantifiedBoolean quantified = (ExpressionQuantifiedBoolean) predicate;
        return quantified.getQuantifyString();
    }
    
    /**
     * return true if column create from view or table.
     * view name is used only if we expand view as same name 
     * as "view_name . *;".
     * 
     * @return boolean available only if result column is
     *  table column or star expanded.
     */
    public boolean isCreateFromView() {
        return m_isCreateFromView;
    }

    public void setCreateFromView() {
        this.m_isCreateFromView = true;
    }


    @Override
    public String toString(){
        // Every getter is called here, so this throws when the column has no clause; it is meant
        // for diagnostics only.
        StringBuffer result = new StringBuffer(1000);
        result.append("Column");
        if(m_computed) result.append(" (computed)");
        result.append(": ");
        result.append("ColumnRealName(").append(this.getColumnRealName());
        result.append(") ");
        result.append("ColumnAias(").append(getColumnAlias());
        result.append(") ");
        result.append("sequence(").append(getSequence());
        result.append(") ");
        result.append("offset(").append(getOffset());
        result.append(") ");
        result.append("UseText(").append(this.getName());
        result.append(") ");
        result.append("SequenceAppearNumberInSQL(").append(getSequenceNumberInSQL());
        result.append(") ");      
        result.append("OriginalPosition(").append(this.getOriginalPosition());
        result.append(") ");      
        result.append("SequenceNumberInTable(").append(this.getSequenceNumberInTable());
        result.append(") ");      
        result.append("Operator(").append(this.getOperator());
        result.append(") ");  
        result.append("OtherPredicatType(").append(this.getOtherPredicatType());
        result.append(") ");         
        result.append("JoinSequence(").append(this.getJoinSequence());
        result.append(") ");      
        result.append("inSelect(").append(this.inSelect());
        result.append(") ");      
        result.append("inDistinct(").append(this.inDistinct());
        result.append(") ");      
        result.append("inUpdate("+this.inUpdate());
        result.append(") ");     
        result.append("inWhere(").append(this.inWhere());
        result.append(") ");      
        result.append("inJoin(").append(this.inJoin());
        result.append(") ");      
        result.append("inOrderBy(").append(this.inOrderBy());
        result.append(") ");      
        result.append("inGroupBy("+this.inGroupBy());
        // Group position takes precedence; a column cannot report both a group and an order
        // position.
        if (this.inGroupBy())
        {
            result.append(") group pos(").append(this.getGroupBySequence());
        }
        else if(this.inOrderBy())
        {
            result.append(") order pos(").append(this.getOrderBySequence());
        }
        result.append(") ");              
        result.append("isAggregate(").append(this.isAggregate());
        result.append(") ");      
        result.append("Function(").append(this.getFunction());
        result.append(") ");      
        result.append("InnerCorrelation(").append(this.getInnerCorrelation());
        result.append(") "); 
        result.append("Indexability(").append(this.getIndexability());
        result.append(") "); 
        result.append("OrderByDirection(").append(this.getOrderByDirection());
        result.append(") ");     
        result.append("BooleanLogic(").append(this.getBooleanLogic());
        result.append(") ");          
        result.append("isStarExpanded(").append(this.isStarExpanded());
        result.append(") ");          
        result.append("is expand(").append(this.isExpand());
        result.append(") ");     
        result.append("is First(" + this.isFirst());
        result.append(") ");     
        result.append("is Quantify(").append(this.getQuantify());
        result.append(')');  
        return result.toString();
    }
    
    /**
     * @return true iff the other side is valid constant
     */
    private boolean hasValidOtherSideConstant() {
        // The first argument is skipped as the column side; a one-argument predicate has no
        // constant to check.
        ModelList argumentsList = m_logic.getPredicate().getArgumentList();
        Iterator arguments = argumentsList.iterator();
        Expression argument = (Expression)arguments.next();
        if(!arguments.hasNext()){
                     return false;
        }
        argument = (Expression)arguments.next();
        if(!(argument.getClass().equals(ExpressionConstant.class))){
            return false;
        }
        if(((ExpressionConstant)argument).getValue().indexOf('%') != -1){
            return false;
        }
        if(((ExpressionConstant)argument).getValue().indexOf('_') != -1){
            return false;
        }
        return true;
    }
    
    /**
     * @return true iff the other side is valid expression
     */
    private boolean hasValidOtherSideExpression() {
        ModelList argumentsList = m_logic.getPredicate().getArgumentList();
        Iterator arguments = argumentsList.iterator();
        
        // A single argument, such as IS NULL, has no other side to disqualify.
        Expression firstArgument = (Expression)arguments.next();
        if(!arguments.hasNext()){
            return true;
        }
        Expression argument = (Expression)arguments.next();
        // When the column is not the first argument, the first argument is the other side and is
        // checked in place of the second.
        if(!firstArgument.equals(m_column)){
            argument=firstArgument;
        }
        // One subquery on the other side is allowed only if no further arguments follow, as in col
        // = (SELECT ...).
        if(argument instanceof SubQuery){
            return !arguments.hasNext(); 
        }
        LogicData logic = argument.getLogicData();
        if(
                (logic instanceof LogicDataExpression) 
                && ((LogicDataExpression)logic).isContainSubQueries()
        ){
            return false;
        }
        // Any remaining arguments, such as BETWEEN bounds or IN list items, must be free of
        // subqueries.
        while(arguments.hasNext()){
            argument = (Expression)arguments.next();
            if(argument instanceof SubQuery){
                return false;
            }
            logic = argument.getLogicData();
            if(
                    (logic instanceof LogicDataExpression) 
                    && ((LogicDataExpression)logic).isContainSubQueries()
            ){
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * @return true iff the other side is valid source
     */
    private boolean hasValidOtherSideSource() {
        List<FromSimple> sources = m_logic.getSources();
        if(sources == null){
            return false;
        }
        if(sources.size() != 1){
            return false;
        }
        FromSimple source = sources.get(0);
        ModelList argumentsList = m_logic.getPredicate().getArgumentList();
        Iterator arguments = argumentsList.iterator();
        
        Expression firstArgument = (Expression)arguments.next();
        if(!arguments.hasNext()){
                     return true;
        }
        Expression argument = (Expression)arguments.next();
        if(!firstArgument.equals(m_column)){
            argument=firstArgument;
        }
        // An other side that reads from the same FROM item as this column cannot be used to drive
        // an index lookup on it.
        if(hasSameSource(argument, source)){
            return false;
        }
        while(arguments.hasNext()){
            argument = (Expression)arguments.next();
            if(hasSameSource(argument, source)){
                return false;
            }
        }
        return true;
    }
    
    /**
     * @param expression Expression
     * @param source FromSimple
     * @return true iff the expression contains column that appears in the from clause  
     */
    private static boolean hasSameSource(Expression expression, FromSimple source) {
        ModelList columnsList;
        try {
            columnsList = expression.getAllNestedColumns();
        } catch (ParserException e) {
            String errorMessageText = 
                "Received unexcpected error while getAllNestedColumns " +
            		"probably fail to create new logicData item: " + e;
            TunerLoggerManager.getInstance().log(
                    0L, 
                    TunerLoggerManager.LOG_SEVERITY_FINE, 
                    errorMessageText,
                    e    
            );
            return false;
        }
        
        if(columnsList == null){
            return false;
        }
        Iterator columns = columnsList.iterator();
        while(columns.hasNext()){
            Column column = (Column) columns.next();
            List<FromSimple> sources = ((LogicDataColumn)column.getLogicData()).getSources();
            if(
                    sources != null 
                    && sources.size() == 1
                    && sources.get(0) == source
            ){
                return true;
            }
            
        }
        return false;
    }

    /**
     * @return true if the current column is in standalone within predicate
     */
    private boolean isStandaloneColumn() {
        ModelList argumentsList = m_logic.getPredicate().getArgumentList();
        Iterator arguments = argumentsList.iterator();
        Expression argument = (Expression)arguments.next();
        // The column must itself be an argument; for example, UPPER(col) = 'X' is not standalone.
        if(argument.equals(m_column)){
            return true;
        }
        // The second-position check applies only to =, >, <, >= and <=; for BETWEEN, LIKE or IN
        // the column must come first.
        if(isOrdinaryOperator(getOperator())){
            if(arguments.hasNext()){
                argument = (Expression)arguments.next();
                if(argument.equals(m_column)){
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Return true if the order by column is a column number 
     * @return true if the order by column is a column number
     */    
    public boolean isNumericOrderBy(){
        return m_logic.isNumericOrderBy();
    }
    
    /**
     * @param operator operator to check
     * @return true iff operator is common
     */
    private static boolean isOrdinaryOperator(int operator) {
        return operator == 1 || operator == 5 || operator == 2 || operator == 6 || operator == 3;
    }
    
    /**
     * Made for general usage, it checks if the function is in the aggregated functions table.
     * @param functionName The function we're looking for
     * @return true if the function is aggregated, else false.
     */
    private static boolean isAggregatedFunction(String functionName){
        boolean retVal = false;
        if(functionName != null){
            retVal = m_aggregateFunctions.contains(functionName.toUpperCase(Locale.ENGLISH));
        }
        return retVal;
    }
}
