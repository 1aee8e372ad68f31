/*
 * Represents one rule of an SLA definition on top of DbDefinitionRule. It maps the rule text and
 * rule type columns and tells the base class the id, owning-definition id and deleted column names
 * and the query file "in_db_sla_rule.xml". loadObject and fillObjectProperties move these two
 * values between a row map and Parameters after the base class handles its own fields.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbSlaRule extends DbDefinitionRule
{

	private static final String QUERIES_FILE = "in_db_sla_rule.xml";

	public static final String ID = "SLA_RULE_ID";
	public static final String DEF_ID = "SLA_DEF_ID";
	public static final String RULE_TYPE = "SLA_RULE_TYPE";
	public static final String RULE = "SLA_RULE";
	public static final String DELETED = "SLA_RULE_DELETED";
	
	private int m_ruleType;
	private String m_rule;
	
	public DbSlaRule(HashMap<String, String> row, String prefix) throws PssInternalException
	{
		super(row, prefix);
	}
	
	/** Constructs an empty object for an Add purpose
	 */
	public DbSlaRule() throws PssInternalException
	{
		super();
	}
	
	public DbSlaRule(int id, boolean addMode)
	{
		super(id, addMode);
	}
	
	@Override
	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion) throws PssInternalException
	{
		// The base class's result is ignored, and this override always returns true.
		super.loadObject(dbResult, fromVersion);
	    m_rule = dbResult.get(RULE);
	    // Integer.valueOf throws NumberFormatException if the type column is missing or not
	    // numeric; the result is unboxed into the int field.
	    m_ruleType = Integer.valueOf(dbResult.get(RULE_TYPE));
		
		return true;
	}

	@Override
	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException
	{
		super.fillObjectProperties(properties, isForDb);
		// Base properties are set first, and the rule text is passed without a nullable wrapper.
		properties.setParameter(RULE_TYPE, m_ruleType);
		properties.setParameter(RULE, m_rule);
	}

	@Override
	protected String getIdFieldName()
	{
		return ID;
	}

	@Override
	protected String getQueryFileName()
	{
		return QUERIES_FILE;
	}

	@Override
	protected String getDefinitionIdFieldName()
	{
		// Column holding the id of the owning definition.
		return DEF_ID;
	}

	@Override
	protected String getDeletedFieldName()
	{
		return DELETED;
	}

	public int getRuleType()
    {
    	return m_ruleType;
    }

	public String getRule()
    {
    	return m_rule;
    }

	public void setRuleType(int type)
	{
		m_ruleType = type;
	}
	
	public void setRule(String rule)
	{
		m_rule = rule;
	}
	
	/**
	 * Delegates to DatabaseObject.cleanDeleted with the rule query file, separate from
	 * DbSlaDefinition.cleanDeleted.
	 */
	public static void cleanDeleted() throws PssInternalException
	{
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}

}
