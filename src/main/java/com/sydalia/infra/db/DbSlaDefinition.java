/*
 * Represents one SLA definition row on top of DbDefinition. It maps the SLA columns to fields and
 * gives the base class the query file and the id, name, proxy and deleted column names it uses for
 * generic handling. loadObject copies a row map into the fields, and fillObjectProperties writes
 * them back into a Parameters object for display or storage. Static finders run named queries in
 * "in_db_sla.xml" to resolve definitions or ids, and the rules of a definition come separately
 * from DbSlaRules.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * Holds all related SLA information
 *
 */
public class DbSlaDefinition extends DbDefinition
{
	/**
	 * Query file for single-definition lookups; the list class DbSlaDefinitions reads a different
	 * file.
	 */
	private static final String QUERIES_FILE = "in_db_sla.xml";

	/**
	 * Column names, used both as row-map keys in loadObject and as parameter names in
	 * fillObjectProperties and the queries.
	 */
	public static final String ID="SLA_ID";
	public static final String PROXY="SLA_PROXY";
	public static final String NAME="SLA_NAME";
	public static final String ENTITY_ID="SLA_ENTITY_ID";
	public static final String SLA_TYPE="SLA_TYPE";
	public static final String TECHNOLOGY_CODE="SLA_TE_CODE";
	public static final String AN_CODE="SLA_AN_CODE";
	public static final String RED="SLA_RED";
	public static final String YELLOW="SLA_YELLOW";
	public static final String NOT_RESPONDING = "SLA_NOT_RESPONDING";
	public static final String RFC_IND = "SLA_RFC_IND";
	public static final String DELETED="SLA_DELETED";
	
	// properties:
	private String m_entityId;
	/**
	 * Set from SLA_TYPE.
	 */
	private String m_type;
	private String m_technologyCode;
	private String m_anCode;
	/**
	 * Red and yellow are plain ints, so loadObject requires both columns to hold numbers.
	 */
	private int m_red;
	private int m_yellow;
	/**
	 * Boxed so it can be null: loadObject leaves it null when the column is null, and
	 * setDefaultNotResponding tests for that.
	 */
	private Integer m_notResponding;
	private String m_rfcInd;
	
	/**
	 * Builds the object from a query row; the prefix is passed to the base constructor with the
	 * row.
	 */
	public DbSlaDefinition(HashMap<String, String> row, String prefix) throws PssInternalException
	{
		super(row, prefix);
	}
	
	/** Constructs an empty object for an Add purpose
	 */
	public DbSlaDefinition() throws PssInternalException
	{
		super();
	}
	
	/**
	 * Builds the object around a known id, with addMode passed straight to the base class;
	 * loadById and loadByQuery both pass false.
	 */
	public DbSlaDefinition(int id, boolean addMode)
	{
		super(id, addMode);
	}
	

    @Override
	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException
	{
    	// Base properties are set first, then the SLA-specific ones.
    	super.fillObjectProperties(properties, isForDb);
    	
    	properties.setParameter(ENTITY_ID, m_entityId);
    	properties.setParameter(SLA_TYPE, m_type);
    	properties.setParameter(TECHNOLOGY_CODE, m_technologyCode);
    	// Only the three nullable fields go through DbField wrappers. AN_CODE and RFC_IND also
    	// pass isForDb, while NOT_RESPONDING uses wrapNullableNonQuated without that flag; red and
    	// yellow go in as ints.
    	properties.setParameter(AN_CODE, DbField.wrapNullable(m_anCode, isForDb));
    	properties.setParameter(RED, m_red);
    	properties.setParameter(YELLOW, m_yellow);
    	properties.setParameter(NOT_RESPONDING, DbField.wrapNullableNonQuated(m_notResponding));
    	properties.setParameter(RFC_IND, DbField.wrapNullable(m_rfcInd, isForDb));		
	}
    
    @Override
    protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion) throws PssInternalException
    {
    	// The base class's return value is not checked; this override always returns true once the
    	// fields are read.
    	super.loadObject(dbResult, fromVersion);

    	m_entityId = dbResult.get(ENTITY_ID);
    	m_type = dbResult.get(SLA_TYPE);
    	m_technologyCode = dbResult.get(TECHNOLOGY_CODE);
    	m_anCode = dbResult.get(AN_CODE);
    	// Integer.parseInt throws NumberFormatException if the column is missing or not numeric,
    	// so red and yellow must always be present in the row.
    	m_red = Integer.parseInt(dbResult.get(RED));
    	m_yellow = Integer.parseInt(dbResult.get(YELLOW));
    	String notResponding = dbResult.get(NOT_RESPONDING);
    	// The inherited isNull decides whether the column counts as null; only a non-null value is
    	// parsed, so an empty not-responding column does not fail like red or yellow would.
    	if (isNull(notResponding))
    	{
    		m_notResponding = null;
    	}
    	else
		{
    		m_notResponding = Integer.parseInt(notResponding);
		}
    	m_rfcInd = dbResult.get(RFC_IND);

    	return true;
    }


	@Override
	public String getNiceDescription() throws PssInternalException
	{
		// The description is the string form of the properties built with isForDb=false.
		return getProperties(false).toString();
	}
	
	private static DbSlaDefinition loadByQuery(String queryName, Parameters parameters, boolean mandatory) throws PssInternalException
	{
		I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE, parameters);
		
		// With no row and mandatory=false, the result is null. With mandatory=true an empty result
		// still goes on to read ID, so the outcome then depends on how I3DbQuery reports a missing
		// current row. Only the first row is used.
		if (!query.skipToNextRow() && !mandatory)
		{
			return null;
		}
		
		int id = query.getCurrentRowColumnValueAsInteger(ID);
		// Only the id from the row is used, through the (id, false) constructor; unlike loadById,
		// loadObjectFromDb is not called here.
		return new DbSlaDefinition(id, false);
	}
	
	public static DbSlaDefinition loadByName(String name, boolean mandatory) throws PssInternalException
	{	
		Parameters parameters = new Parameters();
		parameters.setParameter(NAME, name);
		
		return loadByQuery("GetSlaIdByName", parameters, mandatory);
	}
	
	public static DbSlaDefinition loadById(int id, boolean mandatory) throws PssInternalException
	{	
		// loadObjectFromDb reads the row for this id, and its result is cast back to the SLA type.
		DbSlaDefinition group = new DbSlaDefinition(id, false);
		return (DbSlaDefinition) group.loadObjectFromDb(mandatory);
	}
	
	@Override
	protected String getIdFieldName()
	{
		return ID;
	}
	
	@Override
	protected String getNameFieldName()
	{
		return NAME;
	}
	
	@Override
	protected String getProxyIdFieldName()
	{
		return PROXY;
	}
	
	@Override
	protected String getQueryFileName()
	{
		return QUERIES_FILE;
	}
	
	@Override
	protected String getDeletedFieldName()
	{
		return DELETED;
	}

	@Override
	public List<DbDefinitionRule> getRules(boolean includeDeleted) throws PssInternalException
	{
		// The rules are copied element by element because Java generics are invariant: a
		// List<DbSlaRule> cannot be returned as a List<DbDefinitionRule>.
		List<DbSlaRule> rules = DbSlaRules.loadByDefinitionId(getId(), includeDeleted);
		
		List<DbDefinitionRule> definitionRules = new LinkedList<DbDefinitionRule>();
		
		for (DbSlaRule rule : rules)
		{
			definitionRules.add(rule);
		}
		
		return definitionRules;
	}

	public void setAnCode(String code)
	{
		m_anCode = code;
	}

	public void setEntityId(String id)
	{
		m_entityId = id;
	}

	public void setType(String type)
	{
		m_type = type;
	}

	public void setTechnologyCode(String code)
	{
		m_technologyCode = code;
	}

	public void setRed(int red)
	{
		m_red = red;
	}

	public void setYellow(int yellow)
	{
		m_yellow = yellow;
	}

	public void setNotResponding(Integer notResponding)
	{
		m_notResponding = notResponding;
	}

	public void setRfcInd(String ind)
	{
		m_rfcInd = ind;
	}

	public String getEntityId()
	{
		return m_entityId;
	}

	public String getType()
	{
		return m_type;
	}

	public String getTechnologyCode()
	{
		return m_technologyCode;
	}

	public String getAnCode()
	{
		return m_anCode;
	}

	public int getRed()
	{
		return m_red;
	}

	public int getYellow()
	{
		return m_yellow;
	}

	public Integer getNotResponding()
	{
		return m_notResponding;
	}

	public String getRfcInd()
	{
		return m_rfcInd;
	}
	

	public static LinkedList<Integer> findByEntityTechTypeAndRuleValue(String definitionEntity, String definitionTech, String definitionSlaType,
			String definitionActivityType, String ruleValue) throws PssInternalException
	{
		try
		{
			LinkedList<Integer> definitionIds = new LinkedList<Integer>();
			
			Parameters queryParameters = new Parameters();
			queryParameters.setParameter(DbSlaDefinition.SLA_TYPE, definitionSlaType);
			queryParameters.setParameter(DbSlaDefinition.TECHNOLOGY_CODE, definitionTech);
			queryParameters.setParameter(DbSlaDefinition.ENTITY_ID, definitionEntity);
			// AN_CODE is filled with definitionTech, the same value given to TECHNOLOGY_CODE.
			queryParameters.setParameter(DbSlaDefinition.AN_CODE, definitionTech);
			queryParameters.setParameter(DbSlaDefinition.RFC_IND, definitionActivityType);
			
			// The rule value is keyed by the rule class's column name, since the query matches on
			// a rule of the definition.
			queryParameters.setParameter(DbSlaRule.RULE, ruleValue);
			
			I3DbQuery query = new I3DbQuery("GetSlaIdByEntityTechTypeAndRuleValue", QUERIES_FILE, queryParameters);
			
			// Each result row is read as a JDOM Element, and its ID child text is parsed with
			// Integer.valueOf, one id per returned row.
			List<?> rows = I3DbQuery.getListOfRows(query.getResult());
			for (Object row : rows)
			{
				String id = ((Element)row).getChildText(DbSlaDefinition.ID);
				definitionIds.add(Integer.valueOf(id));
			}
			
			return definitionIds;
		}
		catch (RetrieverException e)
		{
			throw new DatabaseException(e, "error loading Sla by Entity, Tech, Type And RuleValue " +
					"(" + definitionEntity + "/" + definitionTech + "/" + definitionSlaType + "/" + ruleValue + ")");
		}
	}
	
	/**
	 * Same search as findByEntityTechTypeAndRuleValue, narrowed by a PROXY parameter; validateRule
	 * also calls it with the all-proxies id.
	 */
	public static LinkedList<Integer> findByProxyEntityTechTypeAndRuleValue(int proxyId, String definitionEntity, String definitionTech, String definitionSlaType,
			String definitionActivityType, String ruleValue) throws PssInternalException
	{
		try
		{
			LinkedList<Integer> definitionIds = new LinkedList<Integer>();
			
			Parameters queryParameters = new Parameters();
			queryParameters.setParameter(DbSlaDefinition.PROXY, proxyId);
			queryParameters.setParameter(DbSlaDefinition.SLA_TYPE, definitionSlaType);
			queryParameters.setParameter(DbSlaDefinition.TECHNOLOGY_CODE, definitionTech);
			queryParameters.setParameter(DbSlaDefinition.ENTITY_ID, definitionEntity);
			queryParameters.setParameter(DbSlaDefinition.AN_CODE, definitionTech);
			queryParameters.setParameter(DbSlaDefinition.RFC_IND, definitionActivityType);
			
			queryParameters.setParameter(DbSlaRule.RULE, ruleValue);
			
			I3DbQuery query = new I3DbQuery("GetSlaIdByProxyEntityTechTypeAndRuleValue", QUERIES_FILE, queryParameters);
			
			List<?> rows = I3DbQuery.getListOfRows(query.getResult());
			for (Object row : rows)
			{
				String id = ((Element)row).getChildText(DbSlaDefinition.ID);
				definitionIds.add(Integer.valueOf(id));
			}
			
			return definitionIds;
		}
		catch (RetrieverException e)
		{
			throw new DatabaseException(
					e,
					"error loading Sla by Proxy, Entity, Tech, Type And RuleValue (" +
							"" + proxyId + "/" + definitionEntity + "/" + definitionTech + "/" + definitionSlaType + "/" + ruleValue +
							")");
		}
	}
	
	/**
	 * Changes the given definition only when it has no not-responding value and its technology
	 * code equals TECHNOLOGY_WEB. The default is four times the red threshold, so red 5 gives 20.
	 * Any other definition is left untouched.
	 */
	public static void setDefaultNotResponding(DbSlaDefinition definition)
	{
		if (definition.getNotResponding() == null && RegisteredProductWeb.TECHNOLOGY_WEB.equals(definition.getTechnologyCode()))
		{
			definition.setNotResponding(definition.getRed() * 4);
		}
	}
	
	/**
	 * Resolves through the shared loadByQuery, so with mandatory=false a missing match returns
	 * null.
	 */
	public static DbSlaDefinition loadByTechnologyTypeEntityAndName(String technologyCode, String type, String entityId, String name, boolean mandatory) throws PssInternalException
	{
		Parameters parameters = new Parameters();
		parameters.setParameter(DbSlaDefinition.TECHNOLOGY_CODE, technologyCode);
		parameters.setParameter(DbSlaDefinition.SLA_TYPE, type);
		parameters.setParameter(DbSlaDefinition.ENTITY_ID, entityId);
		parameters.setParameter(DbSlaDefinition.NAME, name);
		
		return loadByQuery("GetSlaByTechnologyTypeEntityAndName", parameters, mandatory);
	}
	
	
	/**
	 * Delegates to the generic DatabaseObject.cleanDeleted, scoped to this class's query file.
	 */
	public static void cleanDeleted() throws PssInternalException
	{
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}
}
