package com.sydalia.j2ee.focalpoint.findings;

import com.sydalia.j2ee.focalpoint.findings.defs.AbstractInformativeFindingDefinition;

/**
 * Holds the result of an atomic Finding, i.e. the minimal required information that makes up a
 * displayable result. such as the appropriate Finding Definition, method Id, method name,
 * severity and counter.
 * 
 * 
 */
public class SingularFindingResult implements Comparable<SingularFindingResult> {

	//the definition for this finding result
	private FindingDefinitionInterface findingDef = null;
	//method identifier
	private long methodId;
	//method hash code
	private long methodHash;
	//method name in human readable format
	private String methodName;
	//severity of this finding
	private int findingSeverity = FindingsConsts.BLUE_SEVERITY;
	//counter itself (see concrete counters Implementation)
	private CounterInterface findingCounter = null;
	//string parameter to print inside the result short desc
	private String txtParameter = null;
	//number of instances a method had (usefull for some error types)
	private int instancesCount = 1;
	// possessive pronoun, this is needed for text phrasing issues
	private String displayTextPossesivePronoun = "the"; //singular by default
	
	public long getMethodHash() {
		return methodHash;
	}

	public void setMethodHash(long methodHash) {
		this.methodHash = methodHash;
	}

	/**
	 * builds the Initial Finding result object for the given
	 * Finding definition
	 */
	public SingularFindingResult(FindingDefinitionInterface findingDef){
		this.findingDef = findingDef;
	}
	
	public long getMethodId() {
		return methodId;
	}
	
	public void setMethodId(long methodId) {
		this.methodId = methodId;
	}
	
	public String getMethodName() {
		return methodName;
	}
	
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	
	public int getFindingSeverity() {
		return findingSeverity;
	}

	public void setFindingSeverity(int findingSeverity) {
		this.findingSeverity = findingSeverity;
	}
	
	public FindingDefinitionInterface getFindingDef() {
		return findingDef;
	}

	public CounterInterface getFindingCounter() {
		return findingCounter;
	}
	
	public void setFindingCounter(CounterInterface findingCounter) {
		this.findingCounter = findingCounter;
	}
	
	/**
	 * for sorting By Severity ONLY!! - see SeverityAndGradeComparator for
	 * sorting by both severity and grade
	 */
	@Override
	public int compareTo(SingularFindingResult otherSingularFindingResult) {
		// Severities are widened to long only for the comparison; ordering is descending, so the
		// higher severity sorts first.
		long thisSeverity = this.getFindingSeverity();
		long otherSeverity = otherSingularFindingResult.getFindingSeverity();
		if (thisSeverity < otherSeverity) {
			return 1;
		} else if (thisSeverity > otherSeverity) {
			return -1;
		}
		return 0;
	}
			
	
	public double getGrade() {
		// Information findings take the grade from their definition and ignore the counter, which
		// may then be null.
		if(findingDef.isInfoFinding()){ //information findings have a fixed grade
			return ((AbstractInformativeFindingDefinition)findingDef).getGrade();
		} else{
			// Grade is the percentage of the absolute value lying above the threshold, e.g. abs 50
			// and threshold 40 gives (50-40)/50*100 = 20. An abs value of 0 divides by zero and
			// yields NaN or an infinity rather than throwing.
			return (findingCounter.getCounterAbsValue() - findingCounter.getThresholdValue()) /
			findingCounter.getCounterAbsValue() *100;			
		}
	}

	public String getTxtParameter() {
		return txtParameter;
	}

	public void setTxtParameter(String txtParameter) {
		this.txtParameter = txtParameter;
	}
	
	/**
	 * returns the number of instances the method creating this result had (in case
	 * of errors)
	 */
	public int getInstancesCount() {
		return instancesCount;
	}

	/**
	 * sets the number of instances the method creating this result had (in case
	 * of errors) -> fixes the display possessive pronoun string (used for resource
	 * descriptions) to be "the" or "their" (case of many instances)
	 */
	public void setInstancesCount(int instancesCount) {
		// Any count other than 1, including 0 or negative, selects "their".
		this.instancesCount = instancesCount;
		if (instancesCount == 1){
			displayTextPossesivePronoun = "the";
		} else {
			displayTextPossesivePronoun = "their";
		}
	}

	public String getDisplayTextPossesivePronoun() {
		return displayTextPossesivePronoun;
	}

	
}
