package com.sydalia.oracle.tuner.explain.FilterPredicate;

import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ObjectAnalyze {


	private final transient ExplainConnectionManager m_connectionManager;

	// ===========================================================================
	/**
	 * Description : CTOR
	 * @param p_parentConnectionMgr - ExplainConnectionManager object
	 */
	public ObjectAnalyze(ExplainConnectionManager p_parentConnectionMgr) throws ExplainException {
		
			this.m_connectionManager = p_parentConnectionMgr;
		
	}
	
	/**
	 * Description: we got a list of plan IDs and return a list of all related predicates
	 * @param p_planIdList - a list of plan IDs
	 * @param p_objName - an object name to get it's predicates
	 * @param p_objOwner - an object owner
	 * 
	 * @return a list of PredicateItems which contains records of the object predicate
	 *         each item state the predicate and the plan step id which use it
	 */
	public final List<PredicateItem> getPredicatesList(List<Long> p_planIdList,String p_objName, String p_objOwner) throws ExplainException {

		// Passing an empty list produces invalid SQL and surfaces as an ExplainException.
		return getPredicates(p_planIdList, p_objName, p_objOwner);
	}
	
	/**
	 * Description: This overload method return a list of PredicateItem 
	 * for a single plan id
	 * @param p_planId 
	 * @param p_objName - an object name to get it's predicates
	 * @param p_objOwner - an object owner
	 * 
	 * @return a list of PredicateItems which contains records of the object predicate
	 *         each item state the predicate and the plan step id which use it 
	 */
	public final List<PredicateItem> getPredicatesList(long p_planId, String p_objName, String p_objOwner)  throws ExplainException{
		// calling the method which run the query
		return getPredicates(p_planId, p_objName, p_objOwner);
	}
	

	/**
	 * Description: This private Method getPredicates lookup  
	 * From the explain plan we got getting  a list of predicates if there are
	 * associated with the object (table or index).
	 * predicates are two types - filter predicate or access predicate.
	 * Note - predicate are determinate per plan id
	 * 
	 * @param p_planIDs      - all plan id which should get this predicate
	 * @param p_objectName   - the object name 
	 * @param p_objectOwner  - the object schema
	 * @return List of PredicateItems 
	 */
	private List<PredicateItem> getPredicates(List<Long> p_planIDs, String p_objectName, String p_objectOwner) throws ExplainException {

		TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, "In get filter predicate Statement");
		// the ret val
		List<PredicateItem> l_filterPredicates = new ArrayList<PredicateItem>();
		int l_statement_id,instance_id, l_objInstance, stepno, planId;
		String access_predicates, filter_predicates;
		
		
		try {
			Connection l_pwConnection = m_connectionManager.getPwConnection();
			final PreparedStatement l_predicateStmt = l_pwConnection.prepareStatement(buildQueryText(p_planIDs));
			try {
			l_predicateStmt.setString(1, p_objectName);
			l_predicateStmt.setString(2, p_objectOwner);

			final ResultSet results = l_predicateStmt.executeQuery();
	
			 
			// Column numbers follow the SELECT list in buildQueryText (1 instance, 2 plan id, 7
			// step, 10 object instance, 11 access, 12 filter, 13 statement id); reordering that
			// list needs these indexes changed too.
			while (results.next()) {
				 instance_id =results.getInt(1);
				 planId =results.getInt(2);
				 stepno = results.getInt(7);
				 l_objInstance = results.getInt(10);
				 access_predicates = results.getString(11);
				 filter_predicates = results.getString(12);
				 l_statement_id =results.getInt(13);

				// A row with both predicates produces two items sharing the same step, access
				// ('A') first, then filter ('F').
				if (access_predicates != null) {
					l_filterPredicates.add(new PredicateItem(l_statement_id, planId, instance_id, l_objInstance, stepno, 'A', access_predicates, p_objectName, p_objectOwner));
				}
				if (filter_predicates != null) {
					l_filterPredicates.add(new PredicateItem(l_statement_id, planId, instance_id, l_objInstance, stepno, 'F', filter_predicates, p_objectName, p_objectOwner));
				}
			}
			// The result set is closed here on success; the prepared statement (and with it any
			// open result set) is closed on every path.
			results.close();
			} finally {
				l_predicateStmt.close();
			}
			
		} catch (SQLException sqle) {
			// Any SQL failure is wrapped so callers only ever see ExplainException.
			throw new ExplainException("Unable to reed predicates for object: " + p_objectOwner + " " + p_objectName, TunerErrorCodes.EC_ORACLE_ERROR, sqle, 1);
			
		}
		return l_filterPredicates;
	}

	/**
	 * Description: single plan ID so convert to a list and call the main method
	 * @param p_planId
	 * @param p_objName
	 * @param p_objOwner
	 * @return a list of PredicateItems 
	 */
	private List<PredicateItem> getPredicates(long p_planId, String p_objName, String p_objOwner) throws ExplainException{

		// The single ID is wrapped in a one-element list so both overloads share the same query
		// building.
		List<Long> l_planIDs = new ArrayList<Long>();
		l_planIDs.add(p_planId);
		return getPredicates(l_planIDs, p_objName, p_objOwner);
	}

	/** 
	 * Description : Return a string containing the query text with all the given plan IDs
	 * @param i_planIDs - list of plan IDs
	 * @return - the query text
	 */
	private String buildQueryText(List<Long> i_planIDs) {

		StringBuffer l_planIdsList = new StringBuffer(1000);
		
       // Plan IDs are numbers appended straight into the IN list, while object name and owner are
       // bound as parameters 1 and 2, so the IN list must stay ahead of the two placeholders.
       l_planIdsList.append("SELECT orpn_instance_id, orpn_planid, orpn_obj_own, orpn_obj_name, orpn_bs_obj_own, orpn_bs_obj_name, orpn_stepno, orpn_object, orpn_object_alias, orpn_obj_ins, orpn_access_predicates, orpn_filter_predicates, orpn_statement_id FROM ps_orpn_all_stmt_plans_steps t WHERE t.orpn_planid in (");
		   	
		Iterator<Long> l_ids = i_planIDs.iterator();
		// The first ID is written without a comma and every later one with a leading comma, e.g.
		// [7, 9, 12] gives "7,9,12". An empty list gives "in ()", which Oracle rejects as a syntax
		// error.
		if (l_ids.hasNext()) {
			l_planIdsList.append(l_ids.next());
		}
		while (l_ids.hasNext()) {
			l_planIdsList.append(",").append(l_ids.next());
		}
		// The SQL keeps only rows with at least one predicate, so each row yields one or two
		// PredicateItems and never zero.
		l_planIdsList.append(") AND t.orpn_obj_name = ? AND t.orpn_obj_own = ? AND (t.orpn_access_predicates is not null OR t.orpn_filter_predicates is not null)");

		return l_planIdsList.toString();

	}

}
