/*
 * Persists one rule of a group definition: its type, its rule text, whether it applies to SLA and
 * to volume, and three optional numeric custom values. loadObject reads these after the base class
 * and sets both applies-to flags to TRUE when their column is null. fillObjectProperties writes
 * the same keys back, turning flags into indications with DbField.toIndication and custom values
 * into text with DbField.wrapNullableNonQuated. The overrides give DbDefinitionRule the id,
 * definition id and deleted columns. DbGroupRules builds lists of these objects from query rows.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbGroupRule extends DbDefinitionRule {
	private static final String QUERIES_FILE = "in_db_group_rule.xml";

	public static final String ID             = "GROUP_RULE_ID";
	public static final String DEF_ID         = "GROUP_DEF_ID";
	public static final String RULE_TYPE	  = "GROUP_RULE_TYPE";
	public static final String RULE           = "GROUP_RULE";
	public static final String RULE_FOR_SLA   = "GROUP_RULE_FOR_SLA";
	public static final String RULE_FOR_VOLUME     = "GROUP_RULE_FOR_VOLUME";
	public static final String RULE_CUSTOM1   = "GROUP_RULE_CUSTOM1";
	public static final String RULE_CUSTOM2   = "GROUP_RULE_CUSTOM2";
	public static final String RULE_CUSTOM3   = "GROUP_RULE_CUSTOM3";
	public static final String DELETED        = "GROUP_RULE_DELETED";
	
	/**
	 * Boxed so it can be null before load; fillObjectProperties unboxes it, so saving before a
	 * type is loaded or set throws NullPointerException.
	 */
	private Integer m_ruleType;
	private String m_rule;
	/**
	 * Set to TRUE on load unless the GROUP_RULE_FOR_SLA column holds a value, which then decides
	 * it.
	 */
	private Boolean m_ruleForSla; 
	private Boolean m_ruleForVolume; 
	/**
	 * Stays null when the column is null; written back through wrapNullableNonQuated.
	 */
	private Double m_ruleCustom1; 
	private Double m_ruleCustom2; 
	private Double m_ruleCustom3;

	public DbGroupRule(
			HashMap<String, String> row,
			String prefix) throws PssInternalException {
		super(row, prefix);
	}

	public DbGroupRule() throws PssInternalException {
		super();
	}

	public DbGroupRule(int id, boolean addMode) {
		super(id, addMode);
	}

	@Override
	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion)
		throws PssInternalException {
		super.loadObject(dbResult, fromVersion);
		m_rule = dbResult.get(RULE);
		// RULE_TYPE must be present and numeric: Integer.valueOf throws NumberFormatException on
		// null or non-numeric text, which stops the load.
		m_ruleType= Integer.valueOf( dbResult.get(RULE_TYPE));
		// Both flags are reset to TRUE on every load, before the columns are checked.
		m_ruleForSla=Boolean.TRUE;
		m_ruleForVolume=Boolean.TRUE;
		String ruleForSla=dbResult.get(RULE_FOR_SLA);
		if (!isNull(ruleForSla)){
			m_ruleForSla=new DbField(ruleForSla).getIndication(); 
		}
		String ruleForVolume=dbResult.get(RULE_FOR_VOLUME); 
		if (!isNull(ruleForVolume)){
			m_ruleForVolume=new DbField(ruleForVolume).getIndication(); 
		}		
		// One variable is reused for the three custom columns; a null column leaves that field
		// unchanged rather than clearing it, so a reloaded object keeps any earlier custom value.
		String custom=dbResult.get(RULE_CUSTOM1);
		if (!isNull(custom)){
			m_ruleCustom1= Double.valueOf(custom);
		}
		custom = dbResult.get(RULE_CUSTOM2);
		if (!isNull(custom)) {
			m_ruleCustom2 = Double.valueOf(custom);
		}
		custom = dbResult.get(RULE_CUSTOM3);
		if (!isNull(custom)) {
			m_ruleCustom3 = Double.valueOf(custom);
		}
		return true;
	}

	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException {
		super.fillObjectProperties(properties, isForDb);
		// intValue requires m_ruleType to be loaded or set first.
		properties.setParameter(RULE_TYPE, m_ruleType.intValue());
		properties.setParameter(RULE, m_rule);
		properties.setParameter(RULE_FOR_SLA, DbField.toIndication(m_ruleForSla)); 
		properties.setParameter(RULE_FOR_VOLUME, DbField.toIndication(m_ruleForVolume));		
		properties.setParameter(RULE_CUSTOM1, DbField.wrapNullableNonQuated(m_ruleCustom1));
		properties.setParameter(RULE_CUSTOM2, DbField.wrapNullableNonQuated(m_ruleCustom2));
		properties.setParameter(RULE_CUSTOM3, DbField.wrapNullableNonQuated(m_ruleCustom3));
	}

	
	@Override
	protected String getIdFieldName() {
		return ID;
	}

	@Override
	protected String getQueryFileName() {
		return QUERIES_FILE;
	}

	@Override
	protected String getDefinitionIdFieldName() {
		return DEF_ID;
	}

	@Override
	protected String getDeletedFieldName() {
		return DELETED;
	}
   
    public Integer getRuleType(){
    	return m_ruleType;
    }
    public String getRule(){
    	return m_rule;
    }
	public void setRuleType(int type) {
		m_ruleType=type;
	}
	
	public void setRuleForSla (boolean forSla){
		m_ruleForSla=forSla; 
	}

	public void setRuleForVolume (boolean forVolume){
		m_ruleForVolume=forVolume; 
	}
	
    public Double getRuleCustom1(){
    	return m_ruleCustom1;
    }

    public Double getRuleCustom2(){
    	return m_ruleCustom2;
    }

    public Double getRuleCustom3(){
    	return m_ruleCustom3;
    }

    public Boolean getRuleForSla(){
    	return m_ruleForSla;
    }

    public Boolean getRuleForVolume(){
    	return m_ruleForVolume;
    }    
    
	public void setRuleCustom1(Double ruleCustom){
		m_ruleCustom1=ruleCustom;
	}
	
	public void setRuleCustom2(Double ruleCustom){
		m_ruleCustom2=ruleCustom;
	}
	
	public void setRuleCustom3(Double ruleCustom){
		m_ruleCustom3=ruleCustom;
	}
	
	public void setRule(String rule) {
		m_rule=rule;
		
	}

	/**
	 * Delegates to the shared purge in DatabaseObject, keyed by this class's rule query file.
	 */
	public static void cleanDeleted() throws PssInternalException {
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}
}
