package com.sydalia.oracle.tuner.explain.entities;

/**
 * This class contains information of single statement 
 *  
 */
public class SingleStatementInformation
{
   private String m_parsingSchema;
   private boolean m_hasViews = false;
   private long m_statementId;
   private long m_planId;
   /**
    * One character type code, stored exactly as passed.
    */
   private char m_type;
   private long m_instanceId;
   private boolean m_containsWith = false;
   
   /**
    * The view and WITH flags start false and are only set through their setters.
    */
   public SingleStatementInformation(String parsingUser, long instanceId, long statementId, long planId, char statementType)
   {
   	  m_parsingSchema = parsingUser;
   	  m_statementId = statementId;
   	  m_planId = planId;
   	  m_type = statementType;
   	  m_instanceId = instanceId;
   }
	
	/**
	 * @return Returns the parsingSchema.
	 */
	public String getParsingSchema()
	{
		return m_parsingSchema;
	}
	
	
	/**
	 * @param schema The m_parsingSchema to set.
	 */
	public void setParsingSchema(String schema)
	{
		m_parsingSchema = schema;
	}
	
	
	/**
	 * @return Returns the m_hasViews.
	 */
	public boolean hasViews()
	{
		return m_hasViews;
	}
	
	
	/**
	 * @param containView The m_hasViews to set.
	 */
	public void setViewIndication(boolean containView)
	{
		m_hasViews = containView;
	}
	
	
	/**
	 * @return Returns the instanceId.
	 */
	public long getInstanceId()
	{
		return m_instanceId;
	}
	
	
	/**
	 * @return Returns the statementId.
	 */
	public long getStatementId()
	{
		return m_statementId;
	}
	
	
	/**
	 * @return Returns the planId.
	 */
	public long getPlanId()
	{
		return m_planId;
	}
	
	
	/**
	 * @return Returns the type.
	 */
	public char getType()
	{
		return m_type;
	}
	
	/**
	 * @return Returns the containsWith.
	 */
	public boolean isContainsWith()
	{
		return m_containsWith;
	}
	
	
	/**
	 * @param 
	 * containsWith The containsWith to set.
	 */
	public void setContainsWith(boolean containsWith)
	{
		m_containsWith = containsWith;
	}
   
}
