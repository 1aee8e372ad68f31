package com.sydalia.api.retriever.resources;

/**
 * this class represents each logic item defined for a column
 * it tells how to use data from datasource
 * example: for column 'host name' in default logic,
 * target refers to DisplayHostName query and source has value hostname
 * <target query="DisplayHostName" source="hostname" clause="where"/>
 */
public class ResourceLogicItem
{
    private String m_source;
    /**
     * A clause that matches none of where, having or on leaves this at -1, so callers must handle
     * an unrecognised clause.
     */
    private int m_clause = -1; //unset until setClause recognizes the clause
    private boolean m_useFullName;
    private String m_joinLeftSource = null; //this is for join columns
    private String m_joinRightSource = null; //this is for join columns
    
    public ResourceLogicItem()
    {
        super();
    }

    public String getSource()
    {
        return m_source;
    }

    public int getClause()
    {
        return m_clause;
    }
    
    /**
     * get the name of the left source column for the join on the
     * parent table.  this is in join clause
     * @return the name of the source column in table on the left side of the join
     */
    public String getJoinLeftSource () {
    	return m_joinLeftSource;
    }
    
    /**
     * get the name of the right source column for the join on the
     * child table.  this is in join clause
     * @return the name of the source column in table on the right side of the join
     */
    public String getJoinRightSource () {
    	return m_joinRightSource;
    }
    
    public void setSource (String source)
    {
        m_source = source;
    }

    /**
     * store in the class instance the clause in which the source value will be added and if the clause
     * is join then store the join left and right sides as well
     * @param clause is the sub clause in the query, can be where, having, on
     * @param joinLeftSource - for join clauses, this the source on the parent table
     * @param joinRightSource - for join clauses, this the source on the child table
     */
    public void setClause (String clause, String joinLeftSource, String joinRightSource)
    {
        // The match ignores case, so "WHERE" and "where" both map to the same id.
        if(clause.equalsIgnoreCase(ResourcesTags.RESLOGIC_WHERE_CLAUSE))
            m_clause = ResourcesTags.RESLOGIC_WHERE_ID;
        else if(clause.equalsIgnoreCase(ResourcesTags.RESLOGIC_HAVING_CLAUSE))
            m_clause = ResourcesTags.RESLOGIC_HAVING_ID;
        else if(clause.equalsIgnoreCase(ResourcesTags.RESLOGIC_ON_CLAUSE)) { 
        	m_clause = ResourcesTags.RESLOGIC_ON_ID;
        	// Join sources are stored only for an on clause; for where and having they stay null.
        	m_joinLeftSource = joinLeftSource;
        	m_joinRightSource = joinRightSource;
        }
    }

    /**
     * @return true if the source refers to the product formal name
     */
    public boolean isUseFullName ()
    {
        return m_useFullName;
    }

    /**
     * @param fullName will tell if the source refers to the product formal name
     */
    public void setUseFullName (boolean fullName)
    {
        m_useFullName = fullName;
    }

}
