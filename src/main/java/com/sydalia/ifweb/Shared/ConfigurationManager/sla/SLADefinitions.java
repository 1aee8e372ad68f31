/*
 * Keeps an ordered list of service-level rules for one entity, starting with two built-in
 * defaults. populate runs a predefined database query for the entity id, builds a rule from each
 * returned row, replaces the list and writes it to a file with Java serialization. When the query
 * or row parsing fails, it reloads the last list written to that file instead. getSLARule picks
 * the first rule whose pattern matches a name, and getSLAIDByRule and getNRTByRule classify a
 * duration against that rule's thresholds. The logger is called on every populate path, so it must
 * be non-null.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager.sla;

import com.sydalia.shared.util.collection.Like;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EDBUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Element;

/*
 * Represent Service Levels definitions as sampled from repository or serialized table
 */
public class SLADefinitions {
	
	/**
	 * Names of the child elements read from each result row in populate.
	 */
	static final String
		COLUMN_RULE_NAME = "RULE_NAME",
		COLUMN_RED_THRESHOLD = "RED_THRESHOLD",
		COLUMN_YELLOW_THRESHOLD = "YELLOW_THRESHOLD",
		COLUMN_RULE_TEXT = "RULE_TEXT",
		COLUMN_RULE_TYPE = "RULE_TYPE",
		COLUMN_NRT_THRESHOLD = "NRT_THRESHOLD";

	/**
	 * Key under which the entity id is passed to the predefined query.
	 */
	final static String
		QUERY_PARAM_ENTITY_ID="entity_id";

	String sSerializedFileName=null;
	/**
	 * Order matters, because getSLARule returns the first match.
	 */
	ArrayList<SLARule> listRules;
	String sEntityID; // can be Application instance or default entity
	transient AppLogger logger;
			
	public SLADefinitions(String sEntityID, String sSerializedFileName, AppLogger logger) {
		super();
		this.sEntityID = sEntityID;
		this.sSerializedFileName = sSerializedFileName;
		this.logger = logger;
		setDefaults();
	}
	
	/**
	 * Thresholds are 12000/8000/48000 for the first default and 4000/2000/16000 for the second,
	 * all with pattern "%".
	 */
	private void setDefaults() {
		SLARule slaRule = new SLARule();
		this.listRules = new ArrayList<SLARule>(2);
		
		slaRule.setName("Default SLA");
		slaRule.setText("%");
		slaRule.setRedThreshold(12*1000.0);
		slaRule.setYellowThreshold(8*1000.0);
		slaRule.setNearRealtimeThreshold(48*1000.0);
		this.listRules.add(slaRule);

		slaRule = new SLARule();
		slaRule.setName("Default URL SLA");
		slaRule.setText("%");
		slaRule.setRedThreshold(4*1000.0);
		slaRule.setYellowThreshold(2*1000.0);
		slaRule.setNearRealtimeThreshold(16*1000.0);
		this.listRules.add(slaRule);
	}

	/*
	 * Store to external
	 */
	private void persist() {
		
		// Without a file name nothing is written, so the fallback in populate has no saved list to
		// reload.
		if(this.sSerializedFileName==null) {
			return;
		} // if
		
		logger.fine("serializing '" + getClass().getName() + "'");
		try {			
			FileOutputStream fout = new FileOutputStream(this.sSerializedFileName);
			ObjectOutputStream oos = new ObjectOutputStream(fout);

			oos.writeObject(this.listRules);

			oos.close();
		} catch (Exception ex) {
			logger.severe(ex);
		}			
	}

	/*
	 * Load from external
	 */
	private void unpersist() {

		logger.config("deserializing '" + getClass().getName() + "'");
		
		try {			
			FileInputStream fin = new FileInputStream(this.sSerializedFileName);
			ObjectInputStream ois = new ObjectInputStream(fin);

			// listRules is replaced only after the read and cast succeed, so a failed read keeps
			// the current list.
			this.listRules = (ArrayList<SLARule>) ois.readObject();

			ois.close();
		} catch (Exception ex) {
			logger.severe(ex);
		}		
		
	}
	
	/*
	 * Request data from DB and persist
	 * NOTE: in case of any error will unpersist last successful sample
	 */
	public void populate() throws Exception {

		Hashtable<String, String> params = new Hashtable<String, String>();
		List<Element> listRows = null;

		// Hashtable rejects null values, so a null entity id throws out of populate before the
		// query runs.
		params.put(QUERY_PARAM_ENTITY_ID, sEntityID);	

		try {
			listRows = E2EDBUtils.executePredefinedQuery(
					"ww-sla-defs", 
					"in_ww_predefined_queries.xml",
					"pw", 
					params, 
					logger
				);
		} catch (Exception ex) {
			logger.severe(ex);
			unpersist();
			return;
		} 

		int count = listRows.size();

		if(count==0) {
			// keep the current rules when nothing was returned
			return;
		} // if

		// allocate results
		ArrayList<SLARule> newRules = new ArrayList<SLARule>(count);

		// New rules are collected apart from the current list, so a missing child element or an
		// unparsable number discards the whole batch rather than leaving the list half replaced.
		try {
		for(int i=0; i<count; i++) {
			Element elementRow = listRows.get(i);
			SLARule slaRule = new SLARule();

			slaRule.setName(elementRow.getChild(COLUMN_RULE_NAME).getText());
			slaRule.setText(elementRow.getChild(COLUMN_RULE_TEXT).getText());
			slaRule.setRedThreshold(Double.parseDouble(elementRow.getChild(COLUMN_RED_THRESHOLD).getText()));
			slaRule.setYellowThreshold(Double.parseDouble(elementRow.getChild(COLUMN_YELLOW_THRESHOLD).getText()));
			slaRule.setNearRealtimeThreshold(Double.parseDouble(elementRow.getChild(COLUMN_NRT_THRESHOLD).getText()));
			newRules.add(slaRule);
		} // for
		} catch (Exception ex) {
			logger.severe(ex);
			unpersist();
			return;
		}

		// The file is rewritten only after a successful, non-empty load.
		listRules = newRules;
		persist();
		
	}

	/*
	 * Return the first rule matching the name, or null
	 */
	public SLARule getSLARule(String sName) {
		
		int size;
		
		if(this.listRules==null) {
			return null;
		} // if

		size = this.listRules.size();
		if(size==0) {
			return null;
		} // if

		// Returns the first matching rule in list order, or null when the list is empty or nothing
		// matches.
		for(int i=0; i<size; i++) {
			SLARule rule = listRules.get(i);
			if(isRuleSyntaxMatch(sName, rule.getText())) {
				return rule;
			} // if
		} // for

		return null;
	}

	/*
	 * returns SLA identifier via period and rule: 0 undefined, 1 normal, 2 yellow, 3 red
	 */
	public int getSLAIDByRule(SLARule rule, long period) {

		int id = 1;
				
		if(rule==null) {
			return 0;
		} // if

		// With yellow 8000 and red 12000, a period of 5000 gives 1, 8000 gives 2 and 12000 gives
		// 3, because both comparisons are strict.
		if(period < rule.getYellowThreshold()) {
			id = 1;
		} else if(period < rule.getRedThreshold()) {
			id = 2;
		} else {
			id = 3;
		} // if
		
		return id;
	}
	
	public boolean getNRTByRule(SLARule rule, long period) {
		
		if(rule==null) {
			return false;
		} // if
		
		double threshold = rule.getNearRealtimeThreshold();
		if(threshold==0.0) {
			return false; // not configured
		} // if

		// Strictly greater: with a threshold of 16000, a period of 16000 gives false and 16001
		// gives true.
		if(period>threshold) {
			return true;
		} // if
		
		return false;
	}
	
	/*
	 * Check match of rule definition to input name using LIKE syntax
	 */
	protected boolean isRuleSyntaxMatch(String name, String rule) {
		// A new matcher is built on each call, with the rule text as the pattern.
		Like like = new Like(rule, '\n'/* no esc*/, true);
		return like.compare(name);
	}
	
} // class
