package com.sydalia.api.retriever.query;

import com.sydalia.api.retriever.FocalPoint.Dump;
import com.sydalia.api.retriever.FocalPoint.Dumpable;
import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.RetrieverConfig;
import com.sydalia.api.retriever.RetrieverConfigurationsCache;
import com.sydalia.api.retriever.format.QueryFormattersInfo;
import com.sydalia.api.retriever.resources.ResourceLogic;
import com.sydalia.api.retriever.utils.Utils;
import com.sydalia.shared.retriever.BindVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/********************************************************************************
 * The Query Info related Data structure. 
 * This data structure includes the configuration data for a query,
 * together with the data for the resource logic and formatters.
 * 
 * The final SQL query in the structure is held in the SingleQueryGroup data structure,
 * therefore this structure INCLUDES the SingleQueryGroup object.
 ********************************************************************************/
public class QueryInfo implements Dumpable, InfoObject {
    private SingleQueryGroup m_singleQueryItems ;


    /* *****
     * Holds map of all SingleQueryInfo instances used in the query, keyed by the name of the SingleQueryInfo instance.
     * The map is built by this QueryInfo instance after parsing the xml.
     * ****/
    private HashMap<String, SingleQueryInfo> m_allSingleQueries;

    private ResourceLogic m_logic;
    private String m_dataSourceName;
    private String m_strDataSourceFinalString;	//data source string as it appears at the end of SQL query, without separating " and # characters
    private boolean m_isError;
    private Element m_resultSet;
    private String m_id;
    private String m_desc;
    private QueryFormattersInfo  m_formatersInfo;
    private char m_summarylevelStr;	//summarylevel as string
    private int m_summarylevelType; //summarylevel as int; obtainted by summarylevelStr
    private String[] m_entityValue;

    //holds parameters that were set in query data specifically for this query
    private HashMap<String,String> m_params = null; 
    //holds all the bind variables used by the query
    private List<BindVariable> m_bindVariablesList;
    
    private String m_productId = null; //The ID of the product for this QueryInfo instance

    /*
     * C'Tor
     */
    public QueryInfo(String productId) {
        m_productId = productId;
        initDataMembers();
    }

    @Override
    public InfoObject createCopy() {
        QueryInfo cloned = new QueryInfo(m_productId);
        
        // The copy gets its own group, logic and formatters, and the name map is rebuilt from that
        // copied group so it never points at the source's single queries.
        cloned.m_singleQueryItems = (SingleQueryGroup) Utils.createCopySimple(m_singleQueryItems);
        cloned.m_logic = (ResourceLogic)Utils.createCopySimple(m_logic);
        // Params, result set, error flag, summary level, entity values and the final data source
        // string are not carried over; the copy starts with the constructor defaults for these.
        cloned.m_dataSourceName = m_dataSourceName;
        cloned.m_id = m_id;
        cloned.m_desc = m_desc;
        cloned.m_formatersInfo = (QueryFormattersInfo) Utils.createCopySimple(m_formatersInfo);
        cloned.initSingleQueriesMap();
        // Bind variables are appended into the list the constructor already created for the copy,
        // so the copy's list starts empty and holds only these.
        Utils.createCopyArrayList(m_bindVariablesList, cloned.m_bindVariablesList);
        return cloned;
    }

    //run after creating data
    private void initDataMembers() {
        m_singleQueryItems = new SingleQueryGroup();
        m_allSingleQueries = new HashMap<String, SingleQueryInfo>();
        
        m_formatersInfo  = new QueryFormattersInfo();
        m_isError = false;
        // The char and int summary level fields must stay in step; 'A' with type 0 is the
        // aggregated default, and setSummarylevel updates both together.
        m_summarylevelStr = 'A'; //use aggregated summary level by default 
        m_summarylevelType = 0; //use aggregated summary level by default 
        m_bindVariablesList = new ArrayList<BindVariable>();
    }

    public Iterator<SingleQueryInfo> getAllSingleQueries(){
        return m_allSingleQueries.values().iterator();
    }
    
    public QueryFormattersInfo getQueryFormatters(){
        return m_formatersInfo;
    }
    
    public ResourceLogic getLogic(){
        return m_logic;
    }

    public boolean getIsError() {
        return m_isError;
    }

    public Element getResultSet() {
        return m_resultSet;
    }

    public String getDesc() {
        return m_desc;
    }

    public String getId() {
        return m_id;
    }
    
    public String getstrDataSourceFinalString(){
        return m_strDataSourceFinalString;
    }

    public SingleQueryGroup getSingleQueryGroup() {
        return m_singleQueryItems;
    }

    public char getSummaryLevelStr() {
        return m_summarylevelStr;
    }

    public int getSummaryLevelType() {
        return m_summarylevelType;
    }

    public HashMap<String, String> getParams() {
        return m_params;
    }

    public  String getDataSourceName(){
        return m_dataSourceName;
    }



    /**
     * A null or empty map is ignored, so an earlier parameter map is kept rather than cleared.
     */
    public void setParams(HashMap<String, String> Params) {
        // The caller's map is stored as is, so later addParam calls and the request merge in
        // translateExplicitParameters write into that same map.
        if(Params!=null && Params.size()>0)
            this.m_params = Params;    		
    }

    public void addParam(String key, String val) {
        if (m_params == null) {
            m_params = new HashMap<String, String>(20);
        }
        m_params.put(key, val);
    }
    
    /****
    * Returns the first single query of the SingleQueryGroup object which the query
    * is built from, or null if the group is empty.
    * ***/
    public SingleQueryInfo getTopSingleQuery(){
        SingleQueryInfo firstSingleQuery = null;
        // Two separate iterators are taken, one to test and one to read; both start at the first
        // item, so the result is the first single query.
        if (m_singleQueryItems.getSingleQueryItemsIterator().hasNext()){
            firstSingleQuery = (SingleQueryInfo)m_singleQueryItems.getSingleQueryItemsIterator().next();
        }
        return firstSingleQuery;
    }

    /*
     * Set functions
     */
    public void setId(String id) {
        m_id = id;
    }

    public void setDesc(String desc) {
        m_desc = desc;
    }

    public void setIsError(boolean isError) {
        m_isError = isError;
    }
    public void setResultSet(Element resultSet) {
        m_resultSet = resultSet;
    }

    public void setDataSourceName(String sourceName){
        m_dataSourceName = sourceName;
    }

    public void setSummarylevel(char level) {
        m_summarylevelStr = level;

        String tmpLevel = String.valueOf(level);

        // "T" (either case) is resolved through the product's retriever configuration, so a
        // product id must be set before this call; other letters convert directly.
        if(tmpLevel.equalsIgnoreCase("T")) {
            RetrieverConfig retrieverConfig = RetrieverConfigurationsCache.getRetrieverConfig(getProductId());
            tmpLevel = retrieverConfig.getTimeSliceType();
        }

        m_summarylevelType = Utils.summeryLevelStringToNum(tmpLevel);
    }
    
    public void setstrDataSourceFinalString(String strDataSourceFinalString){
        m_strDataSourceFinalString = strDataSourceFinalString;
    }

    /*
     * Parse and Add functions
     */
    public void parseFromXML(Element xmlQuery, String productId) throws FocalPointException {

        // Each child element is optional; a missing one leaves the matching field at its previous
        // or default value.
        Element currElement = xmlQuery.getChild("data-source");
        if (currElement != null){
            m_dataSourceName = currElement.getText();
        }

        // A query element takes priority; relation is read only when no query element exists, and
        // with neither the group stays empty.
        currElement = xmlQuery.getChild("query");
        if (currElement != null) {
            m_singleQueryItems.parseFromXML(currElement);
        }else{  //the query does not begin with a query element but with a relation element
            currElement = xmlQuery.getChild("relation");
            if (currElement != null) {
                m_singleQueryItems.parseFromXML(currElement);
            }
        }

        currElement = xmlQuery.getChild("query-logic");
        if (currElement != null) {
            Element anotherElement = currElement.getChild("resource-logic");
            if (anotherElement!=null) {
                // The logic is built with this instance's product id but parsed with the product
                // id passed in, which may differ.
                m_logic = new ResourceLogic(getProductId());
                m_logic.parseFromXML(anotherElement, productId);
            }

            anotherElement = currElement.getChild("formatters");
            if (anotherElement!=null){
                m_formatersInfo.parseFromXML(anotherElement, productId);
            }
        }
        
        // The name map is built last, after the group is parsed, because it walks the parsed
        // single queries and their inline subqueries.
        initSingleQueriesMap();
    }
    
    private void initSingleQueriesMap() {
        addSingleQueryGroupToMap(m_singleQueryItems);
    }
    
    private void addSingleQueryGroupToMap(SingleQueryGroup currGroup) {
        Iterator<?> singleQueryInfoIterator = currGroup.getSingleQueryItemsIterator();
        while (singleQueryInfoIterator.hasNext()) {
            SingleQueryInfo singleQueryInfo = (SingleQueryInfo) singleQueryInfoIterator.next();
            addSingleQueryToMap(singleQueryInfo);
        }
    }
    
    private void addSingleQueryToMap(SingleQueryInfo Single) {
        // Names are the map key, so a later single query with the same name, including one found
        // in a subquery, replaces the earlier entry.
        m_allSingleQueries.put(Single.getName(), Single);
        Iterator<?> iter = Single.singleQueryIteratorFactory(" FROM ");
        while (iter.hasNext()) {
            FromInfo from = (FromInfo) iter.next();
            // Subqueries used as FROM sources are walked recursively, so the map holds every
            // single query at any nesting depth, not just the top level.
            if (from.isQuery()) { // subquery is used as source for from statement
                SingleQueryGroup sqg = from.getInLineQuery();
                addSingleQueryGroupToMap(sqg);
            }
        }
    }


    public void setEntityValue(String entityValue) {
        // For "HOST", the stored names are HOST_ID and HOST_NAME; column matching is
        // case-insensitive.
        m_entityValue = new String[2];
        m_entityValue[0] = entityValue+"_ID";
        m_entityValue[1] = entityValue+"_NAME";
    }

    public String getEntityValue(String columnName) {
        // setEntityValue must run first, otherwise the array is null and this throws.
        if(columnName.equalsIgnoreCase(m_entityValue[0]))
            return  "ENTITY_ID";
        else if(columnName.equalsIgnoreCase(m_entityValue[1]))
            return  "ENTITY_NAME";
        else
            return null;
    }

    /***********
     * Dump
     **********/
    @Override
    public String dump(int indent) {
        final String tmp = Dump.getIndentStr(indent);
        StringBuffer outSbf = new StringBuffer();
        outSbf.append(tmp).append("Query Data: ");
        outSbf.append("(id)=").append(Dump.str(m_id)).append(", ");
        outSbf.append("(desc)=").append(Dump.str(m_desc)).append(", ");
        outSbf.append("(data-source)=").append(m_dataSourceName).append(", ");
        outSbf.append("(is-error)=").append(Dump.bool(m_isError)).append("\n");

        if (m_singleQueryItems != null)
            outSbf.append(m_singleQueryItems.dump(6));

        if (m_logic != null)
            outSbf.append(m_logic.dump(6));
        
        if (m_formatersInfo != null)
            outSbf.append(m_formatersInfo.dump(6));
        
        return outSbf.toString();

    }

    /*
     * Merges the request parameters into the query's own parameters (the query's
     * own parameters take precedence), then translates the logical names in the
     * constant right operands of the first single query's WHERE conditions.
     * *****/
    public void translateExplicitParameters(ReqInfo req){
        HashMap<String,String> params = getParams();
        // With no local parameters the request's map is used directly and nothing is copied.
        if (params == null) {
            params = req.getParameters();
        }else {
            //Attach the global parameters to the local parameters (which takes precedence)
            for (Map.Entry<String,String> mapEntry : req.getParameters().entrySet()) {
                // A local value wins on a key clash; missing request entries are added into the
                // local map itself, so the merge lasts beyond this call.
                if (!params.containsKey(mapEntry.getKey())) { //if does not contain the global parameter in the local parameters list
                    params.put(mapEntry.getKey(), mapEntry.getValue());
                }
            }
        }
        if (params != null && params.size() >0  
                && m_singleQueryItems.getSingleQueryItemsIterator().hasNext()) {

            // Only the first single query's top-level WHERE items are translated; other single
            // queries in the group and subqueries are left as they are.
            SingleQueryInfo singleQueryInfo =  (SingleQueryInfo)m_singleQueryItems.getSingleQueryItemsIterator().next();

            List<?> whereItemsList = singleQueryInfo.getWhereItems();

            for (int i = 0; i < whereItemsList.size() ;i++){
                Object obj = whereItemsList.get(i);
                if (obj instanceof ConditionInfo){ 
                    // Logical operators between conditions appear in the same list and are
                    // skipped.
                    ConditionInfo cond = (ConditionInfo)obj;  //conditions are instances of ConditionInfo class. Any other object type is a logical operator (and, or) 
                    if(cond.translateParams()){
                        OperandInfo oper = cond.getRightOperand();
                        // Only constant right operands of conditions flagged for translation have
                        // their logical names replaced.
                        if (oper.isConstant())
                            oper.setLogName(Utils.translateLogicalNames(oper.getLogName(),params));
                    }
                }
            }
        }

    }

    /**
     * Getter and setter for the product ID attribute
     */
    public String getProductId() {
        return m_productId;
    }
    public void setProductId(String id) {
        m_productId = id;
    }

    /**
     * Getter and setter for the bind variables as a list of BindVariable.
     * SInce there may be more then one bind variable used in a query, 
     * the variable is a list
     */
    public List<BindVariable> getBindVariablesList() {
        List<BindVariable> resultBindVariablesList;
        int bindVariablesNum = m_bindVariablesList.size();
        /*
         * Returns copies of the bind variables, renumbered by their
         * position in the list (starting at 1).
         */
        resultBindVariablesList = new ArrayList<BindVariable>(bindVariablesNum);
        for (int i = 0 ; i < m_bindVariablesList.size(); i ++) {
            BindVariable currentBindVariable = m_bindVariablesList.get(i);
            // Positions are renumbered 1..n by list order. If two lists were added with [1,2] and
            // [1], the result is numbered 1,2,3, and the stored entries are left unchanged.
            BindVariable newBindVariable = new BindVariable(i+1, currentBindVariable.getVarValue(),currentBindVariable.getVarType());
            resultBindVariablesList.add(newBindVariable);
        }
        return resultBindVariablesList;
    }
    public void addBindVariables(List<BindVariable> bindVariablesList) {
        // Appends in call order, which sets the final bind positions; a null list throws.
        this.m_bindVariablesList.addAll(bindVariablesList);
    }
}
