package com.sydalia.j2ee.focalpoint.findings;

import com.sydalia.j2ee.focalpoint.findings.defs.AbstractInformativeFindingDefinition;

import java.util.List;

/**
 * Contains all the information about a single finding result that is passed to display in the UI.
 * It contains a main singular finding result and optionally a list of singular finding result (for grouping purposes).  
 */
public class FindingResult {
	/** The finding definition of this result */
	private FindingDefinitionInterface findingDef = null;
	
	/** The list of all the singular finding results that this object represents, in the order they appear in the UI, under 
	 * this finding. These are the instances that are listed below this finding in a grouping.
	 *  
	 * This may be a sublist of the list that is returned from the query, as the UI may limit the number of results to display
	 * for each finding.
	 */
	private List<SingularFindingResult> singularResultsList = null;
	
	
	/** 
	 * A FindingResult object contains one or more SingularFindingResult objects. 
	 * If the object is not grouped, then it contains exactly one SingularFindingResult object.
	 * If the object is grouped, then in addition to the main SingularFindingResult (accessible by mainSingularFindingResult),
	 * it also contains a list of SingularFindingResult object accessible with getAllSingularFindingResultsList, that will be 
	 * displayed in the UI.
	 * 
	 * The main SingularFindingResult is the one with the worst severity of all the singular finding results of this finding.
	 * In case there are more than one SingularFindingResults with the same (highest severity) - the main is defined as one 
	 * of them based on an Arbitrary definition. 
	 */
	private SingularFindingResult mainSingularFindingResult = null;
	
	
	
	/**
	 * Create a FindingResult object from a main singularFindingResult (always exists) and a list of  
	 * singleFindingResults (If the FindingResult is grouped, i.e. contains more than one singular results). 
	 */
	public FindingResult(SingularFindingResult mainSingularFindingResult, List<SingularFindingResult> singularFindingResultsList) {
		// The main result must not be null, because its definition is read right away and every
		// getter relies on it. For a grouped result, the list's order is the order the UI shows.
		super();
		this.mainSingularFindingResult   = mainSingularFindingResult;
		// The definition always comes from the main result, so the main result and this object
		// always share the same definition.
		this.findingDef                 = mainSingularFindingResult.getFindingDef();
		this.singularResultsList        = singularFindingResultsList;
	}
	
	
	
	/**
	 * Construct a new non-grouped FindingResult from a single SingularFindingResult.
	 */
	public FindingResult(
			SingularFindingResult singularFindingResult) {
		// The results list is left null, so isGroupedResult() returns false and
		// getAllSingularFindingResultsList() returns null for this object.
		super();
		this.findingDef          = singularFindingResult.getFindingDef();
		this.mainSingularFindingResult   = singularFindingResult;		
	}



	/**
	 * Returns the list of all the singular finding results of this FindingResult object that the UI will present as separate 
	 * findings. This list may be a sub-list of the actual results that are registered in this FindingResult object.
	 * If the FindingResult object represents a non-grouped finding, null will be returned.
	 * @return The list of all the singular finding results that are represented by this Finding Result object.  
	 */
	public List<SingularFindingResult> getAllSingularFindingResultsList() {
		return singularResultsList;
	}


	
	/**
	 * @return The hash of the main method this finding result is associated with.
	 */
	public long getMethodHash() {
		// All method details come from the main result only. For a grouped result, these are the
		// values of the worst-severity entry, not of the whole list.
		return mainSingularFindingResult.getMethodHash();
	}


	/**
	 * @return the id of the context in which the row on the main method appears.
	 */
	public long getMethodId() {
		return mainSingularFindingResult.getMethodId();
	}

	
	/**
	 * @return the name of the method this finding result is associated with.
	 */
	public String getMethodName() {
		return mainSingularFindingResult.getMethodName();
	}


	/**
	 * @return The severity of the findings according to the results.
	 */
	public int getFindingSeverity() {
		return mainSingularFindingResult.getFindingSeverity();
	}
	
	
	/**
	 * @return The finding definition of this Finding result.
	 */
	public FindingDefinitionInterface getFindingDef() {
		return findingDef;
	}


	/** 
	 * @return The radar chart counter for this finding, as returned from the query. <br/>
	 * If the finding result is grouped, this information is not relevant.
	 */
	public CounterInterface getFindingCounter() {
		return mainSingularFindingResult.getFindingCounter();
	}

	
	/**
	 * @return True if this finding result contains a name list, i.e. - grouped instances names.  
	 */
	public boolean isGroupedResult() {
		// Grouping depends only on whether a list was passed in. An empty but non-null list still
		// counts as grouped.
		return (singularResultsList != null);
	}


	/** @return local priority of the finding, or FindingsConsts.PRIORITY_NA if not defined in conf. file. */
	public int getLocalPriority() {
		return findingDef.getLocalPriority();
	}
	
	
	/** @return global priority of the finding, or FindingsConsts.PRIORITY_NA if not defined in conf. file. */
	public int getGlobalPriority() {
		return findingDef.getGlobalPriority();
	}
	
	
	/** @return informative result grade or {@link com.sydalia.j2ee.focalpoint.findings.FindingDefinitionInterface#NO_GRADE} if not defined. */
	public double getGrade() {
		// Informative definitions carry their own grade, which takes precedence. For any other
		// definition, the grade comes from the main result.
		if (findingDef instanceof AbstractInformativeFindingDefinition) {
			return ((AbstractInformativeFindingDefinition) findingDef).getGrade();
		}

		return mainSingularFindingResult.getGrade();
	}
	
	
	/** @return the resource-id of the short description for rendering in the UI */ 
	public String getRealShortDescResId() {
		return getFindingDef().getRealShortDescResId();
	}


	
	/**
	 * Returns the next steps parameter associated with this finding & resultSet, so that it can
	 * be rendered in the UI. The Parameter can be a (or choose one from a list) method ID/name/hash from the name list 
	 * (either all of them if it is specific case or using {PRONOUN} for "This/These Method/s").
	 *  
	 * This method actually returns the tx:parameter parameter for the SingularFindingResult object
	 * which is the main singular result of this FindingResult object.
	 * This may also be the only result as in case no name list instances exist.
	 * 
	 * @return A textual parameter associated with this result - if applicable. Null otherwise. 
	 */
	public String getTxtParameter() {
		return mainSingularFindingResult.getTxtParameter();
	}



	/**
	 * @return Returns the correct textual representation of the instances count.
	 * The expression constructed as {COUNT} + instance or instances, depending on the instances count.
	 */
	public String getFormattedInstancesCount() {
		// Only a count of exactly 1 takes the singular suffix. For example, 1 gives "1 instance",
		// while 0 gives "0 instances" and 3 gives "3 instances".
		int instancesCount = mainSingularFindingResult.getInstancesCount();
		// The suffix constants start with a space, so no separator is added here.
		StringBuffer formattedInstancesCountSbf = new StringBuffer().
								append(instancesCount);
		if (instancesCount == 1) {
			formattedInstancesCountSbf.append(FindingsConsts.INSTANCE_TEXT);
		} else {
			formattedInstancesCountSbf.append(FindingsConsts.INSTANCES_TEXT);
		}
		return formattedInstancesCountSbf.toString();
	}	

	

	/**
	 * @return Returns the possessive pronoun within the display text that should be correctly plural or single. 
	 * If a pronoun is missing then null (not relevant for this display text).
	 */
	public String getDisplayTextPossesivePronoun() {
		return mainSingularFindingResult.getDisplayTextPossesivePronoun();
	}
	
} // end of FindingResult
