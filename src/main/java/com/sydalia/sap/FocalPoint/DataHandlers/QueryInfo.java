/*
 * Holds one query block of a request and prepares it for execution. parseFromXML reads the data
 * source, the top-level single queries and the optional resource logic and formatters, and then
 * builds a name-keyed map of every single query reachable through inline FROM subqueries.
 * translateExplicitParameters later puts request parameters into the first single query's WHERE
 * conditions. Executers report failure or results back through setIsError and setResultSet.
 * createCopy rebuilds the map from the copied group rather than copying it.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.Dump;
import com.sydalia.sap.FocalPoint.Dumpable;
import com.sydalia.sap.FocalPoint.FocalPointConfig;
import com.sydalia.sap.FocalPoint.FocalPointException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Element;

/**
 * This class holds the Query block part of the request
 *
 */
public class QueryInfo implements Dumpable, InfoObject
{
    /** Group of the top level single queries of the query*/
    private SingleQueryGroup m_SingleQueryItems;
    /** map of all single queries in the FROM clause + all of their sub queries (recursively from all level)*/
    private HashMap m_AllSingleQueries;
    /** Define the logic of the query*/
    private ResourceLogic m_Logic;
    /** Define the datasource type, PW,SAP or None*/
    private int m_nDataSourceType;
    private String m_strDataSourceFinalString;

    private boolean m_isError;
    private Element m_ResultSet;
    private String m_Id;
    private String m_Desc;
    private QueryFormatters m_FormatersInfo;
    /**
     * Level letter exactly as passed to setSummarylevel; m_SummarylevelType holds its numeric
     * form, except that the defaults 'A' and 0 are set separately in initDataMembers.
     */
    private char m_SummarylevelStr;
    private int m_SummarylevelType;
    /**
     * Two column names built by setEntityValue, [0] ending in _ID and [1] in _NAME; null until
     * that call, and getEntityValue reads it without a check.
     */
    private String[] m_EntityValue;
    /**
     * Stays null until setParams receives a non-empty map.
     */
    private HashMap m_Params = null;

    public QueryInfo()
    {
        initDataMembers();
    }

    @Override
    public InfoObject createCopy()
    {
        // Only the group, logic, data source type, id, description and formatters are carried
        // over; error flag, result set, summary level, entity value, params and final string keep
        // the constructor defaults.
        QueryInfo Cloned = new QueryInfo();
        //clone the single query group
        Cloned.m_SingleQueryItems = (SingleQueryGroup)Utils.createCopySimple(m_SingleQueryItems);
        //clone the resource logic
        Cloned.m_Logic = (ResourceLogic)Utils.createCopySimple(m_Logic);

        Cloned.m_nDataSourceType = m_nDataSourceType;
        Cloned.m_Id = Utils.createCopyString(m_Id);
        Cloned.m_Desc = Utils.createCopyString(m_Desc);
        Cloned.m_FormatersInfo = (QueryFormatters)Utils.createCopySimple(m_FormatersInfo);

        // The map is rebuilt from Cloned.m_SingleQueryItems so its entries come from the copied
        // group.
        Cloned.InitSingleQueriesMap();

        return Cloned;
    }

    private void initDataMembers()
    {
        // m_Logic is not created here; it stays null unless parseFromXML finds a resource-logic
        // element.
        m_SingleQueryItems = new SingleQueryGroup();
        m_AllSingleQueries = new HashMap();
        m_FormatersInfo = new QueryFormatters();
        m_isError = false;
        m_SummarylevelStr = 'A';
        m_SummarylevelType = 0;
    }

    /**
     * Covers only what InitSingleQueriesMap has added, so it is empty before parseFromXML or
     * createCopy; HashMap gives no iteration order.
     */
    public Iterator getAllSingleQueries()
    {
        return m_AllSingleQueries.values().iterator();
    }
    public QueryFormatters getQueryFormatters()
    {
        return m_FormatersInfo;
    }

    public ResourceLogic getLogic()
    {
        return m_Logic;
    }

    public boolean getIsError()
    {
        return m_isError;
    }

    public Element getResultSet()
    {
        return m_ResultSet;
    }

    public String getDesc()
    {
        return m_Desc;
    }

    public String getId()
    {
        return m_Id;
    }

    public int getDataSourceType()
    {
        return m_nDataSourceType;
    }

    public String getstrDataSourceFinalString()
    {
        return m_strDataSourceFinalString;
    }
    

    public SingleQueryGroup getSingleQueryGroup()
    {
        return m_SingleQueryItems;
    }

    public char getSummaryLevelStr()
    {
        return m_SummarylevelStr;
    }

    public int getSummaryLevelType()
    {
        return m_SummarylevelType;
    }

    public HashMap getParams()
    {
        return m_Params;
    }
    // Only a non-empty map replaces the current parameters
    public void setParams(HashMap Params)
    {
        if ((Params != null) && (Params.size() > 0))
        {
            m_Params = Params;
        }
    }
    
    /**
     * Returns the first item of the top-level group, or null when the group is empty.
     */
    public SingleQueryInfo getTopSingleQuery()
    {
        SingleQueryInfo FirstSingleQuery = null;

        if (m_SingleQueryItems.getSingleQueryItemsIterator().hasNext())
            FirstSingleQuery = (SingleQueryInfo)m_SingleQueryItems.getSingleQueryItemsIterator().next();

        return FirstSingleQuery;
    }


    public void setId(String id)
    {
        m_Id = id;
    }

    public void setDesc(String desc)
    {
        m_Desc = desc;
    }

    public void setDataSourceType(int datasourcetype)
    {
        m_nDataSourceType = datasourcetype;
    }

    public void setIsError(boolean isError)
    {
        m_isError = isError;
    }

    public void setResultSet(Element ResultSet)
    {
        m_ResultSet = ResultSet;
    }

    /**
     * The letter is stored unchanged, but for 'T' or 't' the numeric type comes from the
     * configured time slice type; any other letter, such as 'A', is converted from "A" directly.
     */
    public void setSummarylevel(char level)
    {
       m_SummarylevelStr = level;
       String tmpLevel = String.valueOf(level);
       if(tmpLevel.equalsIgnoreCase("T"))
       {
           tmpLevel = FocalPointConfig.getConfig().getTimeSliceType();
       }
       m_SummarylevelType = Utils.summeryLevelStringToNum(tmpLevel);
    }

    public void setstrDataSourceFinalString(String strDataSourceFinalString)
    {
        m_strDataSourceFinalString = strDataSourceFinalString;
    }
    
    /**
     * Data source text is matched case-insensitively; any value other than PW or SAP leaves
     * m_nDataSourceType as it was, and RequestExecuter does not run such queries.
     */
    public void parseFromXML(Element XMLQuery) throws FocalPointException
    {
        Element currElement = XMLQuery.getChild("data-source");
        if (currElement != null)
        {
            if (currElement.getText().equalsIgnoreCase("PW"))
                m_nDataSourceType = Constants.DATASOURCE_PW_ID;
            else if (currElement.getText().equalsIgnoreCase("SAP"))
                m_nDataSourceType = Constants.DATASOURCE_SAP_ID;
        }
        // A "query" child takes precedence; "relation" is read only when there is no "query", and
        // both go through the same group parser.
        currElement = XMLQuery.getChild("query");
        if (currElement != null)
            m_SingleQueryItems.parseFromXML(currElement);
        else
        {
            currElement = XMLQuery.getChild("relation");
            if (currElement != null)
                m_SingleQueryItems.parseFromXML(currElement);
        }

        // Without query-logic, m_Logic stays null and the formatters stay as constructed.
        currElement = XMLQuery.getChild("query-logic");
        if (currElement != null)
        {

            //parse the resource logic
            Element anotherElement = currElement.getChild("resource-logic");
            if (anotherElement != null)
            {
                m_Logic = new ResourceLogic();
                m_Logic.parseFromXML(anotherElement);
            }
            //parse the formatters
            anotherElement = currElement.getChild("formatters");
            if (anotherElement != null)
            {
                m_FormatersInfo.parseFromXML(anotherElement);
            }
        }

        // Built last because it walks the group filled above.
        InitSingleQueriesMap();
    }

    
    //init the single queries map - according to the single query group, recursively
    private void InitSingleQueriesMap()
    {
        addSingleQueryGroupToMap(m_SingleQueryItems);
    }

    private void addSingleQueryGroupToMap(SingleQueryGroup currGroup)
    {
        Iterator SingleQueryInfoItr = currGroup.getSingleQueryItemsIterator();
        while (SingleQueryInfoItr.hasNext())
        {
            SingleQueryInfo Single = (SingleQueryInfo)SingleQueryInfoItr.next();
            addSingleQueryToMap(Single);
        }
    }
    /**
     * Entries are keyed by name, so a later single query with the same name replaces an earlier
     * one. Inline queries found in FROM items recurse through addSingleQueryGroupToMap, so
     * subqueries at any depth are registered.
     */
    private void addSingleQueryToMap(SingleQueryInfo Single)
    {
        m_AllSingleQueries.put(Single.getName(),Single);
        Iterator iter = Single.singleQueryIteratorFactory(" FROM ");
        while (iter.hasNext())
        {
            FromInfo from = (FromInfo) iter.next();
            if (from.isQuery())
            {
                SingleQueryGroup sqg = from.getInLineQuery();
                addSingleQueryGroupToMap(sqg);
            }
        }
    }

    
    /**
     * For example, "CUSTOMER" gives CUSTOMER_ID and CUSTOMER_NAME.
     */
    public void setEntityValue(String entityValue)
    {
        m_EntityValue = new String[2];
        m_EntityValue[0] = entityValue + "_ID";
        m_EntityValue[1] = entityValue + "_NAME";
    }

    /**
     * Case-insensitive: with the example above, "customer_id" maps to ENTITY_ID, "CUSTOMER_NAME"
     * to ENTITY_NAME, and any other column to null.
     */
    public String getEntityValue(String columnName)
    {
        if (columnName.equalsIgnoreCase(m_EntityValue[0]))
            return "ENTITY_ID";
        else if (columnName.equalsIgnoreCase(m_EntityValue[1]))
            return "ENTITY_NAME";
        else
            return null;
    }

    public String dump(int Indent)
    {
        String tmp = Dump.getIndentStr(Indent);
        String out = new String();

        out = tmp + "Query Data: " + "(id)" + "=" + Dump.str(m_Id) + ", " + "(desc)" + "=" + Dump.str(m_Desc) + ", " + "(data-source)" + "=" + Dump.num(m_nDataSourceType) + ", " + "(is-error)" + "=" + Dump.bool(m_isError) + "\n";

        if (m_SingleQueryItems != null)
        {
            // Nested blocks are dumped at a fixed indent of 6, whatever Indent was passed.
            out = out + m_SingleQueryItems.dump(6);
        }

        if (m_Logic != null)
        {
            out = out + m_Logic.dump(6);
        }

        if (m_FormatersInfo != null)
        {
            out = out + m_FormatersInfo.dump(6);
        }

        return out;
    }

    /**
     * Does nothing when the request has no parameters. Only the first top-level single query is
     * touched, only ConditionInfo entries of its WHERE list are examined, and only a constant
     * right operand of a condition whose translateParams() is true has its logical name rewritten
     * from the parameter map.
     */
    public void translateExplicitParameters(ReqInfo req)
    {
        HashMap params = req.getParameters();

        if ((params == null) || (params.size() <= 0))
            return;

        if (m_SingleQueryItems.getSingleQueryItemsIterator().hasNext())
        {
            SingleQueryInfo sq = (SingleQueryInfo)m_SingleQueryItems.getSingleQueryItemsIterator().next();
            ArrayList lst = sq.getWhereItems();
            ConditionInfo cond = null;
            OperandInfo oper = null;
            Object obj = null;
            for (int i = 0; i < lst.size(); i++)
            {
                 obj = lst.get(i);
                 if (obj instanceof ConditionInfo)
                 {
                    cond = (ConditionInfo)obj;
                    if (cond.translateParams())
                    {
                        oper = cond.getRightOperand();
                        if (oper.getIsConstant())
                            oper.setLogName(Utils.translateLogicalNames(oper.getLogName(),params));
                    }
                 }
            }
        }
    }
}
