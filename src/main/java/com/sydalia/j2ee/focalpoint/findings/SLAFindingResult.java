/*
 * Picks the resource id of the short description for an SLA finding, based on which of the two
 * values of its dual counter is zero. The counter and definition held by the base class must be a
 * DualDoubleCounter and a FrequentSLABreachesFindingDefinition, or the casts throw
 * ClassCastException.
 */
package com.sydalia.j2ee.focalpoint.findings;

import com.sydalia.j2ee.focalpoint.findings.counters.DualDoubleCounter;
import com.sydalia.j2ee.focalpoint.findings.defs.FrequentSLABreachesFindingDefinition;

import java.util.List;

/**
 * SLA finding result is a specific finding result that is used to print the SLA
 * result, it's responsible for the SLA short desc handling
 * 
 */
public class SLAFindingResult extends FindingResult {

	public SLAFindingResult(SingularFindingResult mainSingularFindingResult,
			List<SingularFindingResult> singularFindingResultsList) {
		super(mainSingularFindingResult, singularFindingResultsList);
	}

	public SLAFindingResult(SingularFindingResult singularFindingResult) {
		super(singularFindingResult);
	}

	@Override
	public String getRealShortDescResId() {
		// A zero first value with a nonzero second, e.g. 0 and 3.5, selects the near-breach text;
		// the reverse, e.g. 2 and 0, selects the breach text.
		if (((DualDoubleCounter)getFindingCounter()).getValue() == 0 && 
				((DualDoubleCounter)getFindingCounter()).getSecondValue() != 0){
			
			// The definition's all-instances flag picks the variant worded for all instances.
			if (((FrequentSLABreachesFindingDefinition)getFindingDef()).isAllInstancesDef()){
				return ((FrequentSLABreachesFindingDefinition)getFindingDef()).getShortDescNearSLABreachResIdAllInst();
			} else {
				return ((FrequentSLABreachesFindingDefinition)getFindingDef()).getShortDescNearSLABreachResId();
			} 
		}else if (((DualDoubleCounter)getFindingCounter()).getValue() != 0 && 
				((DualDoubleCounter)getFindingCounter()).getSecondValue() == 0){
			if (((FrequentSLABreachesFindingDefinition)getFindingDef()).isAllInstancesDef()){
				return ((FrequentSLABreachesFindingDefinition)getFindingDef()).getShortDescSLABreachResIdAllInst();
			} else {
				return ((FrequentSLABreachesFindingDefinition)getFindingDef()).getShortDescSLABreachResId();
			} 
		}
		
		// Both values zero, or both nonzero such as 2 and 1.5, fall back to the definition's own
		// short description id.
		return getFindingDef().getRealShortDescResId();
	}
	
	

}
