/*
 * Holds one finding for one method: its definition, counter, severity, a text parameter and how
 * many instances share it, with a possessive pronoun for display text kept in step with that
 * count. Severity drives the natural order through compareTo, and getGrade scores the finding for
 * tie-breaks in the comparators.
 */
package com.sydalia.tpm.findings;

import com.sydalia.tpm.findings.defs.AbstractInformativeFindingDefinition;

public class SingularFindingResult implements Comparable<SingularFindingResult>
{
	private FindingDefinitionInterface findingDef;
	private long methodId;
	private String methodHash;
	private String methodName;
	private int findingSeverity; 
	private CounterInterface findingCounter;
	private String txtParameter;
	private int instancesCount;
	private String displayTextPossesivePronoun;
	
	public String getMethodHash() {
		return methodHash;
	}

	public void setMethodHash(String methodHash) {
		this.methodHash = methodHash;
	}	
	
	public SingularFindingResult(FindingDefinitionInterface findingDef)
	{
		findingSeverity = FindingsConsts.BLUE_SEVERITY;
		
		this.findingDef = null;
		this.findingCounter = null;

		this.txtParameter = null;
		this.instancesCount = FindingsConsts.DEFAULT_INSTANCES_COUNT;
		// Set directly rather than through setInstancesCount, so it is "the" whatever the default
		// count is.
		this.displayTextPossesivePronoun = "the";
		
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

	public  FindingDefinitionInterface getFindingDef()
	{
		return findingDef;
	}

	public  CounterInterface getFindingCounter() {
		return findingCounter;
	}
	
	public  void setFindingCounter(CounterInterface findingCounter) {
		this.findingCounter = findingCounter;
	}
	
	/**
	 * Sorts by descending severity: severity 3 against 1 returns -1, so 3 comes first, and equal
	 * severities tie.
	 */
	public int compareTo(SingularFindingResult otherSingularFindingResult)
	{
		long thisSeverity = this.getFindingSeverity();
		long otherSeverity = otherSingularFindingResult.getFindingSeverity();
		if (thisSeverity < otherSeverity )
		{
			return 1;
		}
		else if (thisSeverity > otherSeverity )
		{
			return -1;
		}
		else
		{
			return 0;
		}
	}
	
	public double getGrade()
	{
		// Informative findings take their grade from the definition, which must then be an
		// AbstractInformativeFindingDefinition. Others need a counter set and score how far the
		// counter's absolute value lies past the threshold, as a percentage of that absolute
		// value.
		if (this.findingDef.isInfoFinding())
		{
			return(((AbstractInformativeFindingDefinition)this.findingDef).getGrade());
		}
		else
		{
			return (((this.findingCounter.getCounterAbsValue()) - (this.findingCounter.getThresholdValue()))/(this.findingCounter.getCounterAbsValue()) * 100);
		}

	}
	
	public String getTxtParameter() {
		return txtParameter;
	}
	
	public void setTxtParameter(String txtParameter) {
		this.txtParameter = txtParameter;
	}

	public int getInstancesCount() {
		return instancesCount;
	}

	public void setInstancesCount(int instancesCount) {
		this.instancesCount = instancesCount;
		
		// Only a count of exactly 1 gives "the"; 0, negative and larger counts all give "their".
		if (instancesCount == 1)
		{
			this.displayTextPossesivePronoun = "the";
		}
		else
		{
			this.displayTextPossesivePronoun = "their";
		}
	}
	
	public String getDisplayTextPossesivePronoun() {
		return displayTextPossesivePronoun;
	}
}
